/*
 * Quick registration reply: a distinct type that adds nothing to TrackerRegisterResponse.
 */
package com.elralix.android.client.app.api.tracker.tracker_register;

public class TrackerRegisterQuickResponse extends TrackerRegisterResponse {}
