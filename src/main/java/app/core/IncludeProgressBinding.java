/*
 * Wraps the included progress layout, typing its FrameLayout root and its required ProgressBar;
 * bind is the only way in.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.elralix.xgps.client.app.R;

/**
 * The progress indicator included in the login screen.
 */
public final class IncludeProgressBinding implements LayoutBinding {

  private final FrameLayout rootView;

  public final ProgressBar progressView;

  private IncludeProgressBinding(FrameLayout rootView, ProgressBar progressView) {
    this.rootView = rootView;
    this.progressView = progressView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Pass the root of the included layout, not the screen's root: it is cast to FrameLayout, and a
   * root of another type throws ClassCastException.
   */
  public static IncludeProgressBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.progressView;
      ProgressBar progressView = (ProgressBar) ChildViews.find(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      return new IncludeProgressBinding((FrameLayout) rootView, progressView);
    }
    // Reached only through break missingId; a successful lookup returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
