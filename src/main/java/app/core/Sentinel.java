package app.core;

/**
 * A stateless singleton with a private constructor; its single INSTANCE can only be told apart by
 * identity.
 */
public final class Sentinel {
    public static final Sentinel INSTANCE = new Sentinel();

    private Sentinel() {
    }
}
