/*
 * Response type for the form template list request: an entity list of FormTemplate items with no
 * fields of its own.
 */
package com.elralix.android.client.app.api.task.form

import com.elralix.android.client.app.api.response.EntityListResponse
import com.elralix.android.client.app.entity.task.form.FormTemplate

class FormTemplateListResponse: EntityListResponse<FormTemplate>()
