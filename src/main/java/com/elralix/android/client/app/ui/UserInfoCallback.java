/*
 * Applies the user info reply to the store, the preferences and the session, then reports load
 * progress and updates account-wide settings. The store fields and the account time zone are
 * written before onLoadComplete. The dealer id, label flag, feature set and settings are written
 * after it, so code run synchronously from onLoadComplete still sees their old values.
 */
package com.elralix.android.client.app.ui;

import app.core.BaseActivity;
import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import app.core.Logger;
import app.core.NetworkErrorActivity;
import app.core.SessionHelper;

import com.elralix.android.client.app.api.user.GetInfoResponse;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class UserInfoCallback extends NetworkErrorActivity {
   final BaseTrackerListActivity activity;

   public UserInfoCallback(BaseActivity context, BaseTrackerListActivity activity) {
      super(context);
      this.activity = activity;
   }

   @Override
   protected void onSuccess(Object o) {
      GetInfoResponse response = (GetInfoResponse)o;
      Logger.d("User info: " + response);
      this.activity.getAppData().setUserInfo(response.getUserInfo());
      // The login is saved only when demo is exactly FALSE; a null demo flag skips saving.
      if (Objects.equals(response.getUserInfo().demo, Boolean.FALSE)) {
         this.activity.getPreferenceStorage().setUserLogin(response.getUserInfo().login);
      }

      Number userId = response.getUserInfo().id;
      int id = userId.intValue();
      SessionHelper.setUserId(id);
      this.activity.getAppData().setPaasSettings(response.getPaasSettings());
      this.activity.getAppData().setMasterUser(response.getMaster());
      this.activity.getAppData().setPrivileges(response.getPrivileges());
      // getUserTimeZone uses this saved time zone until the store is ready.
      this.activity.getPreferenceStorage().setAccountTimeZone(response.getUserInfo().timeZone);
      response.getPremiumGis();
      this.activity.onLoadComplete();
      Integer paasIdValue = response.getPaasId();
      int paasId;
      // A missing paas id is stored as 0.
      if (paasIdValue != null) {
         paasId = paasIdValue.intValue();
      } else {
         paasId = 0;
      }

      this.activity.getPreferenceStorage().sessionManager.setDealerId(paasId);
      boolean hasElralixLabelFeature = response.hasElralixLabelFeature();
      this.activity.getPreferenceStorage().sessionManager.setElralixLabel(hasElralixLabelFeature);
      List<String> features = response.getFeatures();
      Set featureSet;
      // Null features become an empty set, so the comparison with the stored set works in either
      // case.
      if (features == null || (featureSet = CollectionsKt.toSet((Iterable)features)) == null) {
         featureSet = SetsKt.emptySet();
      }

      // A changed feature set is saved and the activity is recreated; an equal set, in any order,
      // changes nothing. The settings below are still applied in this call after recreate is
      // requested.
      if (!Objects.equals(this.activity.getPreferenceStorage().sessionManager.getPaasFeatures(), featureSet)) {
         this.activity.getPreferenceStorage().sessionManager.setPaasFeatures(featureSet);
         this.activity.recreate();
      }

      // Settings are applied only when the reply contains them.
      if (response.getPaasSettings() != null) {
         this.activity.getPreferenceStorage().sessionManager.applySettings(response.getPaasSettings());
      }

   }
}
