package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Holds typed references to the nine required views of the fragment_ready layout, rooted at a
 * ScrollView. inflate creates the view tree and passes it to bind, which checks each id in turn,
 * then builds the object or throws, naming the first id not found.
 */
public final class FragmentReadyBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView linkBack;

  @NonNull
  public final TextView missingList;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final MaterialCardView switchCard;

  @NonNull
  public final SwitchCompat switchEnable;

  @NonNull
  public final TextView title;

  @NonNull
  public final EditText tryInput;

  /**
   * Only bind calls this, after every lookup succeeded.
   */
  private FragmentReadyBinding(@NonNull ScrollView rootView, @NonNull Button btnDone,
      @NonNull LinearLayout content, @NonNull TextView linkBack, @NonNull TextView missingList,
      @NonNull TextView subtitle, @NonNull MaterialCardView switchCard,
      @NonNull SwitchCompat switchEnable, @NonNull TextView title, @NonNull EditText tryInput) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.content = content;
    this.linkBack = linkBack;
    this.missingList = missingList;
    this.subtitle = subtitle;
    this.switchCard = switchCard;
    this.switchEnable = switchEnable;
    this.title = title;
    this.tryInput = tryInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the XML root's layout_ attributes are not applied and the caller attaches
   * the view.
   */
  @NonNull
  public static FragmentReadyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReadyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root that bind expects; parent only
    // shapes its layout params.
    View root = inflater.inflate(R.layout.fragment_ready, parent, false);
    // parent must be non-null whenever this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ScrollView whose descendants hold all nine ids; the root itself is never
   * matched by id.
   */
  @NonNull
  public static FragmentReadyBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the block
    // and its id is reported in the exception below.
    int id;
    // id keeps the last id tried, so after a break it names the view that was not found.
    missingId: {
      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.linkBack;
      TextView linkBack = ViewBindings.findChildViewById(rootView, id);
      if (linkBack == null) {
        break missingId;
      }

      id = R.id.missingList;
      TextView missingList = ViewBindings.findChildViewById(rootView, id);
      if (missingList == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.switchCard;
      MaterialCardView switchCard = ViewBindings.findChildViewById(rootView, id);
      if (switchCard == null) {
        break missingId;
      }

      id = R.id.switchEnable;
      SwitchCompat switchEnable = ViewBindings.findChildViewById(rootView, id);
      if (switchEnable == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tryInput;
      EditText tryInput = ViewBindings.findChildViewById(rootView, id);
      if (tryInput == null) {
        break missingId;
      }

      // Reached only when no lookup returned null; the cast fails if rootView is not a ScrollView.
      return new FragmentReadyBinding((ScrollView) rootView, btnDone, content, linkBack, missingList,
          subtitle, switchCard, switchEnable, title, tryInput);
    }
    // A missing tryInput, for example, gives a message ending in id/tryInput, because the checks
    // before it all passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
