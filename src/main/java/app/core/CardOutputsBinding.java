/*
 * Binds the outputs card's layout to typed fields: bind finds the outputs list and the
 * update-status include under the root, binds that include with IncludeUpdateStatusBinding, and
 * returns the set, or throws at the first id not found.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import com.elralix.xgps.client.app.R;
import com.linearlistview.LinearListView;

/**
 * Views of the outputs card (OutputsCard, layout card_outputs).
 */
public final class CardOutputsBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final LinearListView outputsList;

  public final IncludeUpdateStatusBinding updateStatus;

  private CardOutputsBinding(LinearLayout rootView, LinearListView outputsList,
      IncludeUpdateStatusBinding updateStatus) {
    this.rootView = rootView;
    this.outputsList = outputsList;
    this.updateStatus = updateStatus;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CardOutputsBinding bind(View rootView) {
    // Set before each lookup; when a lookup gives null, the break leaves it naming that view for
    // the message below.
    int id;
    missingId: {
      id = R.id.outputsList;
      LinearListView outputsList = (LinearListView) ChildViews.find(rootView, id);
      if (outputsList == null) {
        break missingId;
      }

      id = R.id.updateStatus;
      View updateStatus = ChildViews.find(rootView, id);
      if (updateStatus == null) {
        break missingId;
      }
      IncludeUpdateStatusBinding binding_updateStatus = IncludeUpdateStatusBinding.bind(updateStatus);

      return new CardOutputsBinding((LinearLayout) rootView, outputsList, binding_updateStatus);
    }
    // getResourceName gives the full package:type/entry name, so a missing outputs list is
    // reported by its whole resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
