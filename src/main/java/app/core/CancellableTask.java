package app.core;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

/**
 * A Job that also reports its CancellationException.
 */
public interface CancellableTask extends Job {
    CancellationException getCancellationException();
}
