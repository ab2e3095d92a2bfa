/*
 * Gives typed access to one order-history row: a LinearLayout root with five TextViews for the
 * date, phone number, price, service title and status. Both inflate overloads reach bind. bind
 * checks the five ids in that order and returns the binding when all are present; otherwise it
 * throws with the resource name of the first absent one.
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
 * Binds item_history. bind fails unless every child below is present with these classes or subclasses.
 */
public final class ItemHistoryBinding implements ViewBinding {
  /**
   * Reached only through getRoot. The cast in bind requires the row's root to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvPhoneNumber;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvServiceTitle;

  @NonNull
  public final TextView tvStatus;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is ever null.
   */
  private ItemHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDate, @NonNull TextView tvPhoneNumber, @NonNull TextView tvPrice, @NonNull TextView tvServiceTitle, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvPrice = tvPrice;
    this.tvServiceTitle = tvServiceTitle;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout params here. With attachToParent true it must
    // be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.item_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block is the only route to the exception; the final return leaves the
    // block when every view is found.
    missingId: {
      id = R.id.tvDate;
      // A view under this id whose class is not TextView throws ClassCastException on assignment,
      // rather than being reported as missing.
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvPhoneNumber;
      TextView tvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvServiceTitle;
      TextView tvServiceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceTitle == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new ItemHistoryBinding((LinearLayout) rootView, tvDate, tvPhoneNumber, tvPrice, tvServiceTitle, tvStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
