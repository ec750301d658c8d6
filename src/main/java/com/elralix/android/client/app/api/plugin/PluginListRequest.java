/*
 * Request for plugin/list that gives the parent constructor only the path and response type, with
 * no key.
 */
package com.elralix.android.client.app.api.plugin;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class PluginListRequest extends AuthorizedRequest<PluginListResponse> {

  public PluginListRequest() {
    super("plugin/list", PluginListResponse.class);
  }

}
