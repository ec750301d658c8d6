/*
 * Gives the optional tutorial link a TutorialClickListener when the view exists; reset does
 * nothing because this class injects no fields.
 */
package com.elralix.android.client.app.login;

import android.view.View;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class LoginFragmentBase$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.elralix.android.client.app.login.LoginFragmentBase target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.login_tutorial);
    if (view != null) {
      view.setOnClickListener(
        new TutorialClickListener(target)
      );
    }
  }

  public static void reset(com.elralix.android.client.app.login.LoginFragmentBase target) {
  }
}
