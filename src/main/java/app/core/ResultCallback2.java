/*
 * Callback that receives a single ResultSource.Result through onResult.
 */
package app.core;

public interface ResultCallback2 {
    void onResult(ResultSource.Result result);
}
