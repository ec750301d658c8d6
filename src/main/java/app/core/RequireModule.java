package app.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class RequireModule extends ModuleBase {
    private final ApiRegistry apis;
    final Map cache = new HashMap();

    public RequireModule(ApiRegistry apis) {
        super("require");
        this.apis = apis;
    }

    @Override
    public final Value execute(EvaluationContext evaluationContext, List args) {
        // Fails unless exactly one argument is given. The argument is evaluated and converted to a
        // string, which is used as the lookup key.
        ArgumentChecker.checkArity("require", 1, args);
        final String asString = evaluationContext.evaluate((Value) args.get(0)).asString();
        if (this.cache.containsKey(asString)) {
            // A cached module is returned at once, and its Callable is not run again.
            return (Value) this.cache.get(asString);
        }
        ApiRegistry apiRegistry = this.apis;
        Value value;
        if (apiRegistry.callables.containsKey(asString)) {
            Callable callable = (Callable) apiRegistry.callables.get(asString);
            try {
                value = (Value) callable.call();
            } catch (Exception e) {
                // If the Callable throws, the result is an IllegalStateException that includes the
                // requested name.
                throw new IllegalStateException("Failed to create API implementation: ".concat(String.valueOf(asString)));
            }
        } else {
            // An unknown name gives UNDEFINED and is not cached, so the registry is checked again
            // on every call.
            value = Value.UNDEFINED;
        }
        // Only modules are cached
        if (value instanceof ModuleBase) {
            this.cache.put(asString, (ModuleBase) value);
        }
        return value;
    }
}
