/*
 * Asks "employee/list" for employees, authorized by hash; EmployeeListResponse holds the answer.
 */
package com.elralix.android.client.app.api.employee

import com.elralix.android.client.app.api.AuthorizedRequest

class EmployeeListRequest(hash: String?) :
    AuthorizedRequest<EmployeeListResponse>("employee/list", EmployeeListResponse::class.java, hash)
