/*
 * Gives typed access to the wallet layout: a LinearLayout root holding a back button, three pack
 * buttons, a FrameLayout banner container and the balance text. inflate creates the view tree and
 * passes it to bind. bind resolves the six children one by one and either returns a filled binding
 * or throws for the first id it could not find.
 */
package ir.zalsalix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalsalix.app.R;

/**
 * Binds activity_wallet. bind fails unless every child below is present with these classes or subclasses.
 */
public final class ActivityWalletBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. The cast to LinearLayout in bind throws ClassCastException if
   * the layout's root has another class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnPack100k;

  @NonNull
  public final Button btnPack200k;

  @NonNull
  public final Button btnPack50k;

  /**
   * Typed as FrameLayout, so bind needs that class or a subclass under this id.
   */
  @NonNull
  public final FrameLayout standardBannerContainer;

  @NonNull
  public final TextView tvCurrentBalance;

  private ActivityWalletBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack, @NonNull Button btnPack100k, @NonNull Button btnPack200k, @NonNull Button btnPack50k, @NonNull FrameLayout standardBannerContainer, @NonNull TextView tvCurrentBalance) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPack100k = btnPack100k;
    this.btnPack200k = btnPack200k;
    this.btnPack50k = btnPack50k;
    this.standardBannerContainer = standardBannerContainer;
    this.tvCurrentBalance = tvCurrentBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // The same as inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the explicit addView below does, and it needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWalletBinding bind(@NonNull View rootView) {
    int id;
    // A break from any failed lookup leaves id at that child's id and skips to the exception; a
    // full pass returns inside the block.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnPack100k;
      Button btnPack100k = ViewBindings.findChildViewById(rootView, id);
      if (btnPack100k == null) {
        break missingId;
      }

      id = R.id.btnPack200k;
      Button btnPack200k = ViewBindings.findChildViewById(rootView, id);
      if (btnPack200k == null) {
        break missingId;
      }

      id = R.id.btnPack50k;
      Button btnPack50k = ViewBindings.findChildViewById(rootView, id);
      if (btnPack50k == null) {
        break missingId;
      }

      id = R.id.standardBannerContainer;
      FrameLayout standardBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (standardBannerContainer == null) {
        break missingId;
      }

      id = R.id.tvCurrentBalance;
      TextView tvCurrentBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentBalance == null) {
        break missingId;
      }

      return new ActivityWalletBinding((LinearLayout) rootView, btnBack, btnPack100k, btnPack200k, btnPack50k, standardBannerContainer, tvCurrentBalance);
    }
    // Converts the numeric id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
