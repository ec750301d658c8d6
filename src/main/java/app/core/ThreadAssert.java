package app.core;

import android.os.Looper;

public abstract class ThreadAssert {

    /**
     * Asserts that the given call is on the main thread.
     *
     * @param callName The call site name to be used for the exception if thrown.
     */
    public static void assertMainThread(String callName) {
        // A thread with no looper gets null here and also fails.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WrongThreadException(String.format(
                    "%s interactions should happen on the UI thread.", callName));
        }
    }
}
