/*
 * Binds the location card's layout to typed fields: bind checks the address, coordinates,
 * direction, ignition and time views under the root in a fixed order, binds the ignition include
 * through IncludeIgnitionInfoBinding, and either returns all of them or throws naming the first
 * absent one. contentLayout needs no lookup, so it can never be the reported id.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * Views of the location card (TrackerLocationCard, layout card_position). The root is
 * contentLayout.
 */
public final class CardPositionBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final LinearLayout addressLayout;

  public final TextView addressText;

  public final LinearLayout contentLayout;

  public final TextView coordinatesText;

  public final TextView directionText;

  public final IncludeIgnitionInfoBinding ignitionInfo;

  public final TextView timeLabel;

  public final TextView updateTimeLabel;

  private CardPositionBinding(LinearLayout rootView, LinearLayout addressLayout, TextView addressText,
      LinearLayout contentLayout, TextView coordinatesText, TextView directionText,
      IncludeIgnitionInfoBinding ignitionInfo, TextView timeLabel, TextView updateTimeLabel) {
    this.rootView = rootView;
    this.addressLayout = addressLayout;
    this.addressText = addressText;
    this.contentLayout = contentLayout;
    this.coordinatesText = coordinatesText;
    this.directionText = directionText;
    this.ignitionInfo = ignitionInfo;
    this.timeLabel = timeLabel;
    this.updateTimeLabel = updateTimeLabel;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CardPositionBinding bind(View rootView) {
    // Reassigned before each lookup; a null result breaks out with id still naming that view, so a
    // layout missing both addressText and timeLabel reports addressText, the earlier check.
    int id;
    missingId: {
      id = R.id.addressLayout;
      LinearLayout addressLayout = (LinearLayout) ChildViews.find(rootView, id);
      if (addressLayout == null) {
        break missingId;
      }

      id = R.id.addressText;
      TextView addressText = (TextView) ChildViews.find(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      // contentLayout is the root itself, not a looked-up child. A root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.coordinatesText;
      TextView coordinatesText = (TextView) ChildViews.find(rootView, id);
      if (coordinatesText == null) {
        break missingId;
      }

      id = R.id.directionText;
      TextView directionText = (TextView) ChildViews.find(rootView, id);
      if (directionText == null) {
        break missingId;
      }

      id = R.id.ignitionInfo;
      // Found as a plain View; the typed binding for the included layout comes from
      // IncludeIgnitionInfoBinding.bind on it.
      View ignitionInfo = ChildViews.find(rootView, id);
      if (ignitionInfo == null) {
        break missingId;
      }
      IncludeIgnitionInfoBinding binding_ignitionInfo = IncludeIgnitionInfoBinding.bind(ignitionInfo);

      id = R.id.timeLabel;
      TextView timeLabel = (TextView) ChildViews.find(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.updateTimeLabel;
      TextView updateTimeLabel = (TextView) ChildViews.find(rootView, id);
      if (updateTimeLabel == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout a second time here; it is the same object as
      // contentLayout, so both fields point at one view.
      return new CardPositionBinding((LinearLayout) rootView, addressLayout, addressText, contentLayout,
          coordinatesText, directionText, binding_ignitionInfo, timeLabel, updateTimeLabel);
    }
    // Reached only by a break; getResourceName turns the id into its package:type/entry name for
    // the message, and the failure is a thrown NullPointerException rather than a returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
