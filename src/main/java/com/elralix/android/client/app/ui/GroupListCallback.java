/*
 * Handles the group list reply by storing the groups behind a leading default group and then
 * reporting progress to the activity's load completion check.
 */
package com.elralix.android.client.app.ui;

import app.core.BaseActivity;
import kotlin.collections.CollectionsKt;
import app.core.Logger;
import app.core.NetworkErrorActivity;

import com.elralix.android.client.app.api.AppType;
import com.elralix.android.client.app.api.group.GroupListResponse;
import com.elralix.android.client.app.entity.tracker.Group;
import com.elralix.xgps.client.app.R;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class GroupListCallback extends NetworkErrorActivity {
   final BaseTrackerListActivity activity;

   public GroupListCallback(BaseActivity context, BaseTrackerListActivity activity) {
      super(context);
      this.activity = activity;
   }

   @Override
   protected void onSuccess(Object o) {
      GroupListResponse response = (GroupListResponse)o;
      Logger.d("Groups info: " + response.list);
      String label;
      List groups = response.list;
      // A null list is treated as empty, so the default group is still added.
      List source = groups != null ? groups : CollectionsKt.emptyList();
      LinkedList groupList = new LinkedList((Collection)source);
      if (this.activity.getPreferenceStorage().sessionManager.getAppType() == AppType.FSM) {
         label = this.activity.getString(R.string.empty_department_label);
      } else {
         label = this.activity.getString(R.string.main_group_label);
      }

      // The default group takes id 0 and the first position. Its label depends on the app type:
      // FSM uses the empty department label and other types use the main group label.
      groupList.addFirst(new Group(0, label, -14178335));
      this.activity.getAppData().setGroups(groupList);
      this.activity.onLoadComplete();
   }
}
