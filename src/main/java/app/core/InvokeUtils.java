/*
 * Property-delegate helpers that read a lazy reflection value, either plain or soft-referenced,
 * after Kotlin null checks on the holder and the property.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;
import kotlin.reflect.jvm.internal.ReflectProperties;

public abstract class InvokeUtils {

    /**
     * The value comes from invoke alone; thisRef does not affect it.
     */
    public static final Object invokeFirst(ReflectProperties.LazyVal av, Object thisRef, KProperty p) {
        Intrinsics.checkNotNullParameter(av, "<this>");
        Intrinsics.checkNotNullParameter(p, "p");

        return av.invoke();
    }

    public static final Object invokeSecond(ReflectProperties.LazySoftVal vv, Object thisRef, KProperty p) {
        Intrinsics.checkNotNullParameter(vv, "<this>");
        Intrinsics.checkNotNullParameter(p, "p");

        return vv.invoke();
    }
}
