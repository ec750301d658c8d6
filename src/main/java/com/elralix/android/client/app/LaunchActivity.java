package com.elralix.android.client.app;

import core.AppSettings;
import core.SessionHelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.elralix.android.client.app.activity.HintScanQrActivity;
import com.elralix.android.client.app.login.LoginActivity;

public class LaunchActivity extends Activity {

  /**
   * Set once a matching link has been handled and never reset; only the login route forwards it.
   */
  private boolean settingsChanged;

  private void handleIntent(Intent intent) {
    Uri data = intent.getData();
    if (data == null) {
      return;
    }
    // Only host get_monitor with scheme monitor is handled, and any other link changes nothing.
    // Each extra is applied only when present, so a matching link with no extras still sets the
    // flag.
    if ("get_monitor".equals(data.getHost()) && "monitor".equals(data.getScheme())) {
      AppSettings settings = new AppSettings(this);
      if (intent.getStringExtra("dealer") != null) {
        try {
          // Integer.valueOf throws on text such as "12a"; the dealer id then keeps its old value
          // while the api and domain extras are still applied.
          settings.settings.setDealerId(Integer.valueOf(intent.getStringExtra("dealer")));
        } catch (NumberFormatException e) {
          // a non-numeric dealer id is ignored
        }
      }
      if (intent.getStringExtra("api") != null) {
        settings.setApiUrl(intent.getStringExtra("api"));
      }
      if (intent.getStringExtra("domain") != null) {
        settings.settings.setDomain(intent.getStringExtra("domain"));
      }
      settingsChanged = true;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Skipped when the activity is recreated from saved state, so the launch link is not applied
    // twice.
    if (savedInstanceState == null) {
      handleIntent(getIntent());
    }

    AppSettings settings = new AppSettings(this);
    if (!SessionHelper.isEmpty(settings.getSessionId())) {
      startActivity(new Intent(this, MapActivity.class));
      finish();
    } else {
      Intent intent;
      // Start mode 0 leads to the QR hint only on API level 19 or newer; any other mode, or an
      // older device, falls back to login.
      if (settings.settings.getStartMode() == 0 && Build.VERSION.SDK_INT >= 19) {
        intent = new Intent(this, HintScanQrActivity.class);
      } else {
        intent = new Intent(this, LoginActivity.class);
        intent.putExtra("SETTINGS_CHANGED", settingsChanged);
      }
      startActivity(intent);
      finish();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Links delivered to a running instance update settings and the flag but do not repeat the
    // routing done in onCreate.
    handleIntent(intent);
    super.onNewIntent(intent);
  }
}
