/*
 * Binds the GSM card's "updated" line, a LinearLayout root with the updatedValue text view. bind
 * resolves the view by id once, and it either returns a complete binding or throws, naming the
 * missing id.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * The "updated" line included in the GSM card.
 */
public final class IncludeUpdatedValueBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final TextView updatedValue;

  private IncludeUpdatedValueBinding(LinearLayout rootView, TextView updatedValue) {
    this.rootView = rootView;
    this.updatedValue = updatedValue;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IncludeUpdatedValueBinding bind(View rootView) {
    int id;
    // If the lookup finds nothing, execution jumps past the return to the error code, and id is
    // still R.id.updatedValue.
    missingId: {
      id = R.id.updatedValue;
      TextView updatedValue = (TextView) ChildViews.find(rootView, id);
      if (updatedValue == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a LinearLayout.
      return new IncludeUpdatedValueBinding((LinearLayout) rootView, updatedValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
