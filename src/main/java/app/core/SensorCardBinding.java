/*
 * Binds the sensors card: a LinearLayout root holding two LinearListView lists, one of inputs and
 * one of states, and the included "updated" line. bind looks up the two lists and then the
 * include, which it wraps with IncludeUpdateTimeBinding.bind. Any missing id ends the binding with
 * a NullPointerException naming that id.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import com.elralix.xgps.client.app.R;
import com.linearlistview.LinearListView;

/**
 * Views of the sensors card (SensorCard, layout card_sensors).
 */
public final class SensorCardBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final LinearListView sensorInputList;

  public final LinearListView sensorStateList;

  public final IncludeUpdateTimeBinding updateTimeLayout;

  private SensorCardBinding(LinearLayout rootView, LinearListView sensorInputList,
      LinearListView sensorStateList, IncludeUpdateTimeBinding updateTimeLayout) {
    this.rootView = rootView;
    this.sensorInputList = sensorInputList;
    this.sensorStateList = sensorStateList;
    this.updateTimeLayout = updateTimeLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SensorCardBinding bind(View rootView) {
    int id;
    // The lookups run in order: input list, state list, then the include. The first one that
    // returns null breaks out with id still set to it.
    missingId: {
      id = R.id.sensorInputList;
      LinearListView sensorInputList = (LinearListView) ChildViews.find(rootView, id);
      if (sensorInputList == null) {
        break missingId;
      }

      id = R.id.sensorStateList;
      LinearListView sensorStateList = (LinearListView) ChildViews.find(rootView, id);
      if (sensorStateList == null) {
        break missingId;
      }

      id = R.id.updateTimeLayout;
      View updateTimeLayout = ChildViews.find(rootView, id);
      if (updateTimeLayout == null) {
        break missingId;
      }
      // This nested bind throws its own NullPointerException naming updateTimeText if that view is
      // absent inside the include. It throws ClassCastException if the include's root is not a
      // LinearLayout.
      IncludeUpdateTimeBinding binding_updateTimeLayout = IncludeUpdateTimeBinding.bind(updateTimeLayout);

      // The card's root must be a LinearLayout, or this cast throws ClassCastException.
      return new SensorCardBinding((LinearLayout) rootView, sensorInputList, sensorStateList,
          binding_updateTimeLayout);
    }
    // Only the three ids checked in this method can reach here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
