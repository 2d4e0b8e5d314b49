/*
 * Wraps one item_group_input row: a LinearLayout root holding a MaterialButton for removing the
 * group and a TextInputEditText for its name. inflate builds the row and delegates to bind, which
 * throws a NullPointerException naming the first id it cannot find.
 */
package com.velrario.walkiepoc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velrario.walkiepoc.R;

public final class ItemGroupInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRemoveGroup;

  /**
   * The binding keeps only the view; the group name lives in this field's editable text.
   */
  @NonNull
  public final TextInputEditText etGroupName;

  private ItemGroupInputBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnRemoveGroup, @NonNull TextInputEditText etGroupName) {
    this.rootView = rootView;
    this.btnRemoveGroup = btnRemoveGroup;
    this.etGroupName = etGroupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching with addView below, rather than inside the inflater, means bind always receives
    // the row root. Inflating with attach set to true would return the parent instead.
    View root = inflater.inflate(R.layout.item_group_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupInputBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported below.
    int id;
    // Only two children are required. The first failed lookup leaves id at that child's id, for
    // example R.id.etGroupName when the button exists but the text field does not.
    missingId: {
      id = R.id.btnRemoveGroup;
      MaterialButton btnRemoveGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveGroup == null) {
        break missingId;
      }

      id = R.id.etGroupName;
      TextInputEditText etGroupName = ViewBindings.findChildViewById(rootView, id);
      if (etGroupName == null) {
        break missingId;
      }

      // The root is cast without a check, so the layout's top element must be a LinearLayout.
      return new ItemGroupInputBinding((LinearLayout) rootView, btnRemoveGroup, etGroupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
