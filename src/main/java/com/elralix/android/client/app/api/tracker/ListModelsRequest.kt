/*
 * Authorized request to "tracker/list_models" that carries no parameters beyond hash and appType,
 * both of which default to null.
 */
package com.elralix.android.client.app.api.tracker

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest

class ListModelsRequest(hash: String? = null, appType: AppType? = null) :
		AuthorizedRequest<ListModelsResponse>("tracker/list_models",
				ListModelsResponse::class.java, hash, appType) {
	/**
	 * Puts the class name in front of the base description.
	 */
	override fun toString() = "ListModelsRequest ${super.toString()}"
}
