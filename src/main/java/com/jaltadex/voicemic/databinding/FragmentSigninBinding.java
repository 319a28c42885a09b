/*
 * Holds typed references to the sign-in screen's views, rooted at a ScrollView. Callers get an
 * instance from inflate, which builds the tree from R.layout.fragment_signin and hands its root to
 * bind, or they call bind directly on a tree that is already inflated. bind looks up twelve child
 * views by ID in a fixed order and constructs the object only after every lookup succeeds, so each
 * public field is non-null for the binding's lifetime. A missing view stops the lookups at the
 * first gap and raises a NullPointerException naming that ID.
 */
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;

public final class FragmentSigninBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot; the public fields are
   * views found beneath it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView accountStatus;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnGoogle;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final LinearLayout emailSection;

  @NonNull
  public final TextView linkEmailInstead;

  @NonNull
  public final TextView linkSkip;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final TextView stepLabel;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null;
   * the references are stored as given.
   */
  private FragmentSigninBinding(@NonNull ScrollView rootView, @NonNull TextView accountStatus,
      @NonNull Button btnContinue, @NonNull Button btnGoogle, @NonNull LinearLayout content,
      @NonNull EditText emailInput, @NonNull LinearLayout emailSection,
      @NonNull TextView linkEmailInstead, @NonNull TextView linkSkip,
      @NonNull EditText passwordInput, @NonNull TextView stepLabel, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.accountStatus = accountStatus;
    this.btnContinue = btnContinue;
    this.btnGoogle = btnGoogle;
    this.content = content;
    this.emailInput = emailInput;
    this.emailSection = emailSection;
    this.linkEmailInstead = linkEmailInstead;
    this.linkSkip = linkSkip;
    this.passwordInput = passwordInput;
    this.stepLabel = stepLabel;
    this.subtitle = subtitle;
    this.title = title;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers can use scroll methods without a
   * cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_* attributes have no container to resolve
   * against and nothing is attached; the caller must add getRoot to a container itself.
   */
  @NonNull
  public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout parameters and the call returns
    // the layout's own root rather than parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_signin, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSigninBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID in id before its lookup, so after a break id still names the view
    // that was not found. Example: if btnGoogle is absent, accountStatus and btnContinue resolve,
    // id becomes R.id.btnGoogle, the break jumps past the return, and the error names that
    // resource while later IDs are never searched.
    missingId: {
      id = R.id.accountStatus;
      // ViewBindings.findChildViewById searches the children of rootView rather than rootView
      // itself, and yields null when no match exists.
      TextView accountStatus = ViewBindings.findChildViewById(rootView, id);
      if (accountStatus == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnGoogle;
      Button btnGoogle = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogle == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.emailInput;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailSection;
      LinearLayout emailSection = ViewBindings.findChildViewById(rootView, id);
      if (emailSection == null) {
        break missingId;
      }

      id = R.id.linkEmailInstead;
      TextView linkEmailInstead = ViewBindings.findChildViewById(rootView, id);
      if (linkEmailInstead == null) {
        break missingId;
      }

      id = R.id.linkSkip;
      TextView linkSkip = ViewBindings.findChildViewById(rootView, id);
      if (linkSkip == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.stepLabel;
      TextView stepLabel = ViewBindings.findChildViewById(rootView, id);
      if (stepLabel == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type throws
      // ClassCastException here even though every ID was found.
      return new FragmentSigninBinding((ScrollView) rootView, accountStatus, btnContinue,
          btnGoogle, content, emailInput, emailSection, linkEmailInstead, linkSkip, passwordInput,
          stepLabel, subtitle, title);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
