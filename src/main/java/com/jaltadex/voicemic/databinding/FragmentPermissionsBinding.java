/*
 * Holds typed references to the views of the fragment_permissions layout, rooted at a ScrollView.
 * inflate builds the tree from the layout and hands it to bind, or a caller may pass an existing
 * tree to bind directly. bind finds each required view by id in a fixed order and builds the
 * object only when none is absent. Otherwise it throws, naming the first missing id. Once built,
 * the object only exposes the views it found; it keeps no other state.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;

public final class FragmentPermissionsBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot typed as ScrollView rather than the plain View that
   * ViewBinding declares.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Fields are grouped by prefix: acc, batt, mic and notif each have a Button, an ImageView and a
   * TextView, while overlay has a Button, an ImageView, a LinearLayout and its own header row;
   * every field is a separate lookup and this class links none of them to another.
   */
  @NonNull
  public final Button accBtn;

  @NonNull
  public final ImageView accCheck;

  @NonNull
  public final TextView accNum;

  @NonNull
  public final Button battBtn;

  @NonNull
  public final ImageView battCheck;

  @NonNull
  public final TextView battNum;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final Button micBtn;

  @NonNull
  public final ImageView micCheck;

  @NonNull
  public final TextView micNum;

  @NonNull
  public final Button notifBtn;

  @NonNull
  public final ImageView notifCheck;

  @NonNull
  public final TextView notifNum;

  @NonNull
  public final Button overlayBtn;

  @NonNull
  public final ImageView overlayChevron;

  @NonNull
  public final LinearLayout overlayContent;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final LinearLayout rowAccessibility;

  @NonNull
  public final LinearLayout rowBattery;

  @NonNull
  public final LinearLayout rowMic;

  @NonNull
  public final LinearLayout rowNotif;

  @NonNull
  public final LinearLayout rowOverlayHeader;

  /**
   * Callable only from bind, which has already confirmed all twenty-three views exist; the
   * constructor itself stores them as given.
   */
  private FragmentPermissionsBinding(@NonNull ScrollView rootView, @NonNull Button accBtn,
      @NonNull ImageView accCheck, @NonNull TextView accNum, @NonNull Button battBtn,
      @NonNull ImageView battCheck, @NonNull TextView battNum, @NonNull Button btnContinue,
      @NonNull LinearLayout content, @NonNull Button micBtn, @NonNull ImageView micCheck,
      @NonNull TextView micNum, @NonNull Button notifBtn, @NonNull ImageView notifCheck,
      @NonNull TextView notifNum, @NonNull Button overlayBtn, @NonNull ImageView overlayChevron,
      @NonNull LinearLayout overlayContent, @NonNull TextView progressText,
      @NonNull LinearLayout rowAccessibility, @NonNull LinearLayout rowBattery,
      @NonNull LinearLayout rowMic, @NonNull LinearLayout rowNotif,
      @NonNull LinearLayout rowOverlayHeader) {
    this.rootView = rootView;
    this.accBtn = accBtn;
    this.accCheck = accCheck;
    this.accNum = accNum;
    this.battBtn = battBtn;
    this.battCheck = battCheck;
    this.battNum = battNum;
    this.btnContinue = btnContinue;
    this.content = content;
    this.micBtn = micBtn;
    this.micCheck = micCheck;
    this.micNum = micNum;
    this.notifBtn = notifBtn;
    this.notifCheck = notifCheck;
    this.notifNum = notifNum;
    this.overlayBtn = overlayBtn;
    this.overlayChevron = overlayChevron;
    this.overlayContent = overlayContent;
    this.progressText = progressText;
    this.rowAccessibility = rowAccessibility;
    this.rowBattery = rowBattery;
    this.rowMic = rowMic;
    this.rowNotif = rowNotif;
    this.rowOverlayHeader = rowOverlayHeader;
  }

  /**
   * Gives back the exact view bind received, so the caller adds or removes this same object from
   * its container.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attach, so the XML root's layout_
   * attributes get no layout params and the caller places the view.
   */
  @NonNull
  public static FragmentPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is fine only while attachToParent is false; a true flag with null parent fails
   * at addView.
   */
  @NonNull
  public static FragmentPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false, so it returns the layout root
    // itself; parent only supplies the type for the root's layout params.
    View root = inflater.inflate(R.layout.fragment_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The attach happens first, so a failed bind leaves the inflated root already inside parent.
    return bind(root);
  }

  /**
   * Any View may be passed, but it must be a ScrollView for the final cast to succeed, and all
   * required ids must be found among its descendants.
   */
  @NonNull
  public static FragmentPermissionsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the block
    // and its id is reported in the exception below.
    int id;
    // Leaving this block by break skips the return, so the lines after it run only for a missing
    // view, with id naming that view.
    missingId: {
      id = R.id.accBtn;
      // Looks only below rootView; a non-ViewGroup root finds nothing here, so accBtn's id would
      // be reported first.
      Button accBtn = ViewBindings.findChildViewById(rootView, id);
      if (accBtn == null) {
        break missingId;
      }

      id = R.id.accCheck;
      ImageView accCheck = ViewBindings.findChildViewById(rootView, id);
      if (accCheck == null) {
        break missingId;
      }

      id = R.id.accNum;
      TextView accNum = ViewBindings.findChildViewById(rootView, id);
      if (accNum == null) {
        break missingId;
      }

      id = R.id.battBtn;
      Button battBtn = ViewBindings.findChildViewById(rootView, id);
      if (battBtn == null) {
        break missingId;
      }

      id = R.id.battCheck;
      ImageView battCheck = ViewBindings.findChildViewById(rootView, id);
      if (battCheck == null) {
        break missingId;
      }

      id = R.id.battNum;
      TextView battNum = ViewBindings.findChildViewById(rootView, id);
      if (battNum == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.micBtn;
      Button micBtn = ViewBindings.findChildViewById(rootView, id);
      if (micBtn == null) {
        break missingId;
      }

      id = R.id.micCheck;
      ImageView micCheck = ViewBindings.findChildViewById(rootView, id);
      if (micCheck == null) {
        break missingId;
      }

      id = R.id.micNum;
      TextView micNum = ViewBindings.findChildViewById(rootView, id);
      if (micNum == null) {
        break missingId;
      }

      id = R.id.notifBtn;
      Button notifBtn = ViewBindings.findChildViewById(rootView, id);
      if (notifBtn == null) {
        break missingId;
      }

      id = R.id.notifCheck;
      ImageView notifCheck = ViewBindings.findChildViewById(rootView, id);
      if (notifCheck == null) {
        break missingId;
      }

      id = R.id.notifNum;
      TextView notifNum = ViewBindings.findChildViewById(rootView, id);
      if (notifNum == null) {
        break missingId;
      }

      id = R.id.overlayBtn;
      Button overlayBtn = ViewBindings.findChildViewById(rootView, id);
      if (overlayBtn == null) {
        break missingId;
      }

      id = R.id.overlayChevron;
      ImageView overlayChevron = ViewBindings.findChildViewById(rootView, id);
      if (overlayChevron == null) {
        break missingId;
      }

      // Example: a layout with every view but overlayContent passes the seventeen checks before
      // this one, stops here, and reports overlayContent.
      id = R.id.overlayContent;
      LinearLayout overlayContent = ViewBindings.findChildViewById(rootView, id);
      if (overlayContent == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.rowAccessibility;
      LinearLayout rowAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (rowAccessibility == null) {
        break missingId;
      }

      id = R.id.rowBattery;
      LinearLayout rowBattery = ViewBindings.findChildViewById(rootView, id);
      if (rowBattery == null) {
        break missingId;
      }

      id = R.id.rowMic;
      LinearLayout rowMic = ViewBindings.findChildViewById(rootView, id);
      if (rowMic == null) {
        break missingId;
      }

      id = R.id.rowNotif;
      LinearLayout rowNotif = ViewBindings.findChildViewById(rootView, id);
      if (rowNotif == null) {
        break missingId;
      }

      id = R.id.rowOverlayHeader;
      LinearLayout rowOverlayHeader = ViewBindings.findChildViewById(rootView, id);
      if (rowOverlayHeader == null) {
        break missingId;
      }

      // All twenty-three views were found, so the only failure still possible here is the cast of
      // rootView to ScrollView.
      return new FragmentPermissionsBinding((ScrollView) rootView, accBtn, accCheck, accNum, battBtn,
          battCheck, battNum, btnContinue, content, micBtn, micCheck, micNum, notifBtn, notifCheck,
          notifNum, overlayBtn, overlayChevron, overlayContent, progressText, rowAccessibility,
          rowBattery, rowMic, rowNotif, rowOverlayHeader);
    }
    // The resource's full name, not its number, goes into the message, so the missing view can be
    // identified from a log.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it reaches the caller of inflate or bind unless caught there.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
