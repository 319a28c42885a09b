/*
 * Binds the activity_vocabulary layout to typed fields. inflate builds the tree and passes its
 * root to bind, which finds the six child views by id in a fixed order and only then calls the
 * private constructor. A missing id throws NullPointerException naming that id, so each field of a
 * returned binding is non-null, and getRoot returns the top-level LinearLayout.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;
import com.google.android.material.chip.ChipGroup;

public final class ActivityVocabularyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAdd;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final TextView counter;

  @NonNull
  public final TextView emptyHint;

  @NonNull
  public final EditText inputTerm;

  /**
   * Argument order must match the call in bind; several parameters share the TextView type, so
   * swapping two of them would still compile and bind the wrong views.
   */
  private ActivityVocabularyBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAdd,
      @NonNull ImageView btnBack, @NonNull ChipGroup chipGroup, @NonNull TextView counter,
      @NonNull TextView emptyHint, @NonNull EditText inputTerm) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnBack = btnBack;
    this.chipGroup = chipGroup;
    this.counter = counter;
    this.emptyHint = emptyHint;
    this.inputTerm = inputTerm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVocabularyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVocabularyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the layout root that bind expects;
    // attaching happens separately below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_vocabulary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVocabularyBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnAdd;
      // btnAdd is declared a TextView and btnBack an ImageView, not Button; the declared type has
      // to match the layout's view class or this assignment throws ClassCastException.
      TextView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      // ChipGroup comes from the Material Components library, which must therefore be on the
      // classpath for this field and lookup.
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.emptyHint;
      TextView emptyHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyHint == null) {
        break missingId;
      }

      id = R.id.inputTerm;
      EditText inputTerm = ViewBindings.findChildViewById(rootView, id);
      if (inputTerm == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; a root that is not a LinearLayout fails this
      // cast.
      return new ActivityVocabularyBinding((LinearLayout) rootView, btnAdd, btnBack, chipGroup,
          counter, emptyHint, inputTerm);
    }
    // Maps the numeric id to its full name, such as "com.jaltadex.voicemic:id/inputTerm", so the
    // message names the first missing view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
