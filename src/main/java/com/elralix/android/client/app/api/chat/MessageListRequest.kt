package com.elralix.android.client.app.api.chat

import com.elralix.android.client.app.api.AuthorizedRequest
import org.joda.time.DateTime

/**
 * The newest messages of a device's chat, up to limit, older than to when it is set.
 */
class MessageListRequest(val trackerId: Int, val limit: Int, hash: String?, val to: DateTime?) :
    AuthorizedRequest<MessageListResponse>("tracker/chat/list", MessageListResponse::class.java, hash)
