/*
 * Binds the views of the dictation widget layout to typed fields. The inflate methods load the
 * layout and pass its root to bind, which looks up three child views by id and returns a binding
 * only if all three are found. Callers then use getRoot for the top view and the public fields for
 * the two LinearLayouts and the status text.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;

public final class WidgetDictationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout widgetListen;

  @NonNull
  public final TextView widgetStatus;

  @NonNull
  public final LinearLayout widgetToggle;

  private WidgetDictationBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout widgetListen,
      @NonNull TextView widgetStatus, @NonNull LinearLayout widgetToggle) {
    this.rootView = rootView;
    this.widgetListen = widgetListen;
    this.widgetStatus = widgetStatus;
    this.widgetToggle = widgetToggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDictationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDictationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached here, so the addView below is the only attach step. If
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.widget_dictation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDictationBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out with its id, which is reported below.
    int id;
    // id keeps the last id tried, so after a break it names the first missing view. For example,
    // if only widgetStatus is absent, id is R.id.widgetStatus.
    missingId: {
      id = R.id.widgetListen;
      LinearLayout widgetListen = ViewBindings.findChildViewById(rootView, id);
      if (widgetListen == null) {
        break missingId;
      }

      id = R.id.widgetStatus;
      TextView widgetStatus = ViewBindings.findChildViewById(rootView, id);
      if (widgetStatus == null) {
        break missingId;
      }

      id = R.id.widgetToggle;
      LinearLayout widgetToggle = ViewBindings.findChildViewById(rootView, id);
      if (widgetToggle == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new WidgetDictationBinding((LinearLayout) rootView, widgetListen, widgetStatus,
          widgetToggle);
    }
    // Turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
