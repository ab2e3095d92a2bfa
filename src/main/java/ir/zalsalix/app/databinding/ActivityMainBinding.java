/*
 * Wraps the activity_main layout, the largest here, exposing twenty-seven required children plus
 * the LinearLayout root. inflate builds the tree from the layout and hands its top view to bind.
 * bind searches for each child by id in field order, and the binding is constructed only after all
 * twenty-seven are found. The first child not found ends the search, and its resource name appears
 * in a NullPointerException. Callers read the public final fields directly, and getRoot gives the
 * top view for placement in a window or container.
 */
package ir.zalsalix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalsalix.app.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot. bind obtains it by casting the given view to
   * LinearLayout, never by lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCharge;

  @NonNull
  public final ImageButton btnHistory;

  /**
   * Typed as LinearLayout despite its btn prefix, so only View-level APIs such as click listeners
   * apply to it, not Button methods.
   */
  @NonNull
  public final LinearLayout btnSelectCountry;

  @NonNull
  public final ImageButton btnSettings;

  /**
   * cardGuidesBanner, the three tier cards and cardWallet are all LinearLayout containers. Their
   * inner TextViews, such as the tier titles and subtitles, are bound as separate fields rather
   * than reached through these cards.
   */
  @NonNull
  public final LinearLayout cardGuidesBanner;

  @NonNull
  public final LinearLayout cardTierEco;

  @NonNull
  public final LinearLayout cardTierFast;

  @NonNull
  public final LinearLayout cardTierVip;

  @NonNull
  public final LinearLayout cardWallet;

  /**
   * The five chip fields are plain TextViews, so any selected or unselected look has to be set
   * through TextView or View APIs.
   */
  @NonNull
  public final TextView chipAI;

  @NonNull
  public final TextView chipAll;

  @NonNull
  public final TextView chipMessengers;

  @NonNull
  public final TextView chipSocial;

  @NonNull
  public final TextView chipSpecial;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvServices;

  /**
   * The same id, R.id.standardBannerContainer, is also bound in the activation layout. Each lookup
   * searches only within its own root, so the two never resolve to each other's view.
   */
  @NonNull
  public final FrameLayout standardBannerContainer;

  @NonNull
  public final TextView tvSelectedCountryFlag;

  @NonNull
  public final TextView tvSelectedCountryName;

  @NonNull
  public final TextView tvTierEcoSub;

  @NonNull
  public final TextView tvTierEcoTitle;

  @NonNull
  public final TextView tvTierFastSub;

  @NonNull
  public final TextView tvTierFastTitle;

  @NonNull
  public final TextView tvTierVipSub;

  @NonNull
  public final TextView tvTierVipTitle;

  @NonNull
  public final TextView tvWalletBalance;

  /**
   * Private so that instances are created only by bind once every lookup has passed. The argument
   * order must match the order of the fields being assigned.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button btnCharge,
      @NonNull ImageButton btnHistory, @NonNull LinearLayout btnSelectCountry,
      @NonNull ImageButton btnSettings, @NonNull LinearLayout cardGuidesBanner,
      @NonNull LinearLayout cardTierEco, @NonNull LinearLayout cardTierFast,
      @NonNull LinearLayout cardTierVip, @NonNull LinearLayout cardWallet, @NonNull TextView chipAI,
      @NonNull TextView chipAll, @NonNull TextView chipMessengers, @NonNull TextView chipSocial,
      @NonNull TextView chipSpecial, @NonNull EditText etSearch, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvServices, @NonNull FrameLayout standardBannerContainer,
      @NonNull TextView tvSelectedCountryFlag, @NonNull TextView tvSelectedCountryName,
      @NonNull TextView tvTierEcoSub, @NonNull TextView tvTierEcoTitle,
      @NonNull TextView tvTierFastSub, @NonNull TextView tvTierFastTitle,
      @NonNull TextView tvTierVipSub, @NonNull TextView tvTierVipTitle,
      @NonNull TextView tvWalletBalance) {
    this.rootView = rootView;
    this.btnCharge = btnCharge;
    this.btnHistory = btnHistory;
    this.btnSelectCountry = btnSelectCountry;
    this.btnSettings = btnSettings;
    this.cardGuidesBanner = cardGuidesBanner;
    this.cardTierEco = cardTierEco;
    this.cardTierFast = cardTierFast;
    this.cardTierVip = cardTierVip;
    this.cardWallet = cardWallet;
    this.chipAI = chipAI;
    this.chipAll = chipAll;
    this.chipMessengers = chipMessengers;
    this.chipSocial = chipSocial;
    this.chipSpecial = chipSpecial;
    this.etSearch = etSearch;
    this.progressBar = progressBar;
    this.rvServices = rvServices;
    this.standardBannerContainer = standardBannerContainer;
    this.tvSelectedCountryFlag = tvSelectedCountryFlag;
    this.tvSelectedCountryName = tvSelectedCountryName;
    this.tvTierEcoSub = tvTierEcoSub;
    this.tvTierEcoTitle = tvTierEcoTitle;
    this.tvTierFastSub = tvTierFastSub;
    this.tvTierFastTitle = tvTierFastTitle;
    this.tvTierVipSub = tvTierVipSub;
    this.tvTierVipTitle = tvTierVipTitle;
    this.tvWalletBalance = tvWalletBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached
    // until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment stays false so that the inflater returns the layout's own top view, not the
    // parent. That view is what bind casts and searches.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it here,
    // before bind checks any child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first missing one, leaves the block
    // with its id so the error below can name it.
    int id;
    // With twenty-seven lookups in field order, an early gap hides later ones. If chipAll and
    // tvWalletBalance were both missing, the block exits at chipAll, id equals R.id.chipAll, and
    // tvWalletBalance is never searched for.
    missingId: {
      id = R.id.btnCharge;
      Button btnCharge = ViewBindings.findChildViewById(rootView, id);
      if (btnCharge == null) {
        break missingId;
      }

      id = R.id.btnHistory;
      ImageButton btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btnSelectCountry;
      LinearLayout btnSelectCountry = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectCountry == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.cardGuidesBanner;
      LinearLayout cardGuidesBanner = ViewBindings.findChildViewById(rootView, id);
      if (cardGuidesBanner == null) {
        break missingId;
      }

      id = R.id.cardTierEco;
      LinearLayout cardTierEco = ViewBindings.findChildViewById(rootView, id);
      if (cardTierEco == null) {
        break missingId;
      }

      id = R.id.cardTierFast;
      LinearLayout cardTierFast = ViewBindings.findChildViewById(rootView, id);
      if (cardTierFast == null) {
        break missingId;
      }

      id = R.id.cardTierVip;
      LinearLayout cardTierVip = ViewBindings.findChildViewById(rootView, id);
      if (cardTierVip == null) {
        break missingId;
      }

      id = R.id.cardWallet;
      LinearLayout cardWallet = ViewBindings.findChildViewById(rootView, id);
      if (cardWallet == null) {
        break missingId;
      }

      id = R.id.chipAI;
      TextView chipAI = ViewBindings.findChildViewById(rootView, id);
      if (chipAI == null) {
        break missingId;
      }

      id = R.id.chipAll;
      TextView chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chipMessengers;
      TextView chipMessengers = ViewBindings.findChildViewById(rootView, id);
      if (chipMessengers == null) {
        break missingId;
      }

      id = R.id.chipSocial;
      TextView chipSocial = ViewBindings.findChildViewById(rootView, id);
      if (chipSocial == null) {
        break missingId;
      }

      id = R.id.chipSpecial;
      TextView chipSpecial = ViewBindings.findChildViewById(rootView, id);
      if (chipSpecial == null) {
        break missingId;
      }

      // etSearch must resolve to an EditText in the layout. The generic lookup infers that type
      // from the assignment, so a view of another type under this id would fail with a
      // ClassCastException rather than the missing-view error.
      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvServices;
      RecyclerView rvServices = ViewBindings.findChildViewById(rootView, id);
      if (rvServices == null) {
        break missingId;
      }

      id = R.id.standardBannerContainer;
      FrameLayout standardBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (standardBannerContainer == null) {
        break missingId;
      }

      id = R.id.tvSelectedCountryFlag;
      TextView tvSelectedCountryFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCountryFlag == null) {
        break missingId;
      }

      id = R.id.tvSelectedCountryName;
      TextView tvSelectedCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCountryName == null) {
        break missingId;
      }

      id = R.id.tvTierEcoSub;
      TextView tvTierEcoSub = ViewBindings.findChildViewById(rootView, id);
      if (tvTierEcoSub == null) {
        break missingId;
      }

      id = R.id.tvTierEcoTitle;
      TextView tvTierEcoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTierEcoTitle == null) {
        break missingId;
      }

      id = R.id.tvTierFastSub;
      TextView tvTierFastSub = ViewBindings.findChildViewById(rootView, id);
      if (tvTierFastSub == null) {
        break missingId;
      }

      id = R.id.tvTierFastTitle;
      TextView tvTierFastTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTierFastTitle == null) {
        break missingId;
      }

      id = R.id.tvTierVipSub;
      TextView tvTierVipSub = ViewBindings.findChildViewById(rootView, id);
      if (tvTierVipSub == null) {
        break missingId;
      }

      id = R.id.tvTierVipTitle;
      TextView tvTierVipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTierVipTitle == null) {
        break missingId;
      }

      id = R.id.tvWalletBalance;
      TextView tvWalletBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvWalletBalance == null) {
        break missingId;
      }

      // Reached only when every one of the twenty-seven lookups returned a view. The root is cast
      // here, so a top view that is not a LinearLayout fails at this point.
      return new ActivityMainBinding((LinearLayout) rootView, btnCharge, btnHistory,
          btnSelectCountry, btnSettings, cardGuidesBanner, cardTierEco, cardTierFast, cardTierVip,
          cardWallet, chipAI, chipAll, chipMessengers, chipSocial, chipSpecial, etSearch,
          progressBar, rvServices, standardBannerContainer, tvSelectedCountryFlag,
          tvSelectedCountryName, tvTierEcoSub, tvTierEcoTitle, tvTierFastSub, tvTierFastTitle,
          tvTierVipSub, tvTierVipTitle, tvWalletBalance);
    }
    // Runs only after a break. id still holds the value set just before the failed lookup, and
    // getResourceName maps it to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
