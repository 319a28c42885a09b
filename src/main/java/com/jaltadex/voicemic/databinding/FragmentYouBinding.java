/*
 * Gives typed access to the account screen, whose NestedScrollView root holds twenty-five
 * looked-up views: TextViews for the avatar, email, plan, credits and setting values, a
 * ProgressBar, two plain divider views, nine LinearLayout rows and the primary and secondary
 * buttons. inflate builds the tree from R.layout.fragment_you and passes it to bind. bind resolves
 * every ID in a fixed order and constructs the binding only when all are present. Any absent ID
 * aborts the whole bind with a NullPointerException that names it, so a partly filled binding is
 * never returned.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;

public final class FragmentYouBinding implements ViewBinding {
  /**
   * Private root; callers reach it through getRoot, which returns it as a NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView avatar;

  @NonNull
  public final Button btnPrimary;

  /**
   * Declared as TextView rather than Button, so only TextView members are reachable and the view
   * with this ID only has to be a TextView or subclass.
   */
  @NonNull
  public final TextView btnSecondary;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView credits;

  @NonNull
  public final ProgressBar creditsBar;

  @NonNull
  public final LinearLayout creditsBlock;

  @NonNull
  public final TextView creditsPct;

  @NonNull
  public final TextView creditsSub;

  /**
   * The two dividers are typed only as View, so any view class with these IDs satisfies the
   * lookup, and only base View members such as visibility are reachable.
   */
  @NonNull
  public final View dividerBilling;

  @NonNull
  public final View dividerSignOut;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView footerVersion;

  @NonNull
  public final TextView formattingValue;

  @NonNull
  public final TextView plan;

  /**
   * Each of the nine row fields is a LinearLayout; if the view with a row's ID were another type,
   * bind would throw ClassCastException at that lookup instead of treating it as missing.
   */
  @NonNull
  public final LinearLayout rowBilling;

  @NonNull
  public final LinearLayout rowFeedback;

  @NonNull
  public final LinearLayout rowFormatting;

  @NonNull
  public final LinearLayout rowReplayTour;

  @NonNull
  public final LinearLayout rowReport;

  @NonNull
  public final LinearLayout rowSettings;

  @NonNull
  public final LinearLayout rowSignOut;

  @NonNull
  public final LinearLayout rowStatus;

  @NonNull
  public final LinearLayout rowVocab;

  @NonNull
  public final TextView vocabValue;

  /**
   * Private; bind is its only caller here and passes views it has already checked for null, in the
   * same order as the fields.
   */
  private FragmentYouBinding(@NonNull NestedScrollView rootView, @NonNull TextView avatar,
      @NonNull Button btnPrimary, @NonNull TextView btnSecondary, @NonNull LinearLayout content,
      @NonNull TextView credits, @NonNull ProgressBar creditsBar,
      @NonNull LinearLayout creditsBlock, @NonNull TextView creditsPct,
      @NonNull TextView creditsSub, @NonNull View dividerBilling, @NonNull View dividerSignOut,
      @NonNull TextView email, @NonNull TextView footerVersion, @NonNull TextView formattingValue,
      @NonNull TextView plan, @NonNull LinearLayout rowBilling, @NonNull LinearLayout rowFeedback,
      @NonNull LinearLayout rowFormatting, @NonNull LinearLayout rowReplayTour,
      @NonNull LinearLayout rowReport, @NonNull LinearLayout rowSettings,
      @NonNull LinearLayout rowSignOut, @NonNull LinearLayout rowStatus,
      @NonNull LinearLayout rowVocab, @NonNull TextView vocabValue) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.btnPrimary = btnPrimary;
    this.btnSecondary = btnSecondary;
    this.content = content;
    this.credits = credits;
    this.creditsBar = creditsBar;
    this.creditsBlock = creditsBlock;
    this.creditsPct = creditsPct;
    this.creditsSub = creditsSub;
    this.dividerBilling = dividerBilling;
    this.dividerSignOut = dividerSignOut;
    this.email = email;
    this.footerVersion = footerVersion;
    this.formattingValue = formattingValue;
    this.plan = plan;
    this.rowBilling = rowBilling;
    this.rowFeedback = rowFeedback;
    this.rowFormatting = rowFormatting;
    this.rowReplayTour = rowReplayTour;
    this.rowReport = rowReport;
    this.rowSettings = rowSettings;
    this.rowSignOut = rowSignOut;
    this.rowStatus = rowStatus;
    this.rowVocab = rowVocab;
    this.vocabValue = vocabValue;
  }

  /**
   * Returns the NestedScrollView type directly, so scroll methods need no cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * No parent: the root's layout params are not resolved against a container and nothing is
   * attached.
   */
  @NonNull
  public static FragmentYouBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentYouBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only informs layout params and bind receives the layout's
    // own root, not parent.
    View root = inflater.inflate(R.layout.fragment_you, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentYouBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID most recently tried, so after a break it names the view that is
    // missing. Example: if avatar through creditsBar resolve but creditsBlock is absent, id equals
    // R.id.creditsBlock, the message names it, and the remaining eighteen IDs are never searched.
    missingId: {
      id = R.id.avatar;
      TextView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.btnPrimary;
      Button btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btnSecondary;
      // The result of findChildViewById is cast on assignment to the declared type, so a view of
      // the wrong class throws ClassCastException rather than counting as missing.
      TextView btnSecondary = ViewBindings.findChildViewById(rootView, id);
      if (btnSecondary == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.credits;
      TextView credits = ViewBindings.findChildViewById(rootView, id);
      if (credits == null) {
        break missingId;
      }

      id = R.id.creditsBar;
      ProgressBar creditsBar = ViewBindings.findChildViewById(rootView, id);
      if (creditsBar == null) {
        break missingId;
      }

      id = R.id.creditsBlock;
      LinearLayout creditsBlock = ViewBindings.findChildViewById(rootView, id);
      if (creditsBlock == null) {
        break missingId;
      }

      id = R.id.creditsPct;
      TextView creditsPct = ViewBindings.findChildViewById(rootView, id);
      if (creditsPct == null) {
        break missingId;
      }

      id = R.id.creditsSub;
      TextView creditsSub = ViewBindings.findChildViewById(rootView, id);
      if (creditsSub == null) {
        break missingId;
      }

      id = R.id.dividerBilling;
      // Any View matches here, so the two divider lookups can fail only when the ID is absent,
      // never because of the view's class.
      View dividerBilling = ViewBindings.findChildViewById(rootView, id);
      if (dividerBilling == null) {
        break missingId;
      }

      id = R.id.dividerSignOut;
      View dividerSignOut = ViewBindings.findChildViewById(rootView, id);
      if (dividerSignOut == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.footerVersion;
      TextView footerVersion = ViewBindings.findChildViewById(rootView, id);
      if (footerVersion == null) {
        break missingId;
      }

      id = R.id.formattingValue;
      TextView formattingValue = ViewBindings.findChildViewById(rootView, id);
      if (formattingValue == null) {
        break missingId;
      }

      id = R.id.plan;
      TextView plan = ViewBindings.findChildViewById(rootView, id);
      if (plan == null) {
        break missingId;
      }

      id = R.id.rowBilling;
      LinearLayout rowBilling = ViewBindings.findChildViewById(rootView, id);
      if (rowBilling == null) {
        break missingId;
      }

      id = R.id.rowFeedback;
      LinearLayout rowFeedback = ViewBindings.findChildViewById(rootView, id);
      if (rowFeedback == null) {
        break missingId;
      }

      id = R.id.rowFormatting;
      LinearLayout rowFormatting = ViewBindings.findChildViewById(rootView, id);
      if (rowFormatting == null) {
        break missingId;
      }

      id = R.id.rowReplayTour;
      LinearLayout rowReplayTour = ViewBindings.findChildViewById(rootView, id);
      if (rowReplayTour == null) {
        break missingId;
      }

      id = R.id.rowReport;
      LinearLayout rowReport = ViewBindings.findChildViewById(rootView, id);
      if (rowReport == null) {
        break missingId;
      }

      id = R.id.rowSettings;
      LinearLayout rowSettings = ViewBindings.findChildViewById(rootView, id);
      if (rowSettings == null) {
        break missingId;
      }

      id = R.id.rowSignOut;
      LinearLayout rowSignOut = ViewBindings.findChildViewById(rootView, id);
      if (rowSignOut == null) {
        break missingId;
      }

      id = R.id.rowStatus;
      LinearLayout rowStatus = ViewBindings.findChildViewById(rootView, id);
      if (rowStatus == null) {
        break missingId;
      }

      id = R.id.rowVocab;
      LinearLayout rowVocab = ViewBindings.findChildViewById(rootView, id);
      if (rowVocab == null) {
        break missingId;
      }

      id = R.id.vocabValue;
      TextView vocabValue = ViewBindings.findChildViewById(rootView, id);
      if (vocabValue == null) {
        break missingId;
      }

      // The root cast requires a NestedScrollView; any other root type throws ClassCastException
      // after all lookups have already succeeded.
      return new FragmentYouBinding((NestedScrollView) rootView, avatar, btnPrimary, btnSecondary,
          content, credits, creditsBar, creditsBlock, creditsPct, creditsSub, dividerBilling,
          dividerSignOut, email, footerVersion, formattingValue, plan, rowBilling, rowFeedback,
          rowFormatting, rowReplayTour, rowReport, rowSettings, rowSignOut, rowStatus, rowVocab,
          vocabValue);
    }
    // Only reached by a break; the full resource name of the failing ID goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
