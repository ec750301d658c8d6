/*
 * Authorized request to the "form/template/list" endpoint, which takes only the optional hash and
 * names FormTemplateListResponse as its response type.
 */
package com.elralix.android.client.app.api.task.form

import com.elralix.android.client.app.api.AuthorizedRequest

class FormTemplateListRequest(hash: String?) :
        AuthorizedRequest<FormTemplateListResponse>("form/template/list",
                FormTemplateListResponse::class.java, hash)
