/*
 * Diagnostics reply that adds a string-to-string states map to the inherited sensor inputs and
 * times.
 */
package com.elralix.android.client.app.api.tracker;

import java.util.Map;

public class GetObd2CanResponse extends SensorValueResponse {

  public Map<String, String> states;

  @Override
  public String toString() {
    return "GetObd2CanResponse{" +
           "states=" + states +
           '}' + super.toString();
  }
}
