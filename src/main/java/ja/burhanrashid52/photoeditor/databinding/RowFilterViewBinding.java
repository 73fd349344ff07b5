/*
 * Binds the row_filter_view layout to typed fields for its image and its filter-name text. Both
 * inflate methods inflate the layout and hand the root to bind, which finds each required child
 * and builds the instance, so every instance holds non-null views. Callers with an existing view
 * can call bind directly.
 */
package ja.burhanrashid52.photoeditor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ja.burhanrashid52.photoeditor.R;

public final class RowFilterViewBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView imgFilterView;

  public final TextView txtFilterName;

  private RowFilterViewBinding(LinearLayout rootView, ImageView imgFilterView,
      TextView txtFilterName) {
    this.rootView = rootView;
    this.imgFilterView = imgFilterView;
    this.txtFilterName = txtFilterName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the inflated root gets no layout params from a
   * container.
   */
  public static RowFilterViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RowFilterViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches here; the view is added afterwards only when asked, so parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.row_filter_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RowFilterViewBinding bind(View rootView) {
    // Looks up each child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.imgFilterView;
      ImageView imgFilterView = ViewBindings.findChildViewById(rootView, id);
      if (imgFilterView == null) {
        break missingId;
      }

      id = R.id.txtFilterName;
      TextView txtFilterName = ViewBindings.findChildViewById(rootView, id);
      if (txtFilterName == null) {
        break missingId;
      }

      // The cast relies on the layout's root being a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new RowFilterViewBinding((LinearLayout) rootView, imgFilterView, txtFilterName);
    }
    // The id holds whichever lookup failed last, so the message names exactly that child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
