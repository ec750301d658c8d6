/*
 * Wraps an inflated events card view and exposes its event list and its included last-update line
 * as typed fields. bind checks each required child in turn and either returns a fully filled
 * binding or throws, so callers never hold a partly filled one.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import com.elralix.xgps.client.app.R;
import com.linearlistview.LinearListView;

/**
 * Views of the events card (EventsCard, layout card_events).
 */
public final class EventsCardBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final LinearListView eventList;

  public final IncludeUpdatedTimeBinding lastUpdate;

  private EventsCardBinding(LinearLayout rootView, LinearListView eventList,
      IncludeUpdatedTimeBinding lastUpdate) {
    this.rootView = rootView;
    this.eventList = eventList;
    this.lastUpdate = lastUpdate;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static EventsCardBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the view it was looking
    // for, so the exception below names exactly that view.
    missingId: {
      id = R.id.eventList;
      LinearListView eventList = (LinearListView) ChildViews.find(rootView, id);
      if (eventList == null) {
        break missingId;
      }

      id = R.id.lastUpdate;
      View lastUpdate = ChildViews.find(rootView, id);
      if (lastUpdate == null) {
        break missingId;
      }
      IncludeUpdatedTimeBinding binding_lastUpdate = IncludeUpdatedTimeBinding.bind(lastUpdate);

      return new EventsCardBinding((LinearLayout) rootView, eventList, binding_lastUpdate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
