/*
 * Fuel reply that adds only a labelled toString to SensorValueResponse.
 */
package com.elralix.android.client.app.api.tracker;

public class GetFuelResponse extends SensorValueResponse {

  @Override
  public String toString() {
    return "GetFuelResponse " + super.toString();
  }
}
