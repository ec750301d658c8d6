/*
 * Holds the captcha/create reply; id is nullable, so callers must handle it missing.
 */
package com.elralix.android.client.app.api.captcha

data class CaptchaCreateResponse(
        val id: String?)
