/*
 * Binds the fragment_history layout. inflate creates the tree from R.layout.fragment_history and
 * hands its root to bind, which resolves seven child views by id and then builds the binding
 * around the LinearLayout root. The first id that cannot be found stops the lookups and throws a
 * NullPointerException naming it, so callers get either a complete binding or none. The class only
 * stores references and has no methods that change the views, so switching between loading,
 * emptyState and recycler happens outside this class.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;

public final class FragmentHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClearAll;

  @NonNull
  public final Button emptyAction;

  @NonNull
  public final TextView emptyBody;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final ProgressBar loading;

  /**
   * Only the reference is stored; no adapter or layout manager is set on it here.
   */
  @NonNull
  public final RecyclerView recycler;

  private FragmentHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClearAll,
      @NonNull Button emptyAction, @NonNull TextView emptyBody, @NonNull LinearLayout emptyState,
      @NonNull TextView emptyTitle, @NonNull ProgressBar loading,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.btnClearAll = btnClearAll;
    this.emptyAction = emptyAction;
    this.emptyBody = emptyBody;
    this.emptyState = emptyState;
    this.emptyTitle = emptyTitle;
    this.loading = loading;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling inflate with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root bind needs; with true it would
    // return parent instead.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks from this labeled block to the throw, with id still holding the
    // missing view's id; for example, a layout without loading stops at R.id.loading, and recycler
    // is never searched.
    missingId: {
      id = R.id.btnClearAll;
      TextView btnClearAll = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAll == null) {
        break missingId;
      }

      id = R.id.emptyAction;
      Button emptyAction = ViewBindings.findChildViewById(rootView, id);
      if (emptyAction == null) {
        break missingId;
      }

      id = R.id.emptyBody;
      TextView emptyBody = ViewBindings.findChildViewById(rootView, id);
      if (emptyBody == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.emptyTitle;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // Runs only after all seven lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new FragmentHistoryBinding((LinearLayout) rootView, btnClearAll, emptyAction,
          emptyBody, emptyState, emptyTitle, loading, recycler);
    }
    // Resolves the id to a name such as "com.jaltadex.voicemic:id/recycler", so the exception
    // message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
