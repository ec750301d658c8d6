/*
 * Stores the tracker model list in the activity's store and then calls onLoadComplete, which
 * continues only once the store reports ready.
 */
package com.elralix.android.client.app.ui;

import app.core.BaseActivity;
import app.core.Logger;
import app.core.NetworkErrorActivity;

import com.elralix.android.client.app.api.tracker.ListModelsResponse;

public final class ModelListCallback extends NetworkErrorActivity {
   final BaseTrackerListActivity activity;

   public ModelListCallback(BaseActivity context, BaseTrackerListActivity activity) {
      super(context);
      this.activity = activity;
   }

   @Override
   protected void onSuccess(Object o) {
      ListModelsResponse response = (ListModelsResponse)o;
      Logger.d("Models info: " + response.list);
      // The list is saved as received, without a null check.
      this.activity.getAppData().setModels(response.list);
      this.activity.onLoadComplete();
   }
}
