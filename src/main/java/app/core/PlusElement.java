/*
 * Fold step shared through INSTANCE that adds each element to the running context with plus.
 * ContextsKt uses it to rebuild a context on top of the UndispatchedContext key.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class PlusElement extends Lambda implements Function2 {
    public static final PlusElement INSTANCE = new PlusElement();

    PlusElement() {
        super(2);
    }

    @Override
    public Object invoke(Object part, Object obj) {
        return plusElement((CoroutineContext) part, (CoroutineContext.Element) obj);
    }

    /**
     * The element is added on the right, so a later element with the same key takes the place of
     * an earlier one in the running context.
     */
    public final CoroutineContext plusElement(CoroutineContext context, CoroutineContext.Element element) {
        return context.plus(element);
    }
}
