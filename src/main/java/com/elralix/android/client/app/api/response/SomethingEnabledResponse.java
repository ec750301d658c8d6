/*
 * Reply carrying one enabled flag, which stays false if not set.
 */
package com.elralix.android.client.app.api.response;

public class SomethingEnabledResponse {

  public boolean enabled;

}
