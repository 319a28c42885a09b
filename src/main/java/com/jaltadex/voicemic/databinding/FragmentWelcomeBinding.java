/*
 * Binds the welcome screen: a ScrollView root plus a start button, a container, two text labels
 * and a sign-in link, each found by ID. inflate creates the tree from R.layout.fragment_welcome
 * and defers to bind, which returns an instance only when all five views exist and otherwise
 * throws a NullPointerException naming the first ID it could not find.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;

public final class FragmentWelcomeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnGetStarted;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView headline;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView linkSignIn;

  /**
   * Called only from bind, after each argument has been checked for null.
   */
  private FragmentWelcomeBinding(@NonNull ScrollView rootView, @NonNull Button btnGetStarted,
      @NonNull LinearLayout content, @NonNull TextView headline, @NonNull TextView label,
      @NonNull TextView linkSignIn) {
    this.rootView = rootView;
    this.btnGetStarted = btnGetStarted;
    this.content = content;
    this.headline = headline;
    this.label = label;
    this.linkSignIn = linkSignIn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment; the caller places getRoot in its own container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so root is the layout's own top view; if attachToParent is true while
    // parent is null, addView below throws.
    View root = inflater.inflate(R.layout.fragment_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWelcomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every lookup, so a break leaves it on the failing one, e.g.
    // R.id.headline when btnGetStarted and content were found but headline was not; label and
    // linkSignIn are then never searched.
    missingId: {
      id = R.id.btnGetStarted;
      Button btnGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (btnGetStarted == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.headline;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.linkSignIn;
      TextView linkSignIn = ViewBindings.findChildViewById(rootView, id);
      if (linkSignIn == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ScrollView.
      return new FragmentWelcomeBinding((ScrollView) rootView, btnGetStarted, content, headline,
          label, linkSignIn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
