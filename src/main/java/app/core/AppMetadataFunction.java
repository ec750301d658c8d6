/*
 * Script function that returns the result of a Callable, converted to a script value, under a
 * fixed function name.
 */
package app.core;

import java.util.List;
import java.util.concurrent.Callable;

public final class AppMetadataFunction extends NamedFunction {
    private final Callable callable;

    public AppMetadataFunction(String name, Callable callable) {
        super("internal.appMetadata");
        this.callable = callable;
    }

    @Override
    public final ScriptValue evaluate(ExecutionScope scope, List list) {
        // Any exception from the callable or from the conversion yields ScriptValue.NONE instead
        // of propagating to the script.
        try {
            return ValueConverter.toValue(this.callable.call());
        } catch (Exception e) {
            return ScriptValue.NONE;
        }
    }
}
