/*
 * Binds the dialog_join_room_code layout, a LinearLayout holding a join button, name and room-code
 * inputs, a progress bar and a status text, to typed final fields. Both inflate methods funnel
 * into bind, which resolves the five ids in order and constructs the binding only when all are
 * present, otherwise throwing a NullPointerException that names the first missing id.
 */
package com.velrario.walkiepoc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velrario.walkiepoc.R;

public final class DialogJoinRoomCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnJoinRoom;

  @NonNull
  public final TextInputEditText etClientName;

  @NonNull
  public final TextInputEditText etRoomCode;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvStatus;

  /**
   * Takes views already resolved by bind; the fields are final, so they keep these views for the
   * binding's lifetime.
   */
  private DialogJoinRoomCodeBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnJoinRoom, @NonNull TextInputEditText etClientName,
      @NonNull TextInputEditText etRoomCode, @NonNull ProgressBar progressBar,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnJoinRoom = btnJoinRoom;
    this.etClientName = etClientName;
    this.etRoomCode = etRoomCode;
    this.progressBar = progressBar;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogJoinRoomCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument inflate with no parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogJoinRoomCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout root, not the parent, comes back; the attach below then
    // adds it by hand, which fails on a null parent.
    View root = inflater.inflate(R.layout.dialog_join_room_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids such as tvStatus, progressBar and etClientName are also used by other layouts, but lookups
   * are scoped to the given root, so only views inside this tree are matched.
   */
  @NonNull
  public static DialogJoinRoomCodeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.btnJoinRoom;
      MaterialButton btnJoinRoom = ViewBindings.findChildViewById(rootView, id);
      if (btnJoinRoom == null) {
        break missingId;
      }

      id = R.id.etClientName;
      TextInputEditText etClientName = ViewBindings.findChildViewById(rootView, id);
      if (etClientName == null) {
        break missingId;
      }

      id = R.id.etRoomCode;
      TextInputEditText etRoomCode = ViewBindings.findChildViewById(rootView, id);
      if (etRoomCode == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when none of the five lookups broke out; the root cast needs a LinearLayout.
      return new DialogJoinRoomCodeBinding((LinearLayout) rootView, btnJoinRoom, etClientName,
          etRoomCode, progressBar, tvStatus);
    }
    // If etRoomCode were the first view absent, the message would read Missing required view with
    // ID: com.velrario.walkiepoc:id/etRoomCode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
