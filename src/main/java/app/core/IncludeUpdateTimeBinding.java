/*
 * Holds the "updated" line of the sensors card: its LinearLayout root and the text view that shows
 * the time, found by id in bind. SensorCardBinding calls bind on its included layout, so a failure
 * here also stops the sensors card's binding.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * The "updated" line included in the sensors card.
 */
public final class IncludeUpdateTimeBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final TextView updateTimeText;

  private IncludeUpdateTimeBinding(LinearLayout rootView, TextView updateTimeText) {
    this.rootView = rootView;
    this.updateTimeText = updateTimeText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IncludeUpdateTimeBinding bind(View rootView) {
    int id;
    // A missing view breaks out of this block with id left at R.id.updateTimeText, and the code
    // after the block builds the error from it.
    missingId: {
      id = R.id.updateTimeText;
      TextView updateTimeText = (TextView) ChildViews.find(rootView, id);
      if (updateTimeText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new IncludeUpdateTimeBinding((LinearLayout) rootView, updateTimeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
