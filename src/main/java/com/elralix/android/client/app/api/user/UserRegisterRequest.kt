package com.elralix.android.client.app.api.user

import com.elralix.android.client.app.api.ApiRequest
import java.util.Locale

/**
 * Signs a new user up; locale travels as its language tag, timezone as a zone id.
 */
class UserRegisterRequest(
    val email: String,
    val password: String,
    val name: String,
    locale: Locale,
    val timezone: String,
    val dealerId: Int?
) : ApiRequest<UserRegisterResponse>("user/register", UserRegisterResponse::class.java) {
    val locale: String = locale.toLanguageTag()
}
