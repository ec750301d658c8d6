/*
 * Adds a public hash property to an API request, which is serialized into the request's
 * parameters.
 */
package com.elralix.android.client.app.api

open class AuthorizedRequest<T> @JvmOverloads constructor(
    handlerName: String,
    clazz: Class<T>,
    var hash: String? = null,
    appType: AppType? = null
) : ApiRequest<T>(handlerName, clazz, appType) {
    /**
     * The hash is masked in the text.
     */
    override fun toString(): String {
        return "AuthorizedRequest{" +
                "hash='<secret>'" +
                '}'.toString() + ' '.toString() + super.toString()
    }
}
