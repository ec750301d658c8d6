/*
 * Wraps the included header line, giving its root as a LinearLayout and its required updated-time
 * TextView as a field, built only through bind.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * The "updated" line included in the inputs card.
 */
public final class IncludeCardHeaderBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final TextView updatedTextView;

  private IncludeCardHeaderBinding(LinearLayout rootView, TextView updatedTextView) {
    this.rootView = rootView;
    this.updatedTextView = updatedTextView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IncludeCardHeaderBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.updatedTextView;
      // The cast relies on the layout: a view with this id that is not a TextView throws
      // ClassCastException instead of the missing-view error below.
      TextView updatedTextView = (TextView) ChildViews.find(rootView, id);
      if (updatedTextView == null) {
        break missingId;
      }

      return new IncludeCardHeaderBinding((LinearLayout) rootView, updatedTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
