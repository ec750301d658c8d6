/*
 * Names functions by descriptor. Defaults supplies shared logic that takes the resolver as an
 * explicit argument.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor;

public interface NameResolver {
    public static abstract class Defaults {
        /**
         * A built-in function gets null, and any other function gets the resolver's fallback name.
         */
        public static String resolveName(NameResolver $this, FunctionDescriptor functionDescriptor) {
            Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
            return $this.isBuiltIn(functionDescriptor) ? null : $this.fallbackName();
        }
    }

    boolean isBuiltIn(FunctionDescriptor functionDescriptor);

    String getNameFor(FunctionDescriptor functionDescriptor);

    String fallbackName();
}
