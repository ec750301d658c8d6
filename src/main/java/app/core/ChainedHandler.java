/*
 * Declares a disposable handle that exposes its parent Job and says whether it handles a given
 * Throwable.
 */
package app.core;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;

public interface ChainedHandler extends DisposableHandle {

    boolean handles(Throwable throwable);

    Job getParent();
}
