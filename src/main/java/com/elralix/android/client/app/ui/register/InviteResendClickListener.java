package com.elralix.android.client.app.ui.register;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click on the invite resend button: sends the invite again through the presenter.
 */
final class InviteResendClickListener extends DebouncingOnClickListener {
  private final InviteResendPresenter target;

  InviteResendClickListener(InviteResendPresenter target) {
    this.target = target;
  }

  @Override
  public void doClick(View view) {
    target.inviteResend();
  }
}
