/*
 * Stores the user settings reply in the activity's store and calls onLoadComplete, which moves on
 * to state loading and preferences only once the store reports ready.
 */
package com.elralix.android.client.app.ui;

import app.core.BaseActivity;
import app.core.Logger;
import app.core.NetworkErrorActivity;

import com.elralix.android.client.app.api.user.settings.UserSettingsReadResponse;

public final class UserSettingsCallback extends NetworkErrorActivity {
   final BaseTrackerListActivity activity;

   public UserSettingsCallback(BaseActivity context, BaseTrackerListActivity activity) {
      super(context);
      this.activity = activity;
   }

   @Override
   protected void onSuccess(Object o) {
      UserSettingsReadResponse response = (UserSettingsReadResponse)o;
      Logger.d("User settings: " + response);
      // Settings are saved before the readiness check so that the check sees them.
      this.activity.getAppData().setUserSettings(response.getSettings());
      this.activity.onLoadComplete();
   }
}
