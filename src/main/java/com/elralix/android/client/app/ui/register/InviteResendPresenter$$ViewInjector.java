package com.elralix.android.client.app.ui.register;

import android.view.View;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class InviteResendPresenter$$ViewInjector {
  /**
   * Binds the base views first, then attaches inviteResend to the register button. The base
   * injector binds no click there.
   */
  public static void inject(ButterKnife.Finder finder, com.elralix.android.client.app.register.InviteResendPresenter target, Object source) {
    AbstractAppRegisterPresenter$$ViewInjector.inject(finder, target, source);
    View view = finder.findRequiredView(source, R.id.trackerRegisterAppButton, "method 'inviteResend'");
    view.setOnClickListener(
      new InviteResendClickListener(target)
    );
  }

  /**
   * This class has no fields of its own to clear.
   */
  public static void reset(com.elralix.android.client.app.register.InviteResendPresenter target) {
    AbstractAppRegisterPresenter$$ViewInjector.reset(target);
  }
}
