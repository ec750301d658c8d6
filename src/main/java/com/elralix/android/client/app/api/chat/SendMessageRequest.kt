/*
 * Sends message to the chat of trackerId under hash; SendMessageResponse reads the answer.
 */
package com.elralix.android.client.app.api.chat

import com.elralix.android.client.app.api.AuthorizedRequest

class SendMessageRequest(hash: String?, val trackerId: Int, val message: String) :
    AuthorizedRequest<SendMessageResponse>("tracker/chat/send", SendMessageResponse::class.java, hash)
