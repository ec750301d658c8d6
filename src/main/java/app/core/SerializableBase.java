/*
 * Empty abstract base class that makes its subclasses Serializable.
 */
package app.core;

import java.io.Serializable;

public abstract class SerializableBase implements Serializable {
}
