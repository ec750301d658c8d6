/*
 * Immobilizer read result, whose fields all come from SomethingEnabledResponse.
 */
package com.elralix.android.client.app.api.tracker.engine_immobilizer;

import com.elralix.android.client.app.api.response.SomethingEnabledResponse;

public class ImmobilizerReadResponse extends SomethingEnabledResponse {}
