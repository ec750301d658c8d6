/*
 * Binds the just-registered card: two buttons that retry or cancel the activation, and a hint
 * text, all under a LinearLayout root. bind resolves them in order and returns a binding only when
 * all three exist. Otherwise it throws a NullPointerException naming the first id it could not
 * find.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * Views of the just-registered card (JustRegisteredCard, layout card_just_registered).
 */
public final class JustRegisteredCardBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final Button cancelActivationButton;

  public final TextView hintText;

  public final Button retryActivationButton;

  private JustRegisteredCardBinding(LinearLayout rootView, Button cancelActivationButton,
      TextView hintText, Button retryActivationButton) {
    this.rootView = rootView;
    this.cancelActivationButton = cancelActivationButton;
    this.hintText = hintText;
    this.retryActivationButton = retryActivationButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static JustRegisteredCardBinding bind(View rootView) {
    int id;
    // Each lookup sets id before it runs. The first null result breaks out of this block, skipping
    // the later lookups, so the error names only the first absent view.
    missingId: {
      id = R.id.cancelActivationButton;
      Button cancelActivationButton = (Button) ChildViews.find(rootView, id);
      if (cancelActivationButton == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = (TextView) ChildViews.find(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.retryActivationButton;
      Button retryActivationButton = (Button) ChildViews.find(rootView, id);
      if (retryActivationButton == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed. The root cast throws ClassCastException if
      // the layout's root is not a LinearLayout.
      return new JustRegisteredCardBinding((LinearLayout) rootView, cancelActivationButton,
          hintText, retryActivationButton);
    }
    // id holds the failed id, turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
