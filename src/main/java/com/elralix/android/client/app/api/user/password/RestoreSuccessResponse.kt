/*
 * Empty type named as the expected reply of the password restore request.
 */
package com.elralix.android.client.app.api.user.password

class RestoreSuccessResponse
