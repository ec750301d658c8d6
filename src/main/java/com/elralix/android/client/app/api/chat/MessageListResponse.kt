package com.elralix.android.client.app.api.chat

import com.elralix.android.client.app.api.response.EntityListResponse
import com.elralix.android.client.app.entity.ChatMessage

/**
 * The messages, newest first.
 */
class MessageListResponse : EntityListResponse<ChatMessage>()
