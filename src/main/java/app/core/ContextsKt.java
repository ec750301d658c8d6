/*
 * Builds and combines coroutine contexts and finds the coroutine that owns a frame.
 * combineContexts and newScopeContext both test each context with containsFlag, which folds
 * FlagSelector over its elements. When neither context passes that test, mergeContexts just
 * plus-combines them; otherwise it refolds them. updateThreadContext relies on findOwner to step
 * through Copyable frames until it reaches the owning ThreadContextCoroutine.
 */
package app.core;

public abstract class ContextsKt {

    /**
     * Merged result: the UndispatchedContext key, then every element of coroutineContext, then
     * plusContext, which is also refolded onto the key when it passes containsFlag.
     */
    private static final CoroutineContext mergeContexts(CoroutineContext coroutineContext, CoroutineContext plusContext, boolean include_Continuation_context) {
        boolean includeInMap = containsFlag(coroutineContext);
        boolean includePlusElements = containsFlag(plusContext);
        if (!includeInMap && !includePlusElements) {
            return coroutineContext.plus(plusContext);
        }
        // A mutable holder, so plusContext can be replaced by its refolded form before the final
        // plus.
        ContextRef plusContext2 = new ContextRef();
        plusContext2.value = plusContext;
        UndispatchedContext key = UndispatchedContext.INSTANCE;
        final class AddElement extends LambdaBase implements Function2 {
            AddElement() {
                super(2);
            }

            @Override
            public Object invoke(Object p1, Object p2) {
                return add((CoroutineContext) p1, (CoroutineContext.Element) p2);
            }

            public final CoroutineContext add(CoroutineContext curContext, CoroutineContext.Element next) {
                return curContext.plus(next);
            }
        }

        // The fold starts from UndispatchedContext.INSTANCE and adds each element in turn, so the
        // key is always part of the result.
        CoroutineContext fold = (CoroutineContext) coroutineContext.fold(key, new AddElement());

        if (includePlusElements) {
            plusContext2.value = ((CoroutineContext) plusContext2.value).fold(key, PlusElement.INSTANCE);
        }

        return fold.plus((CoroutineContext) plusContext2.value);
    }

    public static final String toDebugString(CoroutineContext coroutineContext) {
        return null;
    }

    private static final boolean containsFlag(CoroutineContext coroutineContext) {
        return (Boolean) coroutineContext.fold(Boolean.FALSE, FlagSelector.INSTANCE);
    }

    public static final CoroutineContext combineContexts(CoroutineContext coroutineContext, CoroutineContext coroutineContext2) {
        // Skips the merge when the second context fails containsFlag; otherwise it calls
        // mergeContexts with the same two contexts.
        return !containsFlag(coroutineContext2) ? coroutineContext.plus(coroutineContext2) : mergeContexts(coroutineContext, coroutineContext2, false);
    }

    public static final CoroutineContext newScopeContext(Handled coroutineScope, CoroutineContext coroutineContext) {
        CoroutineContext coroutineContext2 = mergeContexts(coroutineScope.getHandle(), coroutineContext, true);
        // Keeps the merged context as it is when it is exactly the default dispatcher or already
        // has a ContinuationInterceptor; otherwise it appends Dispatchers.getDefault().
        return (coroutineContext2 == Dispatchers.getDefault() || coroutineContext2.get(ContinuationInterceptor.Key) != null) ? coroutineContext2 : coroutineContext2.plus(Dispatchers.getDefault());
    }

    // Walks up the caller frames until a ThreadContextCoroutine is found; stops at a RootStackFrame.
    public static final ThreadContextCoroutine findOwner(Copyable copyable) {
        // The starting value itself is only tested as a RootStackFrame, never as a
        // ThreadContextCoroutine, because copy() runs before the loop condition.
        Copyable cont = copyable;
        do {
            if (cont instanceof RootStackFrame) {
                return null;
            }
            cont = cont.copy();
            if (cont == null) {
                return null;
            }
        } while (!(cont instanceof ThreadContextCoroutine));
        return (ThreadContextCoroutine) cont;
    }

    public static final ThreadContextCoroutine updateThreadContext(CoroutineContinuation frame, CoroutineContext context, Object countOrElement) {
        if (!(frame instanceof Copyable)) {
            return null;
        }
        // Without a ThreadContextMarker entry, no frame walk happens and null is returned.
        if (context.get(ThreadContextMarker.INSTANCE) == null) {
            return null;
        }
        // The owner found, or null, is what gets returned, after receiving the new context and
        // countOrElement.
        ThreadContextCoroutine oldValue = findOwner(((Copyable) frame));
        if (oldValue != null) {
            oldValue.updateThreadContext(context, countOrElement);
        }
        return oldValue;
    }
}
