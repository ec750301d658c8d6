package app.core;

import android.app.Activity;
import android.widget.Toast;

import com.elralix.android.client.app.api.ApiError;
import com.elralix.xgps.client.app.R;

/**
 * Receives the result of one request on the main thread: onRequestFinish first, then onSuccess
 * with the response or one of the error hooks.
 */
public class ApiCallback<T> {

    protected final Activity ctx;

    public ApiCallback(Activity ctx) {
        this.ctx = ctx;
    }

    protected void onSuccess(T response) {
        handleResponse(response);
    }

    protected void handleResponse(T response) {
    }

    /**
     * @return true when the error is handled; false sends it on to onRequestFailure.
     */
    protected boolean handleError(ApiError error) {
        return false;
    }

    protected void onRequestFailure() {
        showToast(R.string.server_not_available);
    }

    /**
     * An error that no handleError took: the session is unknown to the server (code 217). The
     * session ends and the app goes back to its start, where the user logs in again.
     */
    protected void onSessionNotFound() {
        if (ctx instanceof BaseActivity) {
            if (!ctx.isFinishing()) ((BaseActivity) ctx).restartToLaunch();
        } else {
            onRequestFailure();
        }
    }

    protected void onNetworkUnavailable() {
        showToast(R.string.network_not_available);
    }

    protected void onUnknownException(Exception e) {
        Logger.error(e);
        onRequestFailure();
    }

    protected void onRequestFinish() {
    }

    /**
     * Called by subscribe when no request of the subscribed type is pending.
     */
    public void onRequestNotFound() {
    }

    /**
     * Called by subscribe when this callback has taken over a pending request.
     */
    public void onRequestAggregated() {
    }

    /**
     * @return true where the request's errors show no toast.
     */
    protected boolean isToastBlocked() {
        return false;
    }

    protected void showToast(int messageId) {
        if (ctx != null) {
            showSuppressableToast(ctx.getString(messageId));
        }
    }

    /**
     * Shows the message unless this request's toasts are blocked.
     */
    protected void showSuppressableToast(String message) {
        if (ctx != null && !isToastBlocked()) {
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        }
    }
}
