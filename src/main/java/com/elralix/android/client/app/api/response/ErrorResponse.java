/*
 * Holds an error reply: status binds to ApiError, and Jackson hands every other property to
 * setParameter, which stores it in a map created on first use.
 */
package com.elralix.android.client.app.api.response;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.elralix.android.client.app.api.ApiError;

import java.util.HashMap;
import java.util.Map;

public class ErrorResponse {

  public ApiError status;
  private Map<String, Object> parameters;

  /**
   * Returns null when no extra property was ever set.
   */
  public Map<String, Object> getParameters() {
    return parameters;
  }

  @JsonAnySetter
  public void setParameter(String name, Object value) {
    if (parameters == null) {
      parameters = new HashMap<String, Object>();
    }
    parameters.put(name, value);
  }

}
