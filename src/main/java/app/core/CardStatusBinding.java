/*
 * Binds the status card's layout to typed fields: bind finds the status-change text and the status
 * spinner under the root, in that order, and returns both or throws naming the first one not
 * found.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * Views of the status card (StatusCard, layout card_status).
 */
public final class CardStatusBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final TextView statusChangeText;

  public final Spinner statusSpinner;

  private CardStatusBinding(LinearLayout rootView, TextView statusChangeText,
      Spinner statusSpinner) {
    this.rootView = rootView;
    this.statusChangeText = statusChangeText;
    this.statusSpinner = statusSpinner;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CardStatusBinding bind(View rootView) {
    // Holds the id of the current lookup so the message after the labeled block names the absent
    // view.
    int id;
    missingId: {
      id = R.id.statusChangeText;
      TextView statusChangeText = (TextView) ChildViews.find(rootView, id);
      if (statusChangeText == null) {
        break missingId;
      }

      id = R.id.statusSpinner;
      Spinner statusSpinner = (Spinner) ChildViews.find(rootView, id);
      if (statusSpinner == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a LinearLayout.
      return new CardStatusBinding((LinearLayout) rootView, statusChangeText, statusSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
