/*
 * Static helpers for ValueWrapper: ensureSerializable wraps a value once, choosing by whether it
 * is Serializable, and returns already-wrapped values unchanged so repeated calls don't nest.
 */
package app.core;

import java.io.Serializable;

public abstract class Wrappers {
   public static ValueWrapper ensureSerializable(ValueWrapper wrapper) {
      if (!(wrapper instanceof PlainWrapper) && !(wrapper instanceof SerializableWrapper)) {
         return wrapper instanceof Serializable ? new SerializableWrapper(wrapper) : new PlainWrapper(wrapper);
      } else {
         return wrapper;
      }
   }

   public static ValueWrapper wrapObject(Object value) {
      return new InstanceSupplier(value);
   }
}
