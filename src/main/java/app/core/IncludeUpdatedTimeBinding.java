/*
 * Binds the shared "updated" line that several cards and the task row include: a LinearLayout root
 * with one time text view. bind looks the view up once, and it throws rather than return a binding
 * with a null field.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * The "updated" line included in the counter, events and fuel cards and the task row.
 */
public final class IncludeUpdatedTimeBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final TextView timeText;

  private IncludeUpdatedTimeBinding(LinearLayout rootView, TextView timeText) {
    this.rootView = rootView;
    this.timeText = timeText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IncludeUpdatedTimeBinding bind(View rootView) {
    int id;
    // The break leaves id set to R.id.timeText, so the message below names the view that is
    // missing.
    missingId: {
      id = R.id.timeText;
      TextView timeText = (TextView) ChildViews.find(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new IncludeUpdatedTimeBinding((LinearLayout) rootView, timeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carrying the resource name is thrown for a missing view, instead of a
    // null field that would fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
