/*
 * Fold step shared through INSTANCE for a Boolean accumulator. invoke unboxes the running value
 * and casts the element to CoroutineContext.Element, and selectFlag hands back the running value
 * without reading the element.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class FlagSelector extends Lambda implements Function2 {
    public static final FlagSelector INSTANCE = new FlagSelector();

    FlagSelector() {
        super(2);
    }

    @Override
    public Object invoke(Object sum, Object element) {
        return selectFlag(((Boolean) sum).booleanValue(), (CoroutineContext.Element) element);
    }

    public final Boolean selectFlag(boolean sum, CoroutineContext.Element element) {
        return sum;
    }
}
