/*
 * Generic reply whose whole payload is one field, value, of type T.
 */
package com.elralix.android.client.app.api.response;

public class ValueResponse<T> {

  public T value;

  @Override
  public String toString() {
    return "ValueResponse{" +
           "value=" + value +
           '}';
  }

}
