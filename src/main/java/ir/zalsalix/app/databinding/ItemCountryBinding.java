/*
 * Gives typed access to one country row: a LinearLayout root with three TextViews for the name,
 * the dial code and the flag. inflate creates the row and passes it to bind. bind resolves the
 * three texts in order and builds a binding only when all of them exist; a missing one aborts with
 * an exception that names it.
 */
package ir.zalsalix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalsalix.app.R;

/**
 * Binds item_country. bind fails unless every child below is present with these classes or subclasses.
 */
public final class ItemCountryBinding implements ViewBinding {
  /**
   * bind casts the row's root to LinearLayout, so a root of another type fails only after its
   * children were found.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCountryName;

  @NonNull
  public final TextView tvDialCode;

  @NonNull
  public final TextView tvFlag;

  private ItemCountryBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCountryName, @NonNull TextView tvDialCode, @NonNull TextView tvFlag) {
    this.rootView = rootView;
    this.tvCountryName = tvCountryName;
    this.tvDialCode = tvDialCode;
    this.tvFlag = tvFlag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCountryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row receives no layout params from a list container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here. The explicit addView below attaches the row instead and then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCountryBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to that child's id, which the message then
    // reports.
    missingId: {
      id = R.id.tvCountryName;
      TextView tvCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryName == null) {
        break missingId;
      }

      id = R.id.tvDialCode;
      TextView tvDialCode = ViewBindings.findChildViewById(rootView, id);
      if (tvDialCode == null) {
        break missingId;
      }

      id = R.id.tvFlag;
      TextView tvFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvFlag == null) {
        break missingId;
      }

      return new ItemCountryBinding((LinearLayout) rootView, tvCountryName, tvDialCode, tvFlag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
