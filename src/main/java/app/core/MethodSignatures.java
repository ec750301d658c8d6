/*
 * Builds a JVM-style method signature string through reflection. The method name comes first,
 * followed by the parameter descriptors in parentheses and then the return type's descriptor.
 * ParamFormatter renders each parameter type.
 */
package app.core;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectClassUtilKt;

public abstract class MethodSignatures {
   /**
    * Returns name(params)return. Each type is rendered by ReflectClassUtilKt.getDesc, and
    * parameters are joined with no separator.
    */
   public static final String getSignature(Method method) {
      String signature = buildSignature(method);
      return signature;
   }

   private static final String buildSignature(final Method method) {
      String name = method.getName();
      Class[] parameterTypes = method.getParameterTypes();
      Intrinsics.checkNotNullExpressionValue(parameterTypes, "parameterTypes");
      // A limit of -1 means no truncation, so the "..." marker never appears; for example,
      // foo(int, String) returning void yields foo(ILjava/lang/String;)V.
      String parameters = ArraysKt.joinToString(parameterTypes, "", "(", ")", -1, "...", ParamFormatter.instance);
      Class returnType = method.getReturnType();
      Intrinsics.checkNotNullExpressionValue(returnType, "returnType");
      return name + parameters + ReflectClassUtilKt.getDesc(returnType);
   }
}
