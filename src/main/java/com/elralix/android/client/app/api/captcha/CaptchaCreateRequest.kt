/*
 * Describes the captcha/create API call; its reply is read as CaptchaCreateResponse, and toString
 * adds the base request's text.
 */
package com.elralix.android.client.app.api.captcha

import com.elralix.android.client.app.api.ApiRequest

class CaptchaCreateRequest
: ApiRequest<CaptchaCreateResponse>("captcha/create", CaptchaCreateResponse::class.java) {

    @Suppress("unused")
    val dummy: String = "lala"

    override fun toString(): String = "CaptchaCreateRequest ${super.toString()}"

}
