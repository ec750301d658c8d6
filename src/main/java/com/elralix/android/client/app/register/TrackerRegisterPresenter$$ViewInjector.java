/*
 * Binds TrackerRegisterPresenter's views. inject first runs the base injector for the shared
 * spinner, phone, email and register-button fields. It then looks up the tab container, tab host,
 * description, name and IMEI fields, and attaches click listeners to the web, photo, app-register
 * and hardware-register buttons. reset clears the base fields and then this class's own fields, in
 * the same order as inject.
 */
package com.elralix.android.client.app.register;

import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class TrackerRegisterPresenter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.elralix.android.client.app.register.TrackerRegisterPresenter target, Object source) {
    // Runs first so the shared fields are set before the tracker-specific ones.
    AbstractAppRegisterPresenter$$ViewInjector.inject(finder, target, source);
    target.tabContainer = finder.findRequiredView(source, R.id.tabContainer, "field 'tabContainer'");
    target.tabHost = (TabHost) finder.findRequiredView(source, R.id.registerTabs, "field 'tabHost'");
    target.appDescription = (TextView) finder.findRequiredView(source, R.id.trackerRegisterAppDescription, "field 'appDescription'");
    target.trackerRegisterAppName = (EditText) finder.findRequiredView(source, R.id.trackerRegisterAppName, "field 'trackerRegisterAppName'");
    target.trackerRegisterHardwareName = (EditText) finder.findRequiredView(source, R.id.trackerRegisterHardwareName, "field 'trackerRegisterHardwareName'");
    target.trackerRegisterHardwareImei = (EditText) finder.findRequiredView(source, R.id.trackerRegisterHardwareImei, "field 'trackerRegisterHardwareImei'");
    // This view is both stored in a field and given a click listener, which is why the description
    // names both.
    View view = finder.findRequiredView(source, R.id.trackerRegisterWebButton, "field 'trackerRegisterWebButton' and method 'registerWeb'");
    target.trackerRegisterWebButton = view;
    view.setOnClickListener(
      new RegisterWebClickListener(target)
    );
    // The photo button is only given a listener and is not stored.
    view = finder.findRequiredView(source, R.id.photoButton, "method 'photoImei'");
    view.setOnClickListener(
      new PhotoImeiClickListener(target)
    );
    // The app-register button is already stored by the base injector; it is looked up again here
    // only to attach the registerApp listener, which replaces any earlier one.
    view = finder.findRequiredView(source, R.id.trackerRegisterAppButton, "method 'registerApp'");
    view.setOnClickListener(
      new RegisterAppClickListener(target)
    );
    // The hardware button is only wired to registerHardware and is not kept as a field.
    view = finder.findRequiredView(source, R.id.trackerRegisterHardwareButton, "method 'registerHardware'");
    view.setOnClickListener(
      new RegisterHardwareClickListener(target)
    );
  }

  /**
   * Clears the base fields first, then nulls every field that inject stored; the click listeners
   * stay on their views.
   */
  public static void reset(com.elralix.android.client.app.register.TrackerRegisterPresenter target) {
    AbstractAppRegisterPresenter$$ViewInjector.reset(target);
    target.tabContainer = null;
    target.tabHost = null;
    target.appDescription = null;
    target.trackerRegisterAppName = null;
    target.trackerRegisterHardwareName = null;
    target.trackerRegisterHardwareImei = null;
    target.trackerRegisterWebButton = null;
  }
}
