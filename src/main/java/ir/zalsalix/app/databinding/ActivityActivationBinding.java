/*
 * Wraps the activity_activation layout so callers reach its views through typed fields instead of
 * repeated id lookups. Either inflate overload builds the tree from that layout and passes its top
 * view to bind; bind can also be called on a tree inflated elsewhere. bind searches for fifteen
 * required children by id and stores them, with the LinearLayout root, in final fields. The
 * private constructor runs only after every lookup has succeeded, so each public field holds a
 * found view. If a child is absent, no binding is made and a NullPointerException names the first
 * missing one.
 */
package ir.zalsalix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalsalix.app.R;

public final class ActivityActivationBinding implements ViewBinding {
  /**
   * Top view of the layout, kept private and handed out through getRoot. bind casts the given view
   * to LinearLayout, so a tree whose top view is another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnCancelOrder;

  @NonNull
  public final Button btnCopyCode;

  @NonNull
  public final Button btnCopyNationalNumber;

  @NonNull
  public final Button btnCopyNumber;

  @NonNull
  public final LinearLayout cardSmsCode;

  @NonNull
  public final ProgressBar pbPolling;

  @NonNull
  public final FrameLayout standardBannerContainer;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final TextView tvNumberGuide;

  @NonNull
  public final TextView tvPhoneNumber;

  @NonNull
  public final TextView tvServiceHeader;

  @NonNull
  public final TextView tvSmsCode;

  @NonNull
  public final TextView tvSmsFullText;

  @NonNull
  public final TextView tvStatusMessage;

  /**
   * Private so that instances come only from bind, after all lookups are done. It stores the
   * references it receives without checking them again.
   */
  private ActivityActivationBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull Button btnCancelOrder, @NonNull Button btnCopyCode,
      @NonNull Button btnCopyNationalNumber, @NonNull Button btnCopyNumber,
      @NonNull LinearLayout cardSmsCode, @NonNull ProgressBar pbPolling,
      @NonNull FrameLayout standardBannerContainer, @NonNull TextView tvCountdown,
      @NonNull TextView tvNumberGuide, @NonNull TextView tvPhoneNumber,
      @NonNull TextView tvServiceHeader, @NonNull TextView tvSmsCode, @NonNull TextView tvSmsFullText,
      @NonNull TextView tvStatusMessage) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCancelOrder = btnCancelOrder;
    this.btnCopyCode = btnCopyCode;
    this.btnCopyNationalNumber = btnCopyNationalNumber;
    this.btnCopyNumber = btnCopyNumber;
    this.cardSmsCode = cardSmsCode;
    this.pbPolling = pbPolling;
    this.standardBannerContainer = standardBannerContainer;
    this.tvCountdown = tvCountdown;
    this.tvNumberGuide = tvNumberGuide;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvServiceHeader = tvServiceHeader;
    this.tvSmsCode = tvSmsCode;
    this.tvSmsFullText = tvSmsFullText;
    this.tvStatusMessage = tvStatusMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the caller must place getRoot() into a view
   * hierarchy itself.
   */
  @NonNull
  public static ActivityActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here, even when a parent is given. The parent still supplies
    // layout params, and the inflater returns the layout's own top view rather than the parent,
    // which is what bind needs to cast.
    View root = inflater.inflate(R.layout.activity_activation, parent, false);
    // When attachToParent is true, parent must be non-null, because the view is added to it here,
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivationBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first missing one, leaves the block
    // with its id so the error below can name it.
    int id;
    // Lookups run in field order. If both tvCountdown and tvSmsCode were absent, the block would
    // be left at tvCountdown with id equal to R.id.tvCountdown, and only that name would reach the
    // message.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCancelOrder;
      Button btnCancelOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelOrder == null) {
        break missingId;
      }

      id = R.id.btnCopyCode;
      Button btnCopyCode = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyCode == null) {
        break missingId;
      }

      id = R.id.btnCopyNationalNumber;
      Button btnCopyNationalNumber = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyNationalNumber == null) {
        break missingId;
      }

      id = R.id.btnCopyNumber;
      Button btnCopyNumber = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyNumber == null) {
        break missingId;
      }

      id = R.id.cardSmsCode;
      LinearLayout cardSmsCode = ViewBindings.findChildViewById(rootView, id);
      if (cardSmsCode == null) {
        break missingId;
      }

      id = R.id.pbPolling;
      ProgressBar pbPolling = ViewBindings.findChildViewById(rootView, id);
      if (pbPolling == null) {
        break missingId;
      }

      id = R.id.standardBannerContainer;
      FrameLayout standardBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (standardBannerContainer == null) {
        break missingId;
      }

      id = R.id.tvCountdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.tvNumberGuide;
      TextView tvNumberGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberGuide == null) {
        break missingId;
      }

      id = R.id.tvPhoneNumber;
      TextView tvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tvServiceHeader;
      TextView tvServiceHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceHeader == null) {
        break missingId;
      }

      id = R.id.tvSmsCode;
      TextView tvSmsCode = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsCode == null) {
        break missingId;
      }

      id = R.id.tvSmsFullText;
      TextView tvSmsFullText = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsFullText == null) {
        break missingId;
      }

      id = R.id.tvStatusMessage;
      TextView tvStatusMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusMessage == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups found a view. The root itself is cast here rather
      // than searched for.
      return new ActivityActivationBinding((LinearLayout) rootView, btnBack, btnCancelOrder,
          btnCopyCode, btnCopyNationalNumber, btnCopyNumber, cardSmsCode, pbPolling,
          standardBannerContainer, tvCountdown, tvNumberGuide, tvPhoneNumber, tvServiceHeader,
          tvSmsCode, tvSmsFullText, tvStatusMessage);
    }
    // getResourceName turns the numeric id held at the point of exit into its full
    // package:type/entry name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
