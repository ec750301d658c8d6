/*
 * Stores the tracker list from the initial load and calls onLoadComplete; unlike
 * SelectedTrackerCallback, it does not check the selected tracker.
 */
package com.elralix.android.client.app.ui;

import app.core.BaseActivity;
import app.core.Logger;
import app.core.NetworkErrorActivity;

import com.elralix.android.client.app.api.tracker.TrackerListResponse;

public final class TrackerListCallback extends NetworkErrorActivity {
   final BaseTrackerListActivity activity;

   public TrackerListCallback(BaseActivity context, BaseTrackerListActivity activity) {
      super(context);
      this.activity = activity;
   }

   @Override
   protected void onSuccess(Object o) {
      TrackerListResponse response = (TrackerListResponse)o;
      Logger.d("Contacts info: " + response);
      this.activity.getAppData().setTrackers(response.getList());
      // Sorting by preference happens later, in onLoadComplete or onStatesLoaded, not here.
      this.activity.onLoadComplete();
   }
}
