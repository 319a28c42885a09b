/*
 * Binds a history list item whose root is a MaterialCardView holding copy and delete icons, a meta
 * label, a text label and an inner row layout. inflate creates the card from
 * R.layout.item_history, optionally adds it to a parent and passes it to bind. bind returns a
 * binding only when all five IDs resolve and otherwise throws a NullPointerException naming the
 * first one it could not find.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemHistoryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView itemCopy;

  @NonNull
  public final ImageView itemDelete;

  @NonNull
  public final TextView itemMeta;

  @NonNull
  public final TextView itemText;

  @NonNull
  public final LinearLayout rowRoot;

  /**
   * Private; instances come from bind, which passes views it has already checked for null.
   */
  private ItemHistoryBinding(@NonNull MaterialCardView rootView, @NonNull ImageView itemCopy,
      @NonNull ImageView itemDelete, @NonNull TextView itemMeta, @NonNull TextView itemText,
      @NonNull LinearLayout rowRoot) {
    this.rootView = rootView;
    this.itemCopy = itemCopy;
    this.itemDelete = itemDelete;
    this.itemMeta = itemMeta;
    this.itemText = itemText;
    this.rowRoot = rowRoot;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the card is not attached and its root layout attributes are not resolved against
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the card itself, not parent, is what bind receives; if
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.item_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id names the most recent lookup, and a break leaves it on the failing one, e.g.
    // R.id.itemMeta if itemCopy and itemDelete were found.
    missingId: {
      id = R.id.itemCopy;
      ImageView itemCopy = ViewBindings.findChildViewById(rootView, id);
      if (itemCopy == null) {
        break missingId;
      }

      id = R.id.itemDelete;
      ImageView itemDelete = ViewBindings.findChildViewById(rootView, id);
      if (itemDelete == null) {
        break missingId;
      }

      id = R.id.itemMeta;
      TextView itemMeta = ViewBindings.findChildViewById(rootView, id);
      if (itemMeta == null) {
        break missingId;
      }

      id = R.id.itemText;
      TextView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      // rowRoot is searched among the card's descendants; the card is the binding root and is
      // never matched by this search.
      id = R.id.rowRoot;
      LinearLayout rowRoot = ViewBindings.findChildViewById(rootView, id);
      if (rowRoot == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView, otherwise it throws
      // ClassCastException.
      return new ItemHistoryBinding((MaterialCardView) rootView, itemCopy, itemDelete, itemMeta,
          itemText, rowRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
