/*
 * Describes a field element: whether it is required or repeated, and its type.
 */
package app.core;

public interface FieldInfo extends ElementInfo {
   boolean isRequired();

   boolean isRepeated();

   TypeInfo getType();
}
