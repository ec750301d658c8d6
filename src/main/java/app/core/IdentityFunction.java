/*
 * One shared one-argument Kotlin function object that returns its argument unchanged; super(1)
 * records that arity.
 */
package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IdentityFunction extends Lambda implements Function1 {

    public static final IdentityFunction INSTANCE = new IdentityFunction();

    IdentityFunction() {
        super(1);
    }

    @Override public final Object invoke(Object obj) {
        return obj;
    }
}
