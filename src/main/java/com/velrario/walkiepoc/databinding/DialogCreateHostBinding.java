/*
 * Gives typed access to the views of the dialog_create_host layout, which are buttons, a checkbox,
 * a text input, a container layout and a spinner under a LinearLayout root. inflate builds the
 * layout and passes its root to bind, which resolves each id and builds the binding only when none
 * is missing; otherwise it throws a NullPointerException naming the first absent id.
 */
package com.velrario.walkiepoc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velrario.walkiepoc.R;

public final class DialogCreateHostBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddGroup;

  @NonNull
  public final MaterialButton btnStartHost;

  @NonNull
  public final CheckBox cbRequireApproval;

  @NonNull
  public final TextInputEditText etServerName;

  @NonNull
  public final LinearLayout groupsContainer;

  @NonNull
  public final Spinner spinnerHostGroup;

  /**
   * Private, so a binding exists only after bind has found each view; adding a view means adding a
   * field, a parameter here and a lookup in bind.
   */
  private DialogCreateHostBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddGroup, @NonNull MaterialButton btnStartHost,
      @NonNull CheckBox cbRequireApproval, @NonNull TextInputEditText etServerName,
      @NonNull LinearLayout groupsContainer, @NonNull Spinner spinnerHostGroup) {
    this.rootView = rootView;
    this.btnAddGroup = btnAddGroup;
    this.btnStartHost = btnStartHost;
    this.cbRequireApproval = cbRequireApproval;
    this.etServerName = etServerName;
    this.groupsContainer = groupsContainer;
    this.spinnerHostGroup = spinnerHostGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateHostBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here; attaching happens below and needs parent to be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_create_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in a fixed order, so with several missing the message names the earliest, for
   * example btnAddGroup before spinnerHostGroup; a found view of the wrong class fails its typed
   * assignment with ClassCastException.
   */
  @NonNull
  public static DialogCreateHostBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.btnAddGroup;
      MaterialButton btnAddGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnAddGroup == null) {
        break missingId;
      }

      id = R.id.btnStartHost;
      MaterialButton btnStartHost = ViewBindings.findChildViewById(rootView, id);
      if (btnStartHost == null) {
        break missingId;
      }

      id = R.id.cbRequireApproval;
      CheckBox cbRequireApproval = ViewBindings.findChildViewById(rootView, id);
      if (cbRequireApproval == null) {
        break missingId;
      }

      id = R.id.etServerName;
      TextInputEditText etServerName = ViewBindings.findChildViewById(rootView, id);
      if (etServerName == null) {
        break missingId;
      }

      id = R.id.groupsContainer;
      LinearLayout groupsContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupsContainer == null) {
        break missingId;
      }

      id = R.id.spinnerHostGroup;
      Spinner spinnerHostGroup = ViewBindings.findChildViewById(rootView, id);
      if (spinnerHostGroup == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout; a root of another ViewGroup class
      // gets through all lookups and fails here with ClassCastException.
      return new DialogCreateHostBinding((LinearLayout) rootView, btnAddGroup, btnStartHost,
          cbRequireApproval, etServerName, groupsContainer, spinnerHostGroup);
    }
    // Builds the message from the resource name of the id left by the failed lookup, such as
    // com.velrario.walkiepoc:id/etServerName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
