/*
 * Protocol error for a message tag with an invalid wire type; its message text is fixed whatever
 * description is passed in.
 */
package app.core;

import java.net.ProtocolException;

public final class InvalidWireTypeException extends ProtocolException {

  public InvalidWireTypeException(String description) {
    super("Protocol message tag had invalid wire type.");
  }

}
