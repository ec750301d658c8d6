package app.core;

/**
 * Returns its argument unchanged. The single shared INSTANCE is used everywhere.
 */
final class IdentityFunction extends LambdaBase implements NameFilter {

    public static final IdentityFunction INSTANCE = new IdentityFunction();

    IdentityFunction() {
        super(1);
    }

    @Override public final Object invoke(Object obj) {
        return obj;
    }
}
