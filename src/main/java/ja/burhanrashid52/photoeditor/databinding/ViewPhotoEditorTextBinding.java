/*
 * Binds the view_photo_editor_text layout to typed fields: a border frame, a close image and the
 * text view. Inflation always goes through bind, which searches the root for the three children in
 * a fixed order and returns an instance only when all are found. Otherwise it throws
 * NullPointerException naming the first absent child. getRoot returns the same FrameLayout that
 * was bound.
 */
package ja.burhanrashid52.photoeditor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ja.burhanrashid52.photoeditor.R;

public final class ViewPhotoEditorTextBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * frmBorder is a FrameLayout child distinct from the root, even though both share that type.
   */
  public final FrameLayout frmBorder;

  public final ImageView imgPhotoEditorClose;

  public final TextView tvPhotoEditorText;

  private ViewPhotoEditorTextBinding(FrameLayout rootView, FrameLayout frmBorder,
      ImageView imgPhotoEditorClose, TextView tvPhotoEditorText) {
    this.rootView = rootView;
    this.frmBorder = frmBorder;
    this.imgPhotoEditorClose = imgPhotoEditorClose;
    this.tvPhotoEditorText = tvPhotoEditorText;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form that inflates detached, leaving the caller to add the root to a container
   * later.
   */
  public static ViewPhotoEditorTextBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ViewPhotoEditorTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Because attachToParent is applied by addView after inflation, bind always receives the
    // layout root rather than the parent; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_photo_editor_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ViewPhotoEditorTextBinding bind(View rootView) {
    // Looks up each child in turn; the first missing one is reported by its resource name.
    int id;
    // The labelled block lets each failed lookup jump straight to the shared error path without
    // nesting.
    missingId: {
      id = R.id.frmBorder;
      FrameLayout frmBorder = ViewBindings.findChildViewById(rootView, id);
      if (frmBorder == null) {
        break missingId;
      }

      id = R.id.imgPhotoEditorClose;
      ImageView imgPhotoEditorClose = ViewBindings.findChildViewById(rootView, id);
      if (imgPhotoEditorClose == null) {
        break missingId;
      }

      id = R.id.tvPhotoEditorText;
      TextView tvPhotoEditorText = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoEditorText == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a FrameLayout; a layout change to
      // another type breaks binding.
      return new ViewPhotoEditorTextBinding((FrameLayout) rootView, frmBorder, imgPhotoEditorClose,
          tvPhotoEditorText);
    }
    // Converts the numeric id to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
