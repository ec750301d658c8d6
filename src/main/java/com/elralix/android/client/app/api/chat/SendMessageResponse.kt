package com.elralix.android.client.app.api.chat

/**
 * id is the new message's id.
 */
class SendMessageResponse(var id: Long? = null)
