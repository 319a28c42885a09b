/*
 * Binds one setup step: a LinearLayout root holding an action button and three TextViews for the
 * badge, title and subtitle. inflate builds it from R.layout.item_setup_step and passes it to
 * bind, which fills all four fields or throws a NullPointerException naming the first ID it could
 * not find.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;

public final class ItemSetupStepBinding implements ViewBinding {
  /**
   * The LinearLayout root, returned by getRoot without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button stepAction;

  @NonNull
  public final TextView stepBadge;

  @NonNull
  public final TextView stepSub;

  @NonNull
  public final TextView stepTitle;

  /**
   * Private; only bind constructs instances, after checking each view for null.
   */
  private ItemSetupStepBinding(@NonNull LinearLayout rootView, @NonNull Button stepAction,
      @NonNull TextView stepBadge, @NonNull TextView stepSub, @NonNull TextView stepTitle) {
    this.rootView = rootView;
    this.stepAction = stepAction;
    this.stepBadge = stepBadge;
    this.stepSub = stepSub;
    this.stepTitle = stepTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSetupStepBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment; the caller must add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSetupStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind gets the step's own root; a true attachToParent with a
    // null parent fails in addView.
    View root = inflater.inflate(R.layout.item_setup_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSetupStepBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order stepAction, stepBadge, stepSub, stepTitle; if stepSub is missing,
    // id is R.id.stepSub when the break happens and stepTitle is never searched.
    missingId: {
      id = R.id.stepAction;
      Button stepAction = ViewBindings.findChildViewById(rootView, id);
      if (stepAction == null) {
        break missingId;
      }

      id = R.id.stepBadge;
      TextView stepBadge = ViewBindings.findChildViewById(rootView, id);
      if (stepBadge == null) {
        break missingId;
      }

      id = R.id.stepSub;
      TextView stepSub = ViewBindings.findChildViewById(rootView, id);
      if (stepSub == null) {
        break missingId;
      }

      id = R.id.stepTitle;
      TextView stepTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ItemSetupStepBinding((LinearLayout) rootView, stepAction, stepBadge, stepSub,
          stepTitle);
    }
    // Reached only when a lookup returned null; the resource name makes the error message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
