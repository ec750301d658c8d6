package app.core;

public abstract class InvokeUtils {

    public static final Object invokeFirst(LazyValue av, Object thisRef, PropertyRef p) {
        ParameterChecks.checkNotNullParameter(av, "<this>");
        ParameterChecks.checkNotNullParameter(p, "p");

        // The result comes only from invoking the holder.
        return av.invoke();
    }

    public static final Object invokeSecond(SoftLazyValue vv, Object thisRef, PropertyRef p) {
        ParameterChecks.checkNotNullParameter(vv, "<this>");
        ParameterChecks.checkNotNullParameter(p, "p");

        return vv.invoke();
    }
}
