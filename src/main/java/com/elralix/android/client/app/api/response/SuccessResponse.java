/*
 * Empty result type for requests whose reply carries no data fields.
 */
package com.elralix.android.client.app.api.response;

public final class SuccessResponse {

}
