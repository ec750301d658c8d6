/*
 * Singleton clock reading System.nanoTime, suited to measuring intervals rather than wall time.
 */
package app.core;

public final class NanoClock extends Clock {

    public static final NanoClock INSTANCE = new NanoClock();

    private NanoClock() {
    }

    @Override
    public long currentNanos() {
        return System.nanoTime();
    }
}
