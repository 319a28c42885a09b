/*
 * Holds typed references to the views of the fragment_listen layout, so callers need no id lookups
 * of their own. A caller either inflates the layout through an inflate overload, which passes the
 * new tree to bind, or calls bind on a tree it already has. bind finds each required child by id.
 * Only when all are present does it call the private constructor, which keeps them in final public
 * fields next to the NestedScrollView root that getRoot returns. If any view is absent, bind
 * throws and no instance is made.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;

public final class FragmentListenBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose override narrows the ViewBinding return type
   * from View to NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * This and every public field below is final and non-null from construction on, because the
   * constructor is reached only after bind has found all of them; callers can use them without
   * null checks.
   */
  @NonNull
  public final TextView btnClear;

  @NonNull
  public final Button btnListen;

  @NonNull
  public final TextView btnPaste;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final ImageView btnShareAudio;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView costLine;

  @NonNull
  public final TextView counter;

  @NonNull
  public final ProgressBar generating;

  @NonNull
  public final TextView langName;

  @NonNull
  public final LinearLayout langPicker;

  @NonNull
  public final Button messageAction;

  @NonNull
  public final LinearLayout messageBox;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final MaterialCardView playerCard;

  @NonNull
  public final SeekBar seek;

  @NonNull
  public final Button speed08;

  @NonNull
  public final Button speed10;

  @NonNull
  public final Button speed125;

  @NonNull
  public final Button speed15;

  /**
   * Found by its own id, like the four Button fields above; bind does not check that those buttons
   * sit inside this group.
   */
  @NonNull
  public final MaterialButtonToggleGroup speedGroup;

  @NonNull
  public final EditText textInput;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView voiceName;

  @NonNull
  public final LinearLayout voicePicker;

  /**
   * Private, so instances come only from bind, directly or through inflate; it stores the
   * references unchecked and relies on bind to have ruled out nulls.
   */
  private FragmentListenBinding(@NonNull NestedScrollView rootView, @NonNull TextView btnClear,
      @NonNull Button btnListen, @NonNull TextView btnPaste, @NonNull ImageView btnPlayPause,
      @NonNull ImageView btnShareAudio, @NonNull LinearLayout content, @NonNull TextView costLine,
      @NonNull TextView counter, @NonNull ProgressBar generating, @NonNull TextView langName,
      @NonNull LinearLayout langPicker, @NonNull Button messageAction,
      @NonNull LinearLayout messageBox, @NonNull TextView messageText,
      @NonNull MaterialCardView playerCard, @NonNull SeekBar seek, @NonNull Button speed08,
      @NonNull Button speed10, @NonNull Button speed125, @NonNull Button speed15,
      @NonNull MaterialButtonToggleGroup speedGroup, @NonNull EditText textInput,
      @NonNull TextView timeText, @NonNull TextView voiceName,
      @NonNull LinearLayout voicePicker) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnListen = btnListen;
    this.btnPaste = btnPaste;
    this.btnPlayPause = btnPlayPause;
    this.btnShareAudio = btnShareAudio;
    this.content = content;
    this.costLine = costLine;
    this.counter = counter;
    this.generating = generating;
    this.langName = langName;
    this.langPicker = langPicker;
    this.messageAction = messageAction;
    this.messageBox = messageBox;
    this.messageText = messageText;
    this.playerCard = playerCard;
    this.seek = seek;
    this.speed08 = speed08;
    this.speed10 = speed10;
    this.speed125 = speed125;
    this.speed15 = speed15;
    this.speedGroup = speedGroup;
    this.textInput = textInput;
    this.timeText = timeText;
    this.voiceName = voiceName;
    this.voicePicker = voicePicker;
  }

  /**
   * Returns the root given to bind, not a copy; after inflate with attachToParent true it is
   * already a child of that parent.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater cannot build layout params, so the layout_ attributes on the XML
   * root are dropped and the caller must attach the view itself.
   */
  @NonNull
  public static FragmentListenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since the addView call below is made on
   * it.
   */
  @NonNull
  public static FragmentListenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params of the parent's type, while the false
    // flag makes it return the layout's own root rather than parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_listen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * rootView must be a NestedScrollView with every required id beneath it; a ViewGroup root of
   * another type passes all lookups and then fails with ClassCastException at the cast in the
   * constructor call.
   */
  @NonNull
  public static FragmentListenBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the block
    // and its id is reported in the exception below.
    int id;
    // A break leaves this labeled block with id still set to the failing id, while the success
    // path returns from inside it, so the code after the block runs only on failure; id is
    // assigned before the first break, so Java treats it as definitely assigned there.
    missingId: {
      id = R.id.btnClear;
      // findChildViewById searches the root's descendants, not the root itself; if rootView is not
      // a ViewGroup it finds nothing and this first id is the one reported.
      TextView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnListen;
      Button btnListen = ViewBindings.findChildViewById(rootView, id);
      if (btnListen == null) {
        break missingId;
      }

      id = R.id.btnPaste;
      TextView btnPaste = ViewBindings.findChildViewById(rootView, id);
      if (btnPaste == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnShareAudio;
      ImageView btnShareAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnShareAudio == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.costLine;
      TextView costLine = ViewBindings.findChildViewById(rootView, id);
      if (costLine == null) {
        break missingId;
      }

      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.generating;
      ProgressBar generating = ViewBindings.findChildViewById(rootView, id);
      if (generating == null) {
        break missingId;
      }

      id = R.id.langName;
      TextView langName = ViewBindings.findChildViewById(rootView, id);
      if (langName == null) {
        break missingId;
      }

      id = R.id.langPicker;
      LinearLayout langPicker = ViewBindings.findChildViewById(rootView, id);
      if (langPicker == null) {
        break missingId;
      }

      id = R.id.messageAction;
      Button messageAction = ViewBindings.findChildViewById(rootView, id);
      if (messageAction == null) {
        break missingId;
      }

      id = R.id.messageBox;
      LinearLayout messageBox = ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.playerCard;
      MaterialCardView playerCard = ViewBindings.findChildViewById(rootView, id);
      if (playerCard == null) {
        break missingId;
      }

      // Example: if the layout lacks seek, every lookup above succeeds, id is left at R.id.seek
      // here, and seek is reported even if later views such as speed08 are missing too.
      id = R.id.seek;
      SeekBar seek = ViewBindings.findChildViewById(rootView, id);
      if (seek == null) {
        break missingId;
      }

      id = R.id.speed08;
      Button speed08 = ViewBindings.findChildViewById(rootView, id);
      if (speed08 == null) {
        break missingId;
      }

      id = R.id.speed10;
      Button speed10 = ViewBindings.findChildViewById(rootView, id);
      if (speed10 == null) {
        break missingId;
      }

      id = R.id.speed125;
      Button speed125 = ViewBindings.findChildViewById(rootView, id);
      if (speed125 == null) {
        break missingId;
      }

      id = R.id.speed15;
      Button speed15 = ViewBindings.findChildViewById(rootView, id);
      if (speed15 == null) {
        break missingId;
      }

      id = R.id.speedGroup;
      MaterialButtonToggleGroup speedGroup = ViewBindings.findChildViewById(rootView, id);
      if (speedGroup == null) {
        break missingId;
      }

      id = R.id.textInput;
      EditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.voiceName;
      TextView voiceName = ViewBindings.findChildViewById(rootView, id);
      if (voiceName == null) {
        break missingId;
      }

      id = R.id.voicePicker;
      LinearLayout voicePicker = ViewBindings.findChildViewById(rootView, id);
      if (voicePicker == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups returned non-null, so every argument meets the
      // constructor's @NonNull contract.
      return new FragmentListenBinding((NestedScrollView) rootView, btnClear, btnListen, btnPaste,
          btnPlayPause, btnShareAudio, content, costLine, counter, generating, langName, langPicker,
          messageAction, messageBox, messageText, playerCard, seek, speed08, speed10, speed125,
          speed15, speedGroup, textInput, timeText, voiceName, voicePicker);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name, so a missing
    // seek view gives a message ending in id/seek.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers need not catch it; it means the layout and this class disagree on the
    // required ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
