/*
 * Holds typed references to the twenty-one child views of the fragment_dictate layout, whose root
 * is a NestedScrollView rather than a LinearLayout. Callers use inflate, which builds the tree
 * from R.layout.fragment_dictate and passes the root to bind. bind looks up each id in turn and
 * either constructs the binding with every view or throws a NullPointerException naming the first
 * id it could not find. Fields are final and set once, so views added to containers later, for
 * example inside recentList, are not tracked by this binding.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;
import com.google.android.material.card.MaterialCardView;

public final class FragmentDictateBinding implements ViewBinding {
  /**
   * Typed as NestedScrollView so getRoot can return that narrower type to callers.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView bigStatus;

  /**
   * content, recentList, setupRows and the other LinearLayout fields are held as containers, so
   * callers can add or remove children at runtime; the binding keeps only the container reference.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView recentEmpty;

  @NonNull
  public final LinearLayout recentHeader;

  @NonNull
  public final LinearLayout recentList;

  @NonNull
  public final TextView seeAllBtn;

  @NonNull
  public final ProgressBar setupBar;

  /**
   * setupCard and tryCard use MaterialCardView from the Material Components library, so the layout
   * must declare that class or a subclass at these ids.
   */
  @NonNull
  public final MaterialCardView setupCard;

  @NonNull
  public final TextView setupProgress;

  @NonNull
  public final LinearLayout setupRows;

  @NonNull
  public final LinearLayout statCard;

  @NonNull
  public final TextView statTime;

  @NonNull
  public final TextView statWords;

  @NonNull
  public final TextView statusChip;

  /**
   * Declared as plain View, so only View methods such as visibility or background are available
   * without a cast, and the lookup can never fail on type.
   */
  @NonNull
  public final View statusDot;

  /**
   * SwitchCompat comes from AppCompat; a plain Switch at this id would fail the typed assignment
   * in bind.
   */
  @NonNull
  public final SwitchCompat switchEnable;

  @NonNull
  public final MaterialCardView tryCard;

  @NonNull
  public final TextView tryHint;

  @NonNull
  public final EditText tryInput;

  @NonNull
  public final LinearLayout updateBanner;

  @NonNull
  public final TextView updateBannerText;

  /**
   * Parameters follow the fields' alphabetical order, and bind's return must pass them in exactly
   * this order; many are TextView or LinearLayout, so a swapped pair would compile and silently
   * bind the wrong views.
   */
  private FragmentDictateBinding(@NonNull NestedScrollView rootView, @NonNull TextView bigStatus,
      @NonNull LinearLayout content, @NonNull TextView recentEmpty,
      @NonNull LinearLayout recentHeader, @NonNull LinearLayout recentList,
      @NonNull TextView seeAllBtn, @NonNull ProgressBar setupBar,
      @NonNull MaterialCardView setupCard, @NonNull TextView setupProgress,
      @NonNull LinearLayout setupRows, @NonNull LinearLayout statCard, @NonNull TextView statTime,
      @NonNull TextView statWords, @NonNull TextView statusChip, @NonNull View statusDot,
      @NonNull SwitchCompat switchEnable, @NonNull MaterialCardView tryCard,
      @NonNull TextView tryHint, @NonNull EditText tryInput, @NonNull LinearLayout updateBanner,
      @NonNull TextView updateBannerText) {
    this.rootView = rootView;
    this.bigStatus = bigStatus;
    this.content = content;
    this.recentEmpty = recentEmpty;
    this.recentHeader = recentHeader;
    this.recentList = recentList;
    this.seeAllBtn = seeAllBtn;
    this.setupBar = setupBar;
    this.setupCard = setupCard;
    this.setupProgress = setupProgress;
    this.setupRows = setupRows;
    this.statCard = statCard;
    this.statTime = statTime;
    this.statWords = statWords;
    this.statusChip = statusChip;
    this.statusDot = statusDot;
    this.switchEnable = switchEnable;
    this.tryCard = tryCard;
    this.tryHint = tryHint;
    this.tryInput = tryInput;
    this.updateBanner = updateBanner;
    this.updateBannerText = updateBannerText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the same NestedScrollView on each call without searching again.
    return rootView;
  }

  @NonNull
  public static FragmentDictateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params by a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDictateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns this layout's root, not parent; passing parent
    // still lets the root's layout params match that container's type.
    View root = inflater.inflate(R.layout.fragment_dictate, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDictateBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks to the throw after this block. For example, if setupCard is
    // missing, the lookups from bigStatus through setupBar succeed, id is then R.id.setupCard, the
    // break skips every later lookup, and the message names setupCard.
    missingId: {
      id = R.id.bigStatus;
      // findChildViewById returns null for an absent id, and the result is assigned to the
      // declared type unchecked, so a view with a different class throws ClassCastException
      // instead of taking the null path.
      TextView bigStatus = ViewBindings.findChildViewById(rootView, id);
      if (bigStatus == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.recentEmpty;
      TextView recentEmpty = ViewBindings.findChildViewById(rootView, id);
      if (recentEmpty == null) {
        break missingId;
      }

      id = R.id.recentHeader;
      LinearLayout recentHeader = ViewBindings.findChildViewById(rootView, id);
      if (recentHeader == null) {
        break missingId;
      }

      id = R.id.recentList;
      LinearLayout recentList = ViewBindings.findChildViewById(rootView, id);
      if (recentList == null) {
        break missingId;
      }

      id = R.id.seeAllBtn;
      TextView seeAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (seeAllBtn == null) {
        break missingId;
      }

      id = R.id.setupBar;
      ProgressBar setupBar = ViewBindings.findChildViewById(rootView, id);
      if (setupBar == null) {
        break missingId;
      }

      id = R.id.setupCard;
      MaterialCardView setupCard = ViewBindings.findChildViewById(rootView, id);
      if (setupCard == null) {
        break missingId;
      }

      id = R.id.setupProgress;
      TextView setupProgress = ViewBindings.findChildViewById(rootView, id);
      if (setupProgress == null) {
        break missingId;
      }

      id = R.id.setupRows;
      LinearLayout setupRows = ViewBindings.findChildViewById(rootView, id);
      if (setupRows == null) {
        break missingId;
      }

      id = R.id.statCard;
      LinearLayout statCard = ViewBindings.findChildViewById(rootView, id);
      if (statCard == null) {
        break missingId;
      }

      id = R.id.statTime;
      TextView statTime = ViewBindings.findChildViewById(rootView, id);
      if (statTime == null) {
        break missingId;
      }

      id = R.id.statWords;
      TextView statWords = ViewBindings.findChildViewById(rootView, id);
      if (statWords == null) {
        break missingId;
      }

      id = R.id.statusChip;
      TextView statusChip = ViewBindings.findChildViewById(rootView, id);
      if (statusChip == null) {
        break missingId;
      }

      id = R.id.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.switchEnable;
      SwitchCompat switchEnable = ViewBindings.findChildViewById(rootView, id);
      if (switchEnable == null) {
        break missingId;
      }

      id = R.id.tryCard;
      MaterialCardView tryCard = ViewBindings.findChildViewById(rootView, id);
      if (tryCard == null) {
        break missingId;
      }

      id = R.id.tryHint;
      TextView tryHint = ViewBindings.findChildViewById(rootView, id);
      if (tryHint == null) {
        break missingId;
      }

      id = R.id.tryInput;
      EditText tryInput = ViewBindings.findChildViewById(rootView, id);
      if (tryInput == null) {
        break missingId;
      }

      id = R.id.updateBanner;
      LinearLayout updateBanner = ViewBindings.findChildViewById(rootView, id);
      if (updateBanner == null) {
        break missingId;
      }

      id = R.id.updateBannerText;
      TextView updateBannerText = ViewBindings.findChildViewById(rootView, id);
      if (updateBannerText == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded; the cast requires rootView to be a
      // NestedScrollView and throws ClassCastException otherwise.
      return new FragmentDictateBinding((NestedScrollView) rootView, bigStatus, content,
          recentEmpty, recentHeader, recentList, seeAllBtn, setupBar, setupCard, setupProgress,
          setupRows, statCard, statTime, statWords, statusChip, statusDot, switchEnable, tryCard,
          tryHint, tryInput, updateBanner, updateBannerText);
    }
    // Converts the numeric id to a resource name such as "com.jaltadex.voicemic:id/tryCard", so the
    // failure names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception at bind time, so a layout without one of these ids fails during
    // inflate instead of as a later null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
