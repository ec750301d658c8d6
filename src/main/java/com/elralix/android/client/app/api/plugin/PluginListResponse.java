/*
 * Reply to the plugin list, typed so its entries deserialize as PluginData items.
 */
package com.elralix.android.client.app.api.plugin;

import com.elralix.android.client.app.api.response.EntityListResponse;
import com.elralix.android.client.app.entity.PluginData;

public class PluginListResponse
    extends EntityListResponse<PluginData> {
}
