/*
 * Empty reply type for retrying tracker registration, with no fields.
 */
package com.elralix.android.client.app.api.tracker.tracker_register;

public class TrackerRegisterRetryResponse {}
