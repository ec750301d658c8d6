/*
 * Returns the element from the context's d() when it is an sI, otherwise the static sI.i, after
 * rejecting a null receiver.
 */
package app.core;

import app.core.Po;
import app.core.a8;
import app.core.iF;
import app.core.sI;

public abstract class ContextUtilKt {
    public static final sI getDispatcherOrDefault(Po coroutineContext) {
        iF.f(coroutineContext, "<this>");
        a8 element = coroutineContext.d();
        sI coroutineDispatcher = element instanceof sI ? (sI) element : null;
        return coroutineDispatcher == null ? sI.i : coroutineDispatcher;
    }
}
