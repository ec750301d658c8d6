/*
 * Wraps the included header, typing its FrameLayout root and its required logo ImageView; bind
 * either returns a fully filled binding or throws.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elralix.xgps.client.app.R;

/**
 * The logo included in the password help screen.
 */
public final class IncludeHeaderBinding implements LayoutBinding {

  private final FrameLayout rootView;

  public final ImageView logoImageView;

  private IncludeHeaderBinding(FrameLayout rootView, ImageView logoImageView) {
    this.rootView = rootView;
    this.logoImageView = logoImageView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static IncludeHeaderBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.logoImageView;
      ImageView logoImageView = (ImageView) ChildViews.find(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      // The root is cast only after the logo is found, so a root of the wrong type surfaces as
      // ClassCastException, not as the missing-view message.
      return new IncludeHeaderBinding((FrameLayout) rootView, logoImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
