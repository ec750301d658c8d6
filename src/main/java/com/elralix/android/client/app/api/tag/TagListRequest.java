/*
 * Authorized request for tag/list that passes the given key on to the parent.
 */
package com.elralix.android.client.app.api.tag;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class TagListRequest extends AuthorizedRequest<TagListResponse> {

   public TagListRequest(String api_key) {
      super("tag/list", TagListResponse.class, api_key);
   }

}
