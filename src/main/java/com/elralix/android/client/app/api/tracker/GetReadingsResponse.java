/*
 * Readings reply that matches SensorValueResponse except for its toString label.
 */
package com.elralix.android.client.app.api.tracker;

public class GetReadingsResponse extends SensorValueResponse {

  @Override
  public String toString() {
    return "GetReadingsResponse " + super.toString();
  }
}
