/*
 * Stores the tariff list requested for trackers and then calls onLoadComplete, which proceeds only
 * once the store is ready.
 */
package com.elralix.android.client.app.ui;

import app.core.BaseActivity;
import app.core.Logger;
import app.core.NetworkErrorActivity;

import com.elralix.android.client.app.api.tariff.TariffListResponse;

public final class TariffListCallback extends NetworkErrorActivity {
   final BaseTrackerListActivity activity;

   public TariffListCallback(BaseActivity context, BaseTrackerListActivity activity) {
      super(context);
      this.activity = activity;
   }

   @Override
   protected void onSuccess(Object o) {
      TariffListResponse response = (TariffListResponse)o;
      Logger.d("Tariffs info: " + response.list);
      // The list is saved as received, without a null check.
      this.activity.getAppData().setTariffs(response.list);
      this.activity.onLoadComplete();
   }
}
