/*
 * Represents a reflective generic array type that wraps one component type and exposes it through
 * GenericArrayType; its name, equality and hash are all derived from that component.
 */
package app.core;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link GenericArrayType} over a given component type.
 */
final class GenericArrayTypeImpl implements GenericArrayType ,  Type {

  /**
   * Intrinsics rejects a null element type here, so later getTypeName and hashCode calls can
   * dereference the component safely.
   */
  public GenericArrayTypeImpl(Type elementType) {
    Intrinsics.checkNotNullParameter(elementType, "elementType");
    componentType = elementType;
  }

  private final  Type componentType;

  /**
   * Equal to any GenericArrayType with an equal component, not only to this class; this stays
   * consistent with hashCode, which uses the component's hash.
   */
  public boolean equals(Object other) {
    return other instanceof GenericArrayType
            && Intrinsics.areEqual(getGenericComponentType(), ((GenericArrayType)other).getGenericComponentType());
  }

  public Type getGenericComponentType() {
    return this.componentType;
  }

  /**
   * Appends one pair of brackets, so a component named java.lang.String gives java.lang.String[].
   */
  @Override
  public String getTypeName() {
    var typeName = this.componentType.getTypeName();
    return typeName + "[]";
  }

  public int hashCode() {
    return getGenericComponentType().hashCode();
  }

  public String toString() {
    return getTypeName();
  }
}
