/*
 * Used by loadTrackerList to refresh the tracker list and to tell the activity when the currently
 * selected tracker is now blocked.
 */
package com.elralix.android.client.app.ui;

import app.core.BaseActivity;
import app.core.Logger;
import app.core.NetworkErrorActivity;
import app.core.TrackerStore;

import com.elralix.android.client.app.api.tracker.TrackerListResponse;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;

public final class SelectedTrackerCallback extends NetworkErrorActivity {
   final BaseTrackerListActivity activity;

   public SelectedTrackerCallback(BaseActivity context, BaseTrackerListActivity activity) {
      super(context);
      this.activity = activity;
   }

   @Override
   protected void onSuccess(Object o) {
      TrackerListResponse response = (TrackerListResponse)o;
      Logger.d("Contacts info: " + response);
      this.activity.getAppData().setTrackers(response.getList());
      // Nothing more happens without a selected tracker id, or when that id is not in the new
      // list. This callback never calls onLoadComplete, so no state load or preference pass
      // follows from it.
      if(this.activity.getAppData().getSelectedTrackerId() != null) {
      	TrackerStore appData = this.activity.getAppData();
	    Number selectedTrackerId = this.activity.getAppData().getSelectedTrackerId();
	    TrackerInfo info = appData.findTracker(selectedTrackerId.intValue());
	    if (info != null && info.source.blocked) {
	       this.activity.onSelectedTrackerBlocked();
	    }
	  }
   }
}
