/*
 * Singleton arity-one Kotlin function that turns a Class into its JVM descriptor string;
 * MethodSignatures passes it to joinToString for each parameter type.
 */
package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectClassUtilKt;

final class ParamFormatter extends Lambda implements Function1 {
   public static final ParamFormatter instance = new ParamFormatter();

   ParamFormatter() {
      super(1);
   }

   public final CharSequence formatType(final Class it) {
      Intrinsics.checkNotNullExpressionValue(it, "it");
      return ReflectClassUtilKt.getDesc(it);
   }

   @Override
   public Object invoke(Object value) {
      // Generic entry point; the cast means a non-Class argument throws ClassCastException.
      return formatType((Class) value);
   }
}
