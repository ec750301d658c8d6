package app.core;

import app.core.Wg;
import app.core.iF;

/**
 * Probe hooks that record nothing; probeCoroutineCreated hands back the same completion it
 * receives.
 */
public abstract class CoroutineProbesKt {
    public static final Wg probeCoroutineCreated(Wg completion) {
        iF.f(completion, "completion");
        return completion;
    }

    public static final void probeCoroutineResumed(Wg frame) {
        iF.f(frame, "frame");
    }

    public static final void probeCoroutineSuspended(Wg frame) {
        iF.f(frame, "frame");
    }
}
