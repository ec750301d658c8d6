/*
 * View binding for a verification screen. bind looks up each required child of an inflated layout
 * by resource ID and passes them, with the root cast to ConstraintLayout, to the private
 * constructor. Lookup stops at the first missing child and throws NullPointerException naming that
 * child's resource, so bind returns a binding only when all fourteen children were found.
 * Instances come only from bind, and every view reference is final.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elralix.android.client.app.view.MfaDigitEditText;
import com.elralix.xgps.client.app.R;

public final class MfaVerificationBinding implements LayoutBinding {

  /**
   * Holds the root given to bind after it has been cast to ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final TextView errorText;

  public final LinearLayout loadingLayout;

  public final Button loginButton;

  public final ConstraintLayout mainLayout;

  public final TextView mfaText;

  /**
   * number1 through number6 are looked up in order, so the first absent one decides which ID the
   * error message names.
   */
  public final MfaDigitEditText number1;

  public final MfaDigitEditText number2;

  public final MfaDigitEditText number3;

  public final MfaDigitEditText number4;

  public final MfaDigitEditText number5;

  public final MfaDigitEditText number6;

  public final LinearLayout numberLayout;

  public final Button resendButton;

  public final TextView title;

  /**
   * The constructor is private, so bind is the only way to build a binding, and only after every
   * lookup has succeeded.
   */
  private MfaVerificationBinding(ConstraintLayout rootView, TextView errorText,
      LinearLayout loadingLayout, Button loginButton,
      ConstraintLayout mainLayout, TextView mfaText,
      MfaDigitEditText number1, MfaDigitEditText number2,
      MfaDigitEditText number3, MfaDigitEditText number4,
      MfaDigitEditText number5, MfaDigitEditText number6,
      LinearLayout numberLayout, Button resendButton, TextView title) {
    this.rootView = rootView;
    this.errorText = errorText;
    this.loadingLayout = loadingLayout;
    this.loginButton = loginButton;
    this.mainLayout = mainLayout;
    this.mfaText = mfaText;
    this.number1 = number1;
    this.number2 = number2;
    this.number3 = number3;
    this.number4 = number4;
    this.number5 = number5;
    this.number6 = number6;
    this.numberLayout = numberLayout;
    this.resendButton = resendButton;
    this.title = title;
  }

  /**
   * rootView must be a ConstraintLayout; otherwise the cast at the final return throws
   * ClassCastException, even after every lookup has succeeded.
   */
  public static MfaVerificationBinding bind(View rootView) {
    // id is updated before each lookup, so after a break it still holds the ID of the child that
    // was missing.
    int id;
    // The labelled block can end only by the return at its bottom or by a break, and each break
    // jumps to the error path after the block.
    missingId: {
      id = R.id.errorText;
      // Each result is cast to the expected widget type, so a view with the right ID but a
      // different class throws ClassCastException instead of taking the missing-view path.
      TextView errorText = (TextView) ChildViews.find(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = (LinearLayout) ChildViews.find(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = (Button) ChildViews.find(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.main_layout;
      ConstraintLayout mainLayout = (ConstraintLayout) ChildViews.find(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.mfaText;
      TextView mfaText = (TextView) ChildViews.find(rootView, id);
      if (mfaText == null) {
        break missingId;
      }

      id = R.id.number1;
      MfaDigitEditText number1 = (MfaDigitEditText) ChildViews.find(rootView, id);
      if (number1 == null) {
        break missingId;
      }

      id = R.id.number2;
      MfaDigitEditText number2 = (MfaDigitEditText) ChildViews.find(rootView, id);
      if (number2 == null) {
        break missingId;
      }

      id = R.id.number3;
      MfaDigitEditText number3 = (MfaDigitEditText) ChildViews.find(rootView, id);
      if (number3 == null) {
        break missingId;
      }

      id = R.id.number4;
      MfaDigitEditText number4 = (MfaDigitEditText) ChildViews.find(rootView, id);
      if (number4 == null) {
        break missingId;
      }

      id = R.id.number5;
      MfaDigitEditText number5 = (MfaDigitEditText) ChildViews.find(rootView, id);
      if (number5 == null) {
        break missingId;
      }

      id = R.id.number6;
      MfaDigitEditText number6 = (MfaDigitEditText) ChildViews.find(rootView, id);
      if (number6 == null) {
        break missingId;
      }

      id = R.id.numberLayout;
      LinearLayout numberLayout = (LinearLayout) ChildViews.find(rootView, id);
      if (numberLayout == null) {
        break missingId;
      }

      id = R.id.resend_button;
      Button resendButton = (Button) ChildViews.find(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      // The title ID comes from the Dexter library's R class rather than the app's, and it is
      // still searched for among rootView's children.
      id = com.karumi.dexter.R.id.title;
      TextView title = (TextView) ChildViews.find(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new MfaVerificationBinding((ConstraintLayout) rootView, errorText, loadingLayout,
          loginButton, mainLayout, mfaText, number1, number2, number3, number4, number5, number6,
          numberLayout, resendButton, title);
    }
    // getResourceName turns the numeric ID into a readable resource name for the message, and it
    // throws Resources.NotFoundException if the ID has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, not as a checked exception, so callers
    // are not forced to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
