/*
 * Declares a Kotlin property that is also a two-argument function, exposing a getter step and a
 * way to combine two values.
 */
package app.core;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KProperty;

public interface Chain extends KProperty, Function2 {

    Chain.Step step();

    Object combine(Object first, Object second);
    public static interface Step extends KProperty.Getter, Function2 {
    }
}
