/*
 * Wraps one item_client row: its root LinearLayout, a kick ImageButton, a plain View used as
 * statusIndicator, and TextViews for the client IP and name. inflate builds the row from the
 * layout and hands it to bind, which resolves each child by id. bind can also be called directly
 * on a row view that was already inflated.
 */
package com.velrario.walkiepoc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrario.walkiepoc.R;

public final class ItemClientBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnKick;

  /**
   * Typed as a plain View, so only View methods such as background or visibility are available
   * without a cast.
   */
  @NonNull
  public final View statusIndicator;

  @NonNull
  public final TextView tvClientIp;

  @NonNull
  public final TextView tvClientName;

  private ItemClientBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnKick,
      @NonNull View statusIndicator, @NonNull TextView tvClientIp,
      @NonNull TextView tvClientName) {
    this.rootView = rootView;
    this.btnKick = btnKick;
    this.statusIndicator = statusIndicator;
    this.tvClientIp = tvClientIp;
    this.tvClientName = tvClientName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClientBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the row gets no layout params from a container and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params from the container even when
    // the row is not attached.
    View root = inflater.inflate(R.layout.item_client, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClientBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order. For example, if tvClientIp is absent, id still holds
    // R.id.tvClientIp when the block breaks, so the message ends with that id's resource name in
    // package:id/entry form, and tvClientName is never checked.
    missingId: {
      id = R.id.btnKick;
      ImageButton btnKick = ViewBindings.findChildViewById(rootView, id);
      if (btnKick == null) {
        break missingId;
      }

      id = R.id.statusIndicator;
      View statusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicator == null) {
        break missingId;
      }

      id = R.id.tvClientIp;
      TextView tvClientIp = ViewBindings.findChildViewById(rootView, id);
      if (tvClientIp == null) {
        break missingId;
      }

      id = R.id.tvClientName;
      TextView tvClientName = ViewBindings.findChildViewById(rootView, id);
      if (tvClientName == null) {
        break missingId;
      }

      // Throws ClassCastException instead of the missing-view error if the root is not a
      // LinearLayout.
      return new ItemClientBinding((LinearLayout) rootView, btnKick, statusIndicator, tvClientIp,
          tvClientName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
