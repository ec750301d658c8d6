/*
 * Reply to the tag list, typed so its entries deserialize as TagEntity items.
 */
package com.elralix.android.client.app.api.tag;

import com.elralix.android.client.app.api.response.EntityListResponse;
import com.elralix.android.client.app.entity.TagEntity;

public class TagListResponse
      extends EntityListResponse<TagEntity> {
}
