package app.core;

import java.util.concurrent.CancellationException;

/**
 * A ParentScope that also reports its CancellationException.
 */
public interface CancellableTask extends ParentScope {
    CancellationException getCancellationException();
}
