package com.elralix.android.client.app.api.user

import com.elralix.android.client.app.api.ApiRequest

/**
 * Extends ApiRequest rather than AuthorizedRequest and passes no hash, so user/auth is called with
 * only login, password and dealerId.
 */
data class UserAuthRequest(
        val login: String?,
        val password: String?,
        val dealerId: Int?
) : ApiRequest<AuthResponse>("user/auth", AuthResponse::class.java) {

    /**
     * Replaces the generated data-class toString so that the password is printed as *** and never
     * appears in the text.
     */
    override fun toString(): String {
        return "UserAuthRequest{" +
                "login='" + login + '\''.toString() +
                ", password='***'" +
                ", dealerId=" + dealerId +
                '}'.toString()
    }
}
