/*
 * Annotation type with no members and no retention set, so the language default of class-file
 * retention applies.
 */
package app.core;

public @interface Flag {
}
