/*
 * Binds the inputs card's layout to typed fields in one pass: bind looks up the content list and
 * the header include under the given root, binds the header through IncludeCardHeaderBinding, and
 * fails with the name of the first id it cannot find.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import com.elralix.xgps.client.app.R;
import com.linearlistview.LinearListView;

/**
 * Views of the inputs card (InputsCard, layout card_inputs).
 */
public final class CardInputsBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final LinearListView content;

  public final IncludeCardHeaderBinding header;

  private CardInputsBinding(LinearLayout rootView, LinearListView content,
      IncludeCardHeaderBinding header) {
    this.rootView = rootView;
    this.content = content;
    this.header = header;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CardInputsBinding bind(View rootView) {
    // Holds the id being looked up, so after a break it names the view that was absent.
    int id;
    missingId: {
      id = R.id.content;
      LinearListView content = (LinearListView) ChildViews.find(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ChildViews.find(rootView, id);
      if (header == null) {
        break missingId;
      }
      IncludeCardHeaderBinding binding_header = IncludeCardHeaderBinding.bind(header);

      // The root must itself be a LinearLayout; another root type throws ClassCastException.
      return new CardInputsBinding((LinearLayout) rootView, content, binding_header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
