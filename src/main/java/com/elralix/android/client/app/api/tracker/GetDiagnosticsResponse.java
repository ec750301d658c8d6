/*
 * Diagnostics result: the inherited sensor values plus a map of named state strings.
 */
package com.elralix.android.client.app.api.tracker;

import java.util.Map;

public class GetDiagnosticsResponse extends SensorValueResponse {

  @SuppressWarnings("unused")
  public Map<String, String> states;

  @Override
  public String toString() {
    // The base's text follows the closing brace.
    return "GetDiagnosticsResponse{" +
        "states=" + states +
        '}' + super.toString();
  }
}
