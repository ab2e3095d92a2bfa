/*
 * Gives typed access to the settings layout: its LinearLayout root and eight required children,
 * namely a back button, a clear-cache button, two cards, three switches and the info text. Both
 * inflate overloads end in bind. bind looks up each child by id in declaration order and builds
 * the object only when every lookup succeeds; otherwise it throws, naming the first absent id.
 * Instances do not change after construction.
 */
package ir.zalsalix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalsalix.app.R;

/**
 * Binds activity_settings. bind fails unless every child below is present with these classes or subclasses.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Private, so the root is reached only through getRoot. bind casts the given view to
   * LinearLayout after all children are found, so a root of another class throws
   * ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnClearCache;

  @NonNull
  public final LinearLayout cardGuidesInSettings;

  @NonNull
  public final LinearLayout cardRecoveryInSettings;

  @NonNull
  public final Switch switchNotification;

  @NonNull
  public final Switch switchSound;

  @NonNull
  public final Switch switchVibration;

  @NonNull
  public final TextView tvAppInfo;

  /**
   * Private, so bind is the only way to build an instance, and bind passes only non-null views.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack, @NonNull Button btnClearCache, @NonNull LinearLayout cardGuidesInSettings, @NonNull LinearLayout cardRecoveryInSettings, @NonNull Switch switchNotification, @NonNull Switch switchSound, @NonNull Switch switchVibration, @NonNull TextView tvAppInfo) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearCache = btnClearCache;
    this.cardGuidesInSettings = cardGuidesInSettings;
    this.cardRecoveryInSettings = cardRecoveryInSettings;
    this.switchNotification = switchNotification;
    this.switchSound = switchSound;
    this.switchVibration = switchVibration;
    this.tvAppInfo = tvAppInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false, so it only supplies layout params. Attaching is done
    // explicitly, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so after a break it names the first missing child.
    int id;
    // Breaking out of this labelled block is the only way to reach the exception below, since the
    // block ends in a return.
    missingId: {
      id = R.id.btnBack;
      // The result is cast to the declared class on assignment. A view of another class under this
      // id throws ClassCastException instead of breaking out.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClearCache;
      Button btnClearCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCache == null) {
        break missingId;
      }

      id = R.id.cardGuidesInSettings;
      LinearLayout cardGuidesInSettings = ViewBindings.findChildViewById(rootView, id);
      if (cardGuidesInSettings == null) {
        break missingId;
      }

      id = R.id.cardRecoveryInSettings;
      LinearLayout cardRecoveryInSettings = ViewBindings.findChildViewById(rootView, id);
      if (cardRecoveryInSettings == null) {
        break missingId;
      }

      id = R.id.switchNotification;
      Switch switchNotification = ViewBindings.findChildViewById(rootView, id);
      if (switchNotification == null) {
        break missingId;
      }

      id = R.id.switchSound;
      Switch switchSound = ViewBindings.findChildViewById(rootView, id);
      if (switchSound == null) {
        break missingId;
      }

      id = R.id.switchVibration;
      Switch switchVibration = ViewBindings.findChildViewById(rootView, id);
      if (switchVibration == null) {
        break missingId;
      }

      id = R.id.tvAppInfo;
      TextView tvAppInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAppInfo == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((LinearLayout) rootView, btnBack, btnClearCache, cardGuidesInSettings, cardRecoveryInSettings, switchNotification, switchSound, switchVibration, tvAppInfo);
    }
    // getResourceName gives the id's package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
