/*
 * Binds the settings screen's layout to typed view references. Both inflate overloads build the
 * view tree from R.layout.activity_settings and hand its top view to bind. bind looks up 38
 * required child views by id and passes them, with the top view, to the private constructor. The
 * finished binding exposes each view as a final public field and the top view through getRoot. If
 * any id cannot be found, no binding is made and bind throws NullPointerException naming the first
 * missing id.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * This field is private and reachable only through getRoot. bind casts the view it is given to
   * LinearLayout, so the layout's top view must be a LinearLayout or binding fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The constructor is private and is called only after every lookup in bind succeeded, so no
   * public view field of a binding is ever null. Each field is final and keeps pointing at the
   * views of the tree that was bound.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final MaterialButton btnHapticHeavy;

  @NonNull
  public final MaterialButton btnHapticLight;

  @NonNull
  public final MaterialButton btnHapticNormal;

  @NonNull
  public final MaterialButton btnSideLeft;

  @NonNull
  public final MaterialButton btnSideRight;

  @NonNull
  public final TextView btnSignOut;

  @NonNull
  public final FrameLayout bubblePreviewContainer;

  @NonNull
  public final TextView labelHapticStrength;

  @NonNull
  public final TextView labelShrinkAmount;

  @NonNull
  public final TextView labelStream;

  @NonNull
  public final TextView resetPositionBtn;

  @NonNull
  public final LinearLayout rowFormatting;

  @NonNull
  public final LinearLayout rowLanguage;

  @NonNull
  public final LinearLayout rowVocabulary;

  @NonNull
  public final TextView settingsEmail;

  @NonNull
  public final TextView settingsPlan;

  @NonNull
  public final Slider sliderAnimSpeed;

  @NonNull
  public final Slider sliderOpacity;

  @NonNull
  public final Slider sliderScale;

  @NonNull
  public final Slider sliderShrink;

  @NonNull
  public final Slider sliderStream;

  @NonNull
  public final Slider sliderWaveform;

  @NonNull
  public final SwitchCompat switchAiSummary;

  @NonNull
  public final SwitchCompat switchAnalytics;

  @NonNull
  public final SwitchCompat switchClipboard;

  @NonNull
  public final SwitchCompat switchHaptics;

  @NonNull
  public final SwitchCompat switchIdleShrink;

  @NonNull
  public final SwitchCompat switchStreaming;

  @NonNull
  public final SwitchCompat switchUndo;

  @NonNull
  public final SwitchCompat switchUpdates;

  @NonNull
  public final MaterialButtonToggleGroup toggleHaptic;

  @NonNull
  public final MaterialButtonToggleGroup toggleSide;

  @NonNull
  public final TextView updateVersionLabel;

  @NonNull
  public final TextView valueFormatting;

  @NonNull
  public final TextView valueFormattingSub;

  @NonNull
  public final TextView valueLanguage;

  @NonNull
  public final TextView valueVocabulary;

  /**
   * Takes its arguments by position and copies them into fields one by one. Many parameters share
   * a type, such as the three haptic MaterialButtons or the eight SwitchCompats, so swapping two
   * of them in bind would still compile but would wire the wrong views.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull MaterialButton btnHapticHeavy, @NonNull MaterialButton btnHapticLight,
      @NonNull MaterialButton btnHapticNormal, @NonNull MaterialButton btnSideLeft,
      @NonNull MaterialButton btnSideRight, @NonNull TextView btnSignOut,
      @NonNull FrameLayout bubblePreviewContainer, @NonNull TextView labelHapticStrength,
      @NonNull TextView labelShrinkAmount, @NonNull TextView labelStream,
      @NonNull TextView resetPositionBtn, @NonNull LinearLayout rowFormatting,
      @NonNull LinearLayout rowLanguage, @NonNull LinearLayout rowVocabulary,
      @NonNull TextView settingsEmail, @NonNull TextView settingsPlan, @NonNull Slider sliderAnimSpeed,
      @NonNull Slider sliderOpacity, @NonNull Slider sliderScale, @NonNull Slider sliderShrink,
      @NonNull Slider sliderStream, @NonNull Slider sliderWaveform,
      @NonNull SwitchCompat switchAiSummary, @NonNull SwitchCompat switchAnalytics,
      @NonNull SwitchCompat switchClipboard, @NonNull SwitchCompat switchHaptics,
      @NonNull SwitchCompat switchIdleShrink, @NonNull SwitchCompat switchStreaming,
      @NonNull SwitchCompat switchUndo, @NonNull SwitchCompat switchUpdates,
      @NonNull MaterialButtonToggleGroup toggleHaptic, @NonNull MaterialButtonToggleGroup toggleSide,
      @NonNull TextView updateVersionLabel, @NonNull TextView valueFormatting,
      @NonNull TextView valueFormattingSub, @NonNull TextView valueLanguage,
      @NonNull TextView valueVocabulary) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnHapticHeavy = btnHapticHeavy;
    this.btnHapticLight = btnHapticLight;
    this.btnHapticNormal = btnHapticNormal;
    this.btnSideLeft = btnSideLeft;
    this.btnSideRight = btnSideRight;
    this.btnSignOut = btnSignOut;
    this.bubblePreviewContainer = bubblePreviewContainer;
    this.labelHapticStrength = labelHapticStrength;
    this.labelShrinkAmount = labelShrinkAmount;
    this.labelStream = labelStream;
    this.resetPositionBtn = resetPositionBtn;
    this.rowFormatting = rowFormatting;
    this.rowLanguage = rowLanguage;
    this.rowVocabulary = rowVocabulary;
    this.settingsEmail = settingsEmail;
    this.settingsPlan = settingsPlan;
    this.sliderAnimSpeed = sliderAnimSpeed;
    this.sliderOpacity = sliderOpacity;
    this.sliderScale = sliderScale;
    this.sliderShrink = sliderShrink;
    this.sliderStream = sliderStream;
    this.sliderWaveform = sliderWaveform;
    this.switchAiSummary = switchAiSummary;
    this.switchAnalytics = switchAnalytics;
    this.switchClipboard = switchClipboard;
    this.switchHaptics = switchHaptics;
    this.switchIdleShrink = switchIdleShrink;
    this.switchStreaming = switchStreaming;
    this.switchUndo = switchUndo;
    this.switchUpdates = switchUpdates;
    this.toggleHaptic = toggleHaptic;
    this.toggleSide = toggleSide;
    this.updateVersionLabel = updateVersionLabel;
    this.valueFormatting = valueFormatting;
    this.valueFormattingSub = valueFormattingSub;
    this.valueLanguage = valueLanguage;
    this.valueVocabulary = valueVocabulary;
  }

  /**
   * The return type narrows ViewBinding's View to LinearLayout, giving callers the top view
   * without a cast. It is the same object that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching. The inflater then has no container from which to build
   * layout params for the top view, and the caller must add the returned root to a hierarchy
   * itself.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when the caller asked to attach. The parent
    // is still used to build the top view's layout params. Attaching is done separately below,
    // because inflating with attach set to true would return the parent instead of the layout's
    // own top view.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs only after attaching. If a view is missing, the root has already been added to
    // parent when bind throws.
    return bind(root);
  }

  /**
   * Accepts any view tree inflated from this layout, not only one from inflate. It either returns
   * a complete binding or throws; it never returns null.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any break jumps past the return to the error path below, with id still holding the lookup
    // that failed. The block can only end normally through its return, so the code after it runs
    // only on failure.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById infers its type from the variable being assigned. A view that has this
      // id but a different class therefore fails with ClassCastException here, not through the
      // null check.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // Lookups run in a fixed order, and the first null stops the scan, so only one missing id is
      // reported even when several are absent. Example: btnBack is found but btnHapticHeavy is
      // not. At the break, id equals R.id.btnHapticHeavy and the remaining 36 lookups never run.
      id = R.id.btnHapticHeavy;
      MaterialButton btnHapticHeavy = ViewBindings.findChildViewById(rootView, id);
      if (btnHapticHeavy == null) {
        break missingId;
      }

      id = R.id.btnHapticLight;
      MaterialButton btnHapticLight = ViewBindings.findChildViewById(rootView, id);
      if (btnHapticLight == null) {
        break missingId;
      }

      id = R.id.btnHapticNormal;
      MaterialButton btnHapticNormal = ViewBindings.findChildViewById(rootView, id);
      if (btnHapticNormal == null) {
        break missingId;
      }

      id = R.id.btnSideLeft;
      MaterialButton btnSideLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnSideLeft == null) {
        break missingId;
      }

      id = R.id.btnSideRight;
      MaterialButton btnSideRight = ViewBindings.findChildViewById(rootView, id);
      if (btnSideRight == null) {
        break missingId;
      }

      id = R.id.btnSignOut;
      TextView btnSignOut = ViewBindings.findChildViewById(rootView, id);
      if (btnSignOut == null) {
        break missingId;
      }

      id = R.id.bubblePreviewContainer;
      FrameLayout bubblePreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (bubblePreviewContainer == null) {
        break missingId;
      }

      id = R.id.labelHapticStrength;
      TextView labelHapticStrength = ViewBindings.findChildViewById(rootView, id);
      if (labelHapticStrength == null) {
        break missingId;
      }

      id = R.id.labelShrinkAmount;
      TextView labelShrinkAmount = ViewBindings.findChildViewById(rootView, id);
      if (labelShrinkAmount == null) {
        break missingId;
      }

      id = R.id.labelStream;
      TextView labelStream = ViewBindings.findChildViewById(rootView, id);
      if (labelStream == null) {
        break missingId;
      }

      id = R.id.resetPositionBtn;
      TextView resetPositionBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetPositionBtn == null) {
        break missingId;
      }

      id = R.id.rowFormatting;
      LinearLayout rowFormatting = ViewBindings.findChildViewById(rootView, id);
      if (rowFormatting == null) {
        break missingId;
      }

      id = R.id.rowLanguage;
      LinearLayout rowLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rowLanguage == null) {
        break missingId;
      }

      id = R.id.rowVocabulary;
      LinearLayout rowVocabulary = ViewBindings.findChildViewById(rootView, id);
      if (rowVocabulary == null) {
        break missingId;
      }

      id = R.id.settingsEmail;
      TextView settingsEmail = ViewBindings.findChildViewById(rootView, id);
      if (settingsEmail == null) {
        break missingId;
      }

      id = R.id.settingsPlan;
      TextView settingsPlan = ViewBindings.findChildViewById(rootView, id);
      if (settingsPlan == null) {
        break missingId;
      }

      id = R.id.sliderAnimSpeed;
      Slider sliderAnimSpeed = ViewBindings.findChildViewById(rootView, id);
      if (sliderAnimSpeed == null) {
        break missingId;
      }

      id = R.id.sliderOpacity;
      Slider sliderOpacity = ViewBindings.findChildViewById(rootView, id);
      if (sliderOpacity == null) {
        break missingId;
      }

      id = R.id.sliderScale;
      Slider sliderScale = ViewBindings.findChildViewById(rootView, id);
      if (sliderScale == null) {
        break missingId;
      }

      id = R.id.sliderShrink;
      Slider sliderShrink = ViewBindings.findChildViewById(rootView, id);
      if (sliderShrink == null) {
        break missingId;
      }

      id = R.id.sliderStream;
      Slider sliderStream = ViewBindings.findChildViewById(rootView, id);
      if (sliderStream == null) {
        break missingId;
      }

      id = R.id.sliderWaveform;
      Slider sliderWaveform = ViewBindings.findChildViewById(rootView, id);
      if (sliderWaveform == null) {
        break missingId;
      }

      id = R.id.switchAiSummary;
      SwitchCompat switchAiSummary = ViewBindings.findChildViewById(rootView, id);
      if (switchAiSummary == null) {
        break missingId;
      }

      id = R.id.switchAnalytics;
      SwitchCompat switchAnalytics = ViewBindings.findChildViewById(rootView, id);
      if (switchAnalytics == null) {
        break missingId;
      }

      id = R.id.switchClipboard;
      SwitchCompat switchClipboard = ViewBindings.findChildViewById(rootView, id);
      if (switchClipboard == null) {
        break missingId;
      }

      id = R.id.switchHaptics;
      SwitchCompat switchHaptics = ViewBindings.findChildViewById(rootView, id);
      if (switchHaptics == null) {
        break missingId;
      }

      id = R.id.switchIdleShrink;
      SwitchCompat switchIdleShrink = ViewBindings.findChildViewById(rootView, id);
      if (switchIdleShrink == null) {
        break missingId;
      }

      id = R.id.switchStreaming;
      SwitchCompat switchStreaming = ViewBindings.findChildViewById(rootView, id);
      if (switchStreaming == null) {
        break missingId;
      }

      id = R.id.switchUndo;
      SwitchCompat switchUndo = ViewBindings.findChildViewById(rootView, id);
      if (switchUndo == null) {
        break missingId;
      }

      id = R.id.switchUpdates;
      SwitchCompat switchUpdates = ViewBindings.findChildViewById(rootView, id);
      if (switchUpdates == null) {
        break missingId;
      }

      id = R.id.toggleHaptic;
      MaterialButtonToggleGroup toggleHaptic = ViewBindings.findChildViewById(rootView, id);
      if (toggleHaptic == null) {
        break missingId;
      }

      id = R.id.toggleSide;
      MaterialButtonToggleGroup toggleSide = ViewBindings.findChildViewById(rootView, id);
      if (toggleSide == null) {
        break missingId;
      }

      id = R.id.updateVersionLabel;
      TextView updateVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (updateVersionLabel == null) {
        break missingId;
      }

      id = R.id.valueFormatting;
      TextView valueFormatting = ViewBindings.findChildViewById(rootView, id);
      if (valueFormatting == null) {
        break missingId;
      }

      id = R.id.valueFormattingSub;
      TextView valueFormattingSub = ViewBindings.findChildViewById(rootView, id);
      if (valueFormattingSub == null) {
        break missingId;
      }

      id = R.id.valueLanguage;
      TextView valueLanguage = ViewBindings.findChildViewById(rootView, id);
      if (valueLanguage == null) {
        break missingId;
      }

      id = R.id.valueVocabulary;
      TextView valueVocabulary = ViewBindings.findChildViewById(rootView, id);
      if (valueVocabulary == null) {
        break missingId;
      }

      // Reached only when all 38 lookups returned non-null. The cast of rootView is not checked
      // earlier, so a top view of another class fails here with ClassCastException, after all the
      // searches. The arguments must follow the constructor's parameter order exactly.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnBack, btnHapticHeavy,
          btnHapticLight, btnHapticNormal, btnSideLeft, btnSideRight, btnSignOut,
          bubblePreviewContainer, labelHapticStrength, labelShrinkAmount, labelStream,
          resetPositionBtn, rowFormatting, rowLanguage, rowVocabulary, settingsEmail, settingsPlan,
          sliderAnimSpeed, sliderOpacity, sliderScale, sliderShrink, sliderStream, sliderWaveform,
          switchAiSummary, switchAnalytics, switchClipboard, switchHaptics, switchIdleShrink,
          switchStreaming, switchUndo, switchUpdates, toggleHaptic, toggleSide, updateVersionLabel,
          valueFormatting, valueFormattingSub, valueLanguage, valueVocabulary);
    }
    // getResourceName turns the integer id into its full name in package:type/entry form. In the
    // example above, the message therefore ends with id/btnHapticHeavy.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so it propagates out of both inflate overloads to whoever
    // started the binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
