/*
 * Empty reply type for the alarm mode set call, with no fields.
 */
package com.elralix.android.client.app.api.tracker.alarm_mode;

public class AlarmModeSetResponse {}
