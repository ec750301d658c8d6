package com.elralix.android.client.app.api.user

/**
 * activated is false while the account waits for its e-mail confirmation.
 */
class UserRegisterResponse(var activated: Boolean = false)
