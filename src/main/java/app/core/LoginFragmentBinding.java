/*
 * Holds the views of the login screen's layout, which bind finds once from the inflated root so
 * callers reach them through fields. The two included layouts, the login form and the progress
 * overlay, are wrapped in their own bindings. The QR code and settings buttons are kept as they
 * are.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elralix.xgps.client.app.R;

/**
 * Views of the login screen (LoginFragment).
 */
public final class LoginFragmentBinding implements LayoutBinding {

  /**
   * Typed as FrameLayout because bind casts the root to it; a root of another type fails that cast
   * with ClassCastException.
   */
  private final FrameLayout rootView;

  public final IncludeLoginFormBinding loginForm;

  public final IncludeProgressBinding progressLayout;

  public final Button qrCodeButton;

  public final Button settingsButton;

  private LoginFragmentBinding(FrameLayout rootView, IncludeLoginFormBinding loginForm,
      IncludeProgressBinding progressLayout, Button qrCodeButton, Button settingsButton) {
    this.rootView = rootView;
    this.loginForm = loginForm;
    this.progressLayout = progressLayout;
    this.qrCodeButton = qrCodeButton;
    this.settingsButton = settingsButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static LoginFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.loginForm;
      View loginForm = ChildViews.find(rootView, id);
      if (loginForm == null) {
        break missingId;
      }
      // The view found under the include's ID is passed to that layout's own binding, which is
      // stored in place of the bare view.
      IncludeLoginFormBinding binding_loginForm = IncludeLoginFormBinding.bind(loginForm);

      id = R.id.progressLayout;
      View progressLayout = ChildViews.find(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      IncludeProgressBinding binding_progressLayout = IncludeProgressBinding.bind(progressLayout);

      id = R.id.qrCodeButton;
      // A view with this ID but of another type fails the cast with ClassCastException instead of
      // producing the missing-view message.
      Button qrCodeButton = (Button) ChildViews.find(rootView, id);
      if (qrCodeButton == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      Button settingsButton = (Button) ChildViews.find(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      // Reached only when all four lookups have found a view.
      return new LoginFragmentBinding((FrameLayout) rootView, binding_loginForm,
          binding_progressLayout, qrCodeButton, settingsButton);
    }
    // getResourceName produces a readable name for the message, but it throws if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, makes a layout without one of these views fail as
    // soon as it is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
