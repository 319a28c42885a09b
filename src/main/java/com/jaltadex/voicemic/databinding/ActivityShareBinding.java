/*
 * Binds the share screen's layout to typed view references, in the same way as the settings
 * binding. inflate builds the tree from R.layout.activity_share and hands its top view to bind.
 * bind looks up 11 required child views by id, takes the top view itself as root, and passes all
 * of them to the private constructor. A missing id makes bind throw NullPointerException naming
 * the first one not found.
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
import com.google.android.material.card.MaterialCardView;

public final class ActivityShareBinding implements ViewBinding {
  /**
   * Holds the top view returned by getRoot. bind casts the view it is given to LinearLayout, so
   * the layout's top view must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final MaterialCardView resultCard;

  @NonNull
  public final TextView resultText;

  /**
   * Always the same object as rootView. bind assigns the cast top view to it instead of searching
   * for it, so both fields point at the layout's top LinearLayout.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout working;

  @NonNull
  public final TextView workingText;

  /**
   * Copies its arguments by position. The four Buttons and the three LinearLayouts share types, so
   * swapping two of them in bind would still compile but would wire the wrong views.
   */
  private ActivityShareBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actions,
      @NonNull Button btnAction, @NonNull ImageView btnClose, @NonNull Button btnCopy,
      @NonNull Button btnShare, @NonNull TextView errorText, @NonNull TextView fileName,
      @NonNull MaterialCardView resultCard, @NonNull TextView resultText, @NonNull LinearLayout root,
      @NonNull LinearLayout working, @NonNull TextView workingText) {
    this.rootView = rootView;
    this.actions = actions;
    this.btnAction = btnAction;
    this.btnClose = btnClose;
    this.btnCopy = btnCopy;
    this.btnShare = btnShare;
    this.errorText = errorText;
    this.fileName = fileName;
    this.resultCard = resultCard;
    this.resultText = resultText;
    this.root = root;
    this.working = working;
    this.workingText = workingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params and the returned root
    // is the layout's own top view. Attaching happens below only on request, and then parent must
    // be non-null.
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break leaves id holding the failed lookup and skips the return. Only a failed lookup
    // reaches the error path below.
    missingId: {
      id = R.id.actions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnCopy;
      Button btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnShare;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.fileName;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.resultCard;
      MaterialCardView resultCard = ViewBindings.findChildViewById(rootView, id);
      if (resultCard == null) {
        break missingId;
      }

      id = R.id.resultText;
      TextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      // This step is not a lookup and cannot take the null path, and it leaves id unchanged. A top
      // view that is not a LinearLayout fails here with ClassCastException, before working and
      // workingText are searched.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.working;
      LinearLayout working = ViewBindings.findChildViewById(rootView, id);
      if (working == null) {
        break missingId;
      }

      id = R.id.workingText;
      TextView workingText = ViewBindings.findChildViewById(rootView, id);
      if (workingText == null) {
        break missingId;
      }

      // rootView and root are passed as two separate arguments but are the same object.
      return new ActivityShareBinding((LinearLayout) rootView, actions, btnAction, btnClose,
          btnCopy, btnShare, errorText, fileName, resultCard, resultText, root, working,
          workingText);
    }
    // Example: if errorText is absent, the scan stops after fileName's predecessors succeed, id
    // equals R.id.errorText, and the message ends with id/errorText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
