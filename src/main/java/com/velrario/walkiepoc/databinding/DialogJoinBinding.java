/*
 * Binds the dialog_join layout, exposing its connect button, two text inputs, a host container, a
 * progress bar and two status texts as final fields. Callers inflate it or pass an existing root
 * to bind; bind looks each id up beneath that root and throws a NullPointerException naming the
 * first unresolved one, so no binding with a null field is ever returned. The root must be a
 * LinearLayout, and getRoot returns it with that type.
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

public final class DialogJoinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnConnect;

  @NonNull
  public final TextInputEditText etClientName;

  @NonNull
  public final TextInputEditText etHostIp;

  @NonNull
  public final LinearLayout hostsContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvNoHosts;

  @NonNull
  public final TextView tvSearching;

  /**
   * Only bind calls this, with views it has already null-checked; it just stores them.
   */
  private DialogJoinBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnConnect,
      @NonNull TextInputEditText etClientName, @NonNull TextInputEditText etHostIp,
      @NonNull LinearLayout hostsContainer, @NonNull ProgressBar progressBar,
      @NonNull TextView tvNoHosts, @NonNull TextView tvSearching) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.etClientName = etClientName;
    this.etHostIp = etHostIp;
    this.hostsContainer = hostsContainer;
    this.progressBar = progressBar;
    this.tvNoHosts = tvNoHosts;
    this.tvSearching = tvSearching;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogJoinBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating unattached with no parent; the caller still has to place the root of
    // the returned binding.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogJoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the return value the layout root even when a parent is given;
    // with attachToParent true, a null parent makes parent.addView below throw.
    View root = inflater.inflate(R.layout.dialog_join, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById returns null when rootView is not a ViewGroup, so such a view fails at the
   * first lookup with a message naming btnConnect.
   */
  @NonNull
  public static DialogJoinBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.btnConnect;
      MaterialButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.etClientName;
      TextInputEditText etClientName = ViewBindings.findChildViewById(rootView, id);
      if (etClientName == null) {
        break missingId;
      }

      id = R.id.etHostIp;
      TextInputEditText etHostIp = ViewBindings.findChildViewById(rootView, id);
      if (etHostIp == null) {
        break missingId;
      }

      id = R.id.hostsContainer;
      LinearLayout hostsContainer = ViewBindings.findChildViewById(rootView, id);
      if (hostsContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvNoHosts;
      TextView tvNoHosts = ViewBindings.findChildViewById(rootView, id);
      if (tvNoHosts == null) {
        break missingId;
      }

      id = R.id.tvSearching;
      TextView tvSearching = ViewBindings.findChildViewById(rootView, id);
      if (tvSearching == null) {
        break missingId;
      }

      // Every argument is non-null here because each lookup above either succeeded or broke out of
      // the block.
      return new DialogJoinBinding((LinearLayout) rootView, btnConnect, etClientName, etHostIp,
          hostsContainer, progressBar, tvNoHosts, tvSearching);
    }
    // For a layout lacking tvNoHosts, for instance, this yields
    // com.velrario.walkiepoc:id/tvNoHosts for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
