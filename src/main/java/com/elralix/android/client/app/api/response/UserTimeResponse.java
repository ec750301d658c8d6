/*
 * Base reply holding the user's time as a Joda DateTime; several tracker replies extend it.
 */
package com.elralix.android.client.app.api.response;

import org.joda.time.DateTime;

public class UserTimeResponse {

  public DateTime userTime;

  @Override
  public String toString() {
    return "UserTimeResponse{" +
           "userTime=" + userTime +
           '}';
  }
}
