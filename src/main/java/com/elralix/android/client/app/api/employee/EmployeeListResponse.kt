/*
 * The answer of EmployeeListRequest: an entity list whose items are Employee objects.
 */
package com.elralix.android.client.app.api.employee

import com.elralix.android.client.app.api.response.EntityListResponse
import com.elralix.android.client.app.entity.Employee

class EmployeeListResponse : EntityListResponse<Employee>()
