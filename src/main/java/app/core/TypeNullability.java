/*
 * Three nullability modes: forced flexibility, nullable and not-null.
 */
package app.core;

public enum TypeNullability {
    FORCE_FLEXIBILITY,
    NULLABLE,
    NOT_NULL
}
