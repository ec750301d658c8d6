/*
 * Shows the tracker registration web page in a WebView activity and passes its wizard's finish and
 * cancel events back to native code. After the page loads, an injected script binds wizard events
 * to the bridge object. Each bridge method posts its work to the activity's handler. On success it
 * logs an analytics event and opens the success screen; on cancel it closes the activity.
 */
package com.elralix.android.client.app.ui.register;

import app.core.Analytics;
import app.core.TrackerRegisterBase;

import android.webkit.JavascriptInterface;

import app.core.WebViewActivity;
import com.elralix.xgps.client.app.R;

public class TrackerRegisterWebActivity extends WebViewActivity {
    @Override
    protected Object createJsBridge() {
        return new AndroidCallback();
    }

    @Override
    protected String getStartUrl() {
        return baseUrl + "/pro/applications/registration";
    }

    // Hooks the registration wizard's events to the androidCallback interface.
    @Override
    protected String getPostLoadScript() {
        // If the bridge is not exposed under the name androidCallback, the page shows an alert
        // instead of binding. The done handler passes tracker.id as the int argument.
        return "javascript:" 
                + "Ext.onReady(function(){" +
                "\"undefined\"==typeof androidCallback?alert(\"androidCallback\"):" +
                "Ext.app.EventBus.control({regiserwizard:{" +
                "registrationdone:function(tracker){androidCallback.done(tracker.id);}," +
                "cancel:function(){androidCallback.cancel();}}},this)});";

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tracker_register_web;
    }

    private class AndroidCallback {
        @JavascriptInterface
        public void done(final int trackerId) {
            // JavascriptInterface methods run on a WebView background thread, so activity and UI
            // calls are posted to the handler.
            handler.post(new Runnable() {
                public void run() {
                    Analytics.logEvent(TrackerRegisterBase.tagFor(trackerId));
                    TrackerRegisterSuccessActivity.start(TrackerRegisterWebActivity.this, "hardware");
                }
            });
        }

        @JavascriptInterface
        public void cancel() {
            handler.post(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
    }

}
