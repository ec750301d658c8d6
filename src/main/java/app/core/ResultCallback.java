package app.core;

/**
 * Interface, that can be used for operation result awaiting
 */
public interface ResultCallback {

    /**
     * Called with the operation result.
     * @param result data item containing information on operation result.
     */
    void onResult(ResultData result);

}
