/*
 * Binds the register presenter's views from a layout source. inject looks up each required view by
 * id, casts it where needed and stores it in the target's fields, then attaches a click listener
 * to the contact-pick button. reset clears the stored field references. The tracker injector calls
 * both methods before handling its own views.
 */
package com.elralix.android.client.app.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class AbstractAppRegisterPresenter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.elralix.android.client.app.register.AbstractAppRegisterPresenter target, Object source) {
    target.progressBar = finder.findRequiredView(source, R.id.pluginsLoadingSpinner, "field 'progressBar'");
    target.trackerRegisterAppButton = (Button) finder.findRequiredView(source, R.id.trackerRegisterAppButton, "field 'trackerRegisterAppButton'");
    target.trackerRegisterAppPhone = (EditText) finder.findRequiredView(source, R.id.trackerRegisterAppPhone, "field 'trackerRegisterAppPhone'");
    target.trackerRegisterAppEmail = (EditText) finder.findRequiredView(source, R.id.trackerRegisterAppEmail, "field 'trackerRegisterAppEmail'");
    // The pick-contact button is only given a listener and is not stored, so reset has nothing to
    // clear for it.
    View view = finder.findRequiredView(source, R.id.pickContactButton, "method 'pickContact'");
    view.setOnClickListener(
      new PickContactListener(target)
    );
  }

  /**
   * Clears only the four stored fields; the listener on the pick-contact button stays attached to
   * its view.
   */
  public static void reset(com.elralix.android.client.app.register.AbstractAppRegisterPresenter target) {
    target.progressBar = null;
    target.trackerRegisterAppButton = null;
    target.trackerRegisterAppPhone = null;
    target.trackerRegisterAppEmail = null;
  }
}
