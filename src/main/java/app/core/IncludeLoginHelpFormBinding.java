/*
 * Gathers the password help form's inputs, their enclosing layouts, the captcha picture, the
 * message and the submit button into final fields, found once under a given root. bind checks each
 * ID in a fixed order, casting each hit to its widget type, and constructs the binding only after
 * the last one succeeds. The first ID with no view ends the search and is named in a
 * NullPointerException.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * The email and captcha form included in the password help screen.
 */
public final class IncludeLoginHelpFormBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final EditText captchaEditText;

  public final ImageView captchaImageView;

  /**
   * Both the captcha field and its enclosing LinearLayout are kept; each is looked up by its own
   * ID, and neither is derived from the other.
   */
  public final LinearLayout captchaLayout;

  public final EditText emailEditText;

  public final LinearLayout emailLayout;

  public final TextView loginHelpMessage;

  public final Button loginHelpSubmit;

  private IncludeLoginHelpFormBinding(LinearLayout rootView, EditText captchaEditText,
      ImageView captchaImageView, LinearLayout captchaLayout, EditText emailEditText,
      LinearLayout emailLayout, TextView loginHelpMessage, Button loginHelpSubmit) {
    this.rootView = rootView;
    this.captchaEditText = captchaEditText;
    this.captchaImageView = captchaImageView;
    this.captchaLayout = captchaLayout;
    this.emailEditText = emailEditText;
    this.emailLayout = emailLayout;
    this.loginHelpMessage = loginHelpMessage;
    this.loginHelpSubmit = loginHelpSubmit;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static IncludeLoginHelpFormBinding bind(View rootView) {
    // Holds the ID being searched; a break keeps its last value for the error message.
    int id;
    // Each null lookup breaks out of this labeled block, skipping the return below.
    missingId: {
      id = R.id.captchaEditText;
      EditText captchaEditText = (EditText) ChildViews.find(rootView, id);
      if (captchaEditText == null) {
        break missingId;
      }

      id = R.id.captchaImageView;
      ImageView captchaImageView = (ImageView) ChildViews.find(rootView, id);
      if (captchaImageView == null) {
        break missingId;
      }

      id = R.id.captchaLayout;
      // The cast requires a LinearLayout; any other container type under this ID throws
      // ClassCastException, not the missing-view error.
      LinearLayout captchaLayout = (LinearLayout) ChildViews.find(rootView, id);
      if (captchaLayout == null) {
        break missingId;
      }

      id = R.id.emailEditText;
      EditText emailEditText = (EditText) ChildViews.find(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      LinearLayout emailLayout = (LinearLayout) ChildViews.find(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.loginHelpMessage;
      TextView loginHelpMessage = (TextView) ChildViews.find(rootView, id);
      if (loginHelpMessage == null) {
        break missingId;
      }

      id = R.id.loginHelpSubmit;
      Button loginHelpSubmit = (Button) ChildViews.find(rootView, id);
      if (loginHelpSubmit == null) {
        break missingId;
      }

      // Only reached with all seven children found; the root cast to LinearLayout can still fail
      // here.
      return new IncludeLoginHelpFormBinding((LinearLayout) rootView, captchaEditText,
          captchaImageView, captchaLayout, emailEditText, emailLayout, loginHelpMessage,
          loginHelpSubmit);
    }
    // getResourceName produces a readable name for the message, but it throws if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
