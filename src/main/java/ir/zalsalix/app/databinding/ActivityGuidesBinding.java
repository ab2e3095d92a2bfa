/*
 * Wraps the activity_guides layout, whose only required child is the ImageButton btnBack, next to
 * the LinearLayout root. inflate builds the tree and hands its top view to bind. bind either
 * returns a binding holding both views or throws a NullPointerException naming the missing id.
 */
package ir.zalsalix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalsalix.app.R;

public final class ActivityGuidesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  private ActivityGuidesBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack) {
    this.rootView = rootView;
    this.btnBack = btnBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGuidesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGuidesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that the returned view is the layout's own root. The root is added to
    // parent only on request, and that request requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_guides, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGuidesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the missing child so the error below can name it.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a top view that is not a LinearLayout fails
      // here.
      return new ActivityGuidesBinding((LinearLayout) rootView, btnBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
