/*
 * Abstract API callback that shows network failures as error dialogs on the activity it was
 * constructed with.
 */
package app.core;

import com.elralix.xgps.client.app.R;

import java.io.IOException;

public abstract class NetworkErrorActivity extends ApiCallback<Object> {

    private final BaseActivity activity;

    protected NetworkErrorActivity(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onNetworkUnavailable() {
        activity.showErrorDialog(R.string.network_not_available);
    }

    /**
     * Only an IOException maps to the server-unavailable dialog; any other exception goes to the
     * handling inherited from ApiCallback.
     */
    @Override
    protected void onUnknownException(Exception e) {
        if (e instanceof IOException)
            activity.showErrorDialog(R.string.server_not_available);
        else
            super.onUnknownException(e);
    }
}
