/*
 * Holds an immutable set of API options: a nullability config, a source, and two flags for
 * register and strict. A shared default instance is built once in the static initializer. Callers
 * get it from the static getDefault or from Companion.getDefault, and both return that same
 * object.
 */
package app.core;

public final class ApiOptions {
    public static final Companion Companion;
    private static final ApiOptions DEFAULT;
    private final TypeNullability config;
    private final ApiSource source;
    private final boolean register;
    private final boolean strict;

    public ApiOptions(TypeNullability config, ApiSource source, boolean register, boolean strict) {
        this.config = config;
        this.source = source;
        this.register = register;
        this.strict = strict;
    }

    // Default-arguments constructor: bit 8 of the mask makes strict default to false
    public /* synthetic */ ApiOptions(TypeNullability config, ApiSource source, boolean register, boolean strict, int mask, DefaultConstructorMarker marker) {
        this(config, source, register, (mask & 8) != 0 ? false : strict);
    }

    public final boolean getRegister() {
        return this.register;
    }

    public final ApiSource getSource() {
        return this.source;
    }

    public final TypeNullability getConfig() {
        return this.config;
    }

    public final boolean getStrict() {
        return this.strict;
    }

    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final ApiOptions getDefault() {
            return ApiOptions.getDefault();
        }
    }

    static {
        Companion companion = new Companion(null);
        Companion = companion;
        // Mask 8 selects the default for strict, so it becomes false. Config and source stay null
        // and register is false. Every getDefault call returns this one instance.
        DEFAULT = new ApiOptions(null, null, false, false, 8, null);
    }

    public static final ApiOptions getDefault() {
        return DEFAULT;
    }
}
