/*
 * Wraps the views of the registration success layout: a button, an image and a text, each a public
 * field. The inflate methods build the layout and pass its root to bind. bind looks up the three
 * children, returns a binding only when every one of them exists, and otherwise throws with the
 * name of the first missing ID.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * Views of the registration success screen (TrackerRegisterSuccessActivity).
 */
public final class ActivityTrackerRegisterSuccessBinding implements LayoutBinding {

  /**
   * Kept private and returned through getRoot; bind casts the root to LinearLayout, which throws
   * if the layout's root is some other view type.
   */
  private final LinearLayout rootView;

  public final Button registerSuccessButton;

  public final ImageView registerSuccessImage;

  public final TextView registerSuccessText;

  private ActivityTrackerRegisterSuccessBinding(LinearLayout rootView, Button registerSuccessButton,
      ImageView registerSuccessImage, TextView registerSuccessText) {
    this.rootView = rootView;
    this.registerSuccessButton = registerSuccessButton;
    this.registerSuccessImage = registerSuccessImage;
    this.registerSuccessText = registerSuccessText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityTrackerRegisterSuccessBinding inflate(LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root stands alone until the
    // caller places it.
    return inflate(inflater, null, false);
  }

  public static ActivityTrackerRegisterSuccessBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent without attaching still lets the parent supply the root's
    // layout params; the optional addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_tracker_register_success, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static ActivityTrackerRegisterSuccessBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so when a break exits this block it still holds the ID that
    // failed.
    missingId: {
      id = R.id.registerSuccessButton;
      Button registerSuccessButton = (Button) ChildViews.find(rootView, id);
      if (registerSuccessButton == null) {
        break missingId;
      }

      id = R.id.registerSuccessImage;
      ImageView registerSuccessImage = (ImageView) ChildViews.find(rootView, id);
      if (registerSuccessImage == null) {
        break missingId;
      }

      id = R.id.registerSuccessText;
      TextView registerSuccessText = (TextView) ChildViews.find(rootView, id);
      if (registerSuccessText == null) {
        break missingId;
      }

      // The three views were all found, so every public field of the binding is non-null.
      return new ActivityTrackerRegisterSuccessBinding((LinearLayout) rootView,
          registerSuccessButton, registerSuccessImage, registerSuccessText);
    }
    // getResourceName produces a readable name for the message, but it throws if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
