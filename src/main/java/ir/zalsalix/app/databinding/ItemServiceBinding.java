/*
 * Gives typed access to one service row: a LinearLayout root with an ImageView logo and four
 * TextViews for the description, name, English name and price. inflate creates the row and bind
 * resolves the five children in declaration order. The binding is built only if all five exist;
 * otherwise bind throws for the first id it could not find.
 */
package ir.zalsalix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalsalix.app.R;

/**
 * Binds item_service. bind fails unless every child below is present with these classes or subclasses.
 */
public final class ItemServiceBinding implements ViewBinding {
  /**
   * bind casts the passed root to LinearLayout once all five children are found.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Must be an ImageView or a subclass under this id; bind's typed assignment enforces this.
   */
  @NonNull
  public final ImageView ivServiceLogo;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNameEn;

  @NonNull
  public final TextView tvPrice;

  private ItemServiceBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivServiceLogo, @NonNull TextView tvDescription, @NonNull TextView tvName, @NonNull TextView tvNameEn, @NonNull TextView tvPrice) {
    this.rootView = rootView;
    this.ivServiceLogo = ivServiceLogo;
    this.tvDescription = tvDescription;
    this.tvName = tvName;
    this.tvNameEn = tvNameEn;
    this.tvPrice = tvPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent, if any, only supplies layout params. addView
    // below attaches the row and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServiceBinding bind(@NonNull View rootView) {
    // id tracks the child being resolved, so the message below always names the first one that is
    // absent.
    int id;
    missingId: {
      id = R.id.ivServiceLogo;
      ImageView ivServiceLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivServiceLogo == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvNameEn;
      TextView tvNameEn = ViewBindings.findChildViewById(rootView, id);
      if (tvNameEn == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      return new ItemServiceBinding((LinearLayout) rootView, ivServiceLogo, tvDescription, tvName, tvNameEn, tvPrice);
    }
    // The name comes from the view's own resources, in package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
