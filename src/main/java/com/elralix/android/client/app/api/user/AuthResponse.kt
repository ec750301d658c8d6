/*
 * Result of user/auth. The JSON key factor_type maps to factorType, and hash is mutable after
 * creation.
 */
package com.elralix.android.client.app.api.user

import app.core.AuthType
import app.core.FactorType
import com.fasterxml.jackson.annotation.JsonProperty

data class AuthResponse(
        var hash: String,
        val type: AuthType? = null,
        @JsonProperty("factor_type")
        val factorType: FactorType? = null
)
