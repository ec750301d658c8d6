/*
 * Attaches InviteResendPresenter's inviteResend handler to the app-register button and stores no
 * views.
 */
package com.elralix.android.client.app.ui.register;

import android.view.View;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class InviteResendPresenter$$ViewInjector {
  /**
   * Attaches inviteResend to the register button; TrackerRegisterBase.setupViews binds the base
   * views.
   */
  public static void inject(ButterKnife.Finder finder, com.elralix.android.client.app.ui.register.InviteResendPresenter target, Object source) {
    // Only the listener is set on this button; the view itself is not kept.
    View view = finder.findRequiredView(source, R.id.trackerRegisterAppButton, "method 'inviteResend'");
    view.setOnClickListener(
      new InviteResendClickListener(target)
    );
  }

  /**
   * Empty because inject stores no fields.
   */
  public static void reset(com.elralix.android.client.app.ui.register.InviteResendPresenter target) {
  }
}
