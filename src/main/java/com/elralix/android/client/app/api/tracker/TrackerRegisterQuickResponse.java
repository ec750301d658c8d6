/*
 * Carries the same TrackerInfo result as a full registration, under its own type.
 */
package com.elralix.android.client.app.api.tracker;

public class TrackerRegisterQuickResponse extends TrackerRegisterResponse {
}
