/*
 * Wraps the status line's LinearLayout root and its single text view, which bind finds by id once
 * so callers can read the field instead of searching the tree again. bind either returns a fully
 * filled binding or throws, so a half-built instance never exists.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * The pending-change status line included in the outputs card.
 */
public final class IncludeUpdateStatusBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final TextView statusText;

  private IncludeUpdateStatusBinding(LinearLayout rootView, TextView statusText) {
    this.rootView = rootView;
    this.statusText = statusText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IncludeUpdateStatusBinding bind(View rootView) {
    int id;
    // When the lookup finds nothing, the break skips the return, and id still holds the id that
    // was missing; the error below reads it.
    missingId: {
      id = R.id.statusText;
      TextView statusText = (TextView) ChildViews.find(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout.
      return new IncludeUpdateStatusBinding((LinearLayout) rootView, statusText);
    }
    // getResourceName turns the numeric id into its readable resource name, so the exception names
    // the view that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
