/*
 * Holds typed references to the views of the activity_status layout, found once by id instead of
 * by repeated lookups. inflate builds the view tree from R.layout.activity_status and hands its
 * root to bind. bind finds the eighteen child views in a fixed order and passes them, with the
 * root, to the private constructor; bind can also be called directly on a tree that is already
 * inflated. The first missing id ends construction with a NullPointerException naming it, so a
 * returned binding never has a null field. getRoot returns the top-level LinearLayout.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;

public final class ActivityStatusBinding implements ViewBinding {
  /**
   * The top-level view that every other field was found beneath; callers reach it only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The acc, batt, mic, notif and signin groups each pair a Button with a chip TextView and a
   * reason TextView, and signin adds a signinWhy TextView.
   */
  @NonNull
  public final Button accBtn;

  @NonNull
  public final TextView accChip;

  @NonNull
  public final TextView accReason;

  @NonNull
  public final Button battBtn;

  @NonNull
  public final TextView battChip;

  @NonNull
  public final TextView battReason;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button micBtn;

  @NonNull
  public final TextView micChip;

  @NonNull
  public final TextView micReason;

  @NonNull
  public final Button notifBtn;

  @NonNull
  public final TextView notifChip;

  @NonNull
  public final TextView notifReason;

  @NonNull
  public final Button signinBtn;

  @NonNull
  public final TextView signinChip;

  @NonNull
  public final TextView signinReason;

  @NonNull
  public final TextView signinWhy;

  @NonNull
  public final TextView summaryText;

  /**
   * Private, so instances come only from bind, which has already checked every argument; the
   * constructor only stores the references and checks nothing itself.
   */
  private ActivityStatusBinding(@NonNull LinearLayout rootView, @NonNull Button accBtn,
      @NonNull TextView accChip, @NonNull TextView accReason, @NonNull Button battBtn,
      @NonNull TextView battChip, @NonNull TextView battReason, @NonNull ImageView btnBack,
      @NonNull Button micBtn, @NonNull TextView micChip, @NonNull TextView micReason,
      @NonNull Button notifBtn, @NonNull TextView notifChip, @NonNull TextView notifReason,
      @NonNull Button signinBtn, @NonNull TextView signinChip, @NonNull TextView signinReason,
      @NonNull TextView signinWhy, @NonNull TextView summaryText) {
    this.rootView = rootView;
    this.accBtn = accBtn;
    this.accChip = accChip;
    this.accReason = accReason;
    this.battBtn = battBtn;
    this.battChip = battChip;
    this.battReason = battReason;
    this.btnBack = btnBack;
    this.micBtn = micBtn;
    this.micChip = micChip;
    this.micReason = micReason;
    this.notifBtn = notifBtn;
    this.notifChip = notifChip;
    this.notifReason = notifReason;
    this.signinBtn = signinBtn;
    this.signinChip = signinChip;
    this.signinReason = signinReason;
    this.signinWhy = signinWhy;
    this.summaryText = summaryText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the stored instance each time and performs no new lookup.
    return rootView;
  }

  @NonNull
  public static ActivityStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because with true LayoutInflater.inflate returns parent
    // rather than the layout's own root, and bind needs the layout root; parent is still passed so
    // the root's layout params are built for that parent's type.
    View root = inflater.inflate(R.layout.activity_status, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatusBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block straight to the throw below; only the
    // final return leaves it normally. For example, if accBtn is found but accChip is not, id
    // still holds R.id.accChip at the break, so the message names accChip and no later view is
    // searched.
    missingId: {
      id = R.id.accBtn;
      // findChildViewById returns null when nothing beneath rootView has the id; the result is
      // assigned to the declared type unchecked, so a view with this id but another class fails
      // with ClassCastException.
      Button accBtn = ViewBindings.findChildViewById(rootView, id);
      if (accBtn == null) {
        break missingId;
      }

      id = R.id.accChip;
      TextView accChip = ViewBindings.findChildViewById(rootView, id);
      if (accChip == null) {
        break missingId;
      }

      id = R.id.accReason;
      TextView accReason = ViewBindings.findChildViewById(rootView, id);
      if (accReason == null) {
        break missingId;
      }

      id = R.id.battBtn;
      Button battBtn = ViewBindings.findChildViewById(rootView, id);
      if (battBtn == null) {
        break missingId;
      }

      id = R.id.battChip;
      TextView battChip = ViewBindings.findChildViewById(rootView, id);
      if (battChip == null) {
        break missingId;
      }

      id = R.id.battReason;
      TextView battReason = ViewBindings.findChildViewById(rootView, id);
      if (battReason == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.micBtn;
      Button micBtn = ViewBindings.findChildViewById(rootView, id);
      if (micBtn == null) {
        break missingId;
      }

      id = R.id.micChip;
      TextView micChip = ViewBindings.findChildViewById(rootView, id);
      if (micChip == null) {
        break missingId;
      }

      id = R.id.micReason;
      TextView micReason = ViewBindings.findChildViewById(rootView, id);
      if (micReason == null) {
        break missingId;
      }

      id = R.id.notifBtn;
      Button notifBtn = ViewBindings.findChildViewById(rootView, id);
      if (notifBtn == null) {
        break missingId;
      }

      id = R.id.notifChip;
      TextView notifChip = ViewBindings.findChildViewById(rootView, id);
      if (notifChip == null) {
        break missingId;
      }

      id = R.id.notifReason;
      TextView notifReason = ViewBindings.findChildViewById(rootView, id);
      if (notifReason == null) {
        break missingId;
      }

      id = R.id.signinBtn;
      Button signinBtn = ViewBindings.findChildViewById(rootView, id);
      if (signinBtn == null) {
        break missingId;
      }

      id = R.id.signinChip;
      TextView signinChip = ViewBindings.findChildViewById(rootView, id);
      if (signinChip == null) {
        break missingId;
      }

      id = R.id.signinReason;
      TextView signinReason = ViewBindings.findChildViewById(rootView, id);
      if (signinReason == null) {
        break missingId;
      }

      id = R.id.signinWhy;
      TextView signinWhy = ViewBindings.findChildViewById(rootView, id);
      if (signinWhy == null) {
        break missingId;
      }

      id = R.id.summaryText;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      // rootView itself must be a LinearLayout; any other root type throws ClassCastException
      // here, even after every child lookup has succeeded.
      return new ActivityStatusBinding((LinearLayout) rootView, accBtn, accChip, accReason, battBtn,
          battChip, battReason, btnBack, micBtn, micChip, micReason, notifBtn, notifChip,
          notifReason, signinBtn, signinChip, signinReason, signinWhy, summaryText);
    }
    // Turns the numeric id into its full resource name, for example
    // "com.jaltadex.voicemic:id/micChip", so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull promise of bind and inflate, so callers never receive a partial
    // or null binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
