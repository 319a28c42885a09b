/*
 * Binds one formatting row: a check image, a divider, a row container and two text labels. Unlike
 * the other bindings, inflate adds the layout's views directly into the supplied parent and then
 * binds that parent, so getRoot returns the caller's ViewGroup rather than a view this layout
 * created. No inflate without a parent exists.
 */
package com.jaltadex.voicemic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltadex.voicemic.R;

public final class ItemFormattingRowBinding implements ViewBinding {
  /**
   * Stays a plain View: bind stores its argument without a cast, so any view that contains the
   * five IDs beneath it qualifies.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView check;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final TextView sub;

  @NonNull
  public final TextView title;

  private ItemFormattingRowBinding(@NonNull View rootView, @NonNull ImageView check,
      @NonNull View divider, @NonNull LinearLayout row, @NonNull TextView sub,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.check = check;
    this.divider = divider;
    this.row = row;
    this.sub = sub;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormattingRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at run time, so this check makes a null parent fail
    // here, before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, because attachToRoot defaults to true when a
    // root is given; the inflated views become parent's children.
    inflater.inflate(R.layout.item_formatting_row, parent);
    // Binds parent rather than the inflated view, so the lookups search parent's descendants.
    return bind(parent);
  }

  @NonNull
  public static ItemFormattingRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On the first null lookup id keeps that view's ID, e.g. R.id.row when check and divider were
    // found, and the message below names it.
    missingId: {
      id = R.id.check;
      ImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.row;
      LinearLayout row = ViewBindings.findChildViewById(rootView, id);
      if (row == null) {
        break missingId;
      }

      id = R.id.sub;
      TextView sub = ViewBindings.findChildViewById(rootView, id);
      if (sub == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView is passed as View, so no cast is needed here.
      return new ItemFormattingRowBinding(rootView, check, divider, row, sub, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
