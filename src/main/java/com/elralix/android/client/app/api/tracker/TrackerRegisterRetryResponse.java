/*
 * Empty result type: no fields of the retry response are mapped.
 */
package com.elralix.android.client.app.api.tracker;

public class TrackerRegisterRetryResponse {
}
