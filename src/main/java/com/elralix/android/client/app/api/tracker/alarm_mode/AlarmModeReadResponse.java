/*
 * Alarm mode read result, adding nothing to the fields it inherits from SomethingEnabledResponse.
 */
package com.elralix.android.client.app.api.tracker.alarm_mode;

import com.elralix.android.client.app.api.response.SomethingEnabledResponse;

public class AlarmModeReadResponse extends SomethingEnabledResponse {}
