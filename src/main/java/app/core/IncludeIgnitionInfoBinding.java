/*
 * Wraps the included ignition line, exposing its LinearLayout root and its required events
 * TextView; an instance comes only from bind.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * The ignition events line included in the location card.
 */
public final class IncludeIgnitionInfoBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final TextView events;

  private IncludeIgnitionInfoBinding(LinearLayout rootView, TextView events) {
    this.rootView = rootView;
    this.events = events;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IncludeIgnitionInfoBinding bind(View rootView) {
    int id;
    missingId: {
      // id is set before the lookup so that, if the view is absent, the message below reports this
      // id's resource name.
      id = R.id.events;
      TextView events = (TextView) ChildViews.find(rootView, id);
      if (events == null) {
        break missingId;
      }

      return new IncludeIgnitionInfoBinding((LinearLayout) rootView, events);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
