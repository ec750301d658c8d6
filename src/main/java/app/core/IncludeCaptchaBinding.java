/*
 * Wraps the included logo layout, typing its root as a FrameLayout and its one required child as
 * an ImageView; bind is the only way to get an instance.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elralix.xgps.client.app.R;

/**
 * The logo included in the sign-up screen.
 */
public final class IncludeCaptchaBinding implements LayoutBinding {

  private final FrameLayout rootView;

  public final ImageView logo;

  private IncludeCaptchaBinding(FrameLayout rootView, ImageView logo) {
    this.rootView = rootView;
    this.logo = logo;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static IncludeCaptchaBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.logo;
      ImageView logo = (ImageView) ChildViews.find(rootView, id);
      if (logo == null) {
        break missingId;
      }

      return new IncludeCaptchaBinding((FrameLayout) rootView, logo);
    }
    // getResourceName turns the missing id into its full resource name for the message; an id
    // unknown to the resources would throw there instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
