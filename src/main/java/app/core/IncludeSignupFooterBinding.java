/*
 * Wraps the included sign-up footer, exposing its LinearLayout root and its required tutorial
 * Button, created only through bind.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elralix.xgps.client.app.R;

/**
 * The footer included in the sign-up form.
 */
public final class IncludeSignupFooterBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final Button tutorialButton;

  private IncludeSignupFooterBinding(LinearLayout rootView, Button tutorialButton) {
    this.rootView = rootView;
    this.tutorialButton = tutorialButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the id when the button is absent, so a layout that drops or
   * renames it fails at bind time rather than later when the field is used.
   */
  public static IncludeSignupFooterBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tutorialButton;
      Button tutorialButton = (Button) ChildViews.find(rootView, id);
      if (tutorialButton == null) {
        break missingId;
      }

      return new IncludeSignupFooterBinding((LinearLayout) rootView, tutorialButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
