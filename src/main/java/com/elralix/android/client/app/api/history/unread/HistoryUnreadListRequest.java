/*
 * Authorized request for history/unread/list whose final fields always send a limit of 100, the
 * type tracker and add_tracker_files set to true.
 */
package com.elralix.android.client.app.api.history.unread;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class HistoryUnreadListRequest extends AuthorizedRequest<HistoryUnreadListResponse> {

   public final int limit = 100;
   public final String type = "tracker";
   public final Boolean add_tracker_files = true;

   public HistoryUnreadListRequest(String key) {
      super("history/unread/list", HistoryUnreadListResponse.class, key);
   }

}
