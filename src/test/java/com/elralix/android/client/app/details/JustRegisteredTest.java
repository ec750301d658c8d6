/*
 * Checks the card shown for a tracker that has just been registered. open registers a tracker of a
 * given model, reads its new id from the answer, opens its details through DetailsTest.openDetails
 * and requires JustRegisteredCard to be the first card. For an app model the retry button leads to
 * the invite-resend screen; for a hardware model it leads to a confirmation dialog and a toast.
 * Cancel finishes the screen with result code 222 once the tracker is gone. Navigation and waiting
 * come from DetailsTest's static helpers.
 */
package com.elralix.android.client.app.details;

import static com.elralix.android.client.app.details.DetailsTest.cards;
import static com.elralix.android.client.app.details.DetailsTest.openDetails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.ui.other.NewDetailsActivity;
import com.elralix.android.client.app.ui.register.InviteResendActivity;
import com.elralix.xgps.client.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The card of a tracker just registered at the stand-in: resend the invite, retry, cancel. */
@RunWith(RobolectricTestRunner.class)
public class JustRegisteredTest {

    @Rule
    public AppRun run = new AppRun();

    private String hash;

    @Test
    public void inviteResendForAnAppTracker() throws Exception {
        // This model's retry leads to a separate screen for resending the invite, not to a dialog.
        NewDetailsActivity details = open("mobile_unknown_xgps");
        details.findViewById(R.id.retryActivationButton).performClick();
        InviteResendActivity resend = run.next(details, InviteResendActivity.class);
        // An always-true condition just idles once, letting the new screen set itself up.
        DetailsTest.settle(run, () -> true);
        ((EditText) resend.findViewById(R.id.trackerRegisterAppEmail)).setText("new@example.com");
        resend.findViewById(R.id.trackerRegisterAppButton).performClick();
        DetailsTest.settle(run, resend::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(resend).getResultCode());
        // The resend is counted at the same server endpoint that the hardware retry uses.
        assertEquals(1, run.server.calls("tracker/register_retry"));
    }

    @Test
    public void retryForAHardwareTracker() throws Exception {
        NewDetailsActivity details = open("fmb920");
        details.findViewById(R.id.retryActivationButton).performClick();
        // Idling lets the confirmation dialog show before its button is pressed.
        run.idle();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        String done = details.getString(R.string.tracker_register_retry_success);
        DetailsTest.settle(run, () -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, run.server.calls("tracker/register_retry"));
    }

    @Test
    public void cancelRemovesTheTracker() throws Exception {
        NewDetailsActivity details = open("fmb920");
        details.findViewById(R.id.cancelActivationButton).performClick();
        run.idle();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        DetailsTest.settle(run, details::isFinishing);
        // After a cancel the details screen finishes with result code 222.
        assertEquals(222, shadowOf(details).getResultCode());
        // The tracker's label no longer appears in the server's list.
        assertFalse(run.post("tracker/list", "hash", hash).contains("\"New one\""));
    }

    /** Registers a tracker of the model at the stand-in, then opens its details from the map. */
    private NewDetailsActivity open(String model) throws Exception {
        // A fresh process has no "retried lately" mark; Analytics keeps it for the JVM.
        java.lang.reflect.Field times = app.core.Analytics.class.getDeclaredField("times");
        times.setAccessible(true);
        ((java.util.Map<?, ?>) times.get(null)).clear();
        hash = run.login();
        String body = run.post("tracker/register", "hash", hash, "pluginId", "44", "model", model,
                "label", "New one", "phone", "+447700900123");
        // The lazy (?s).*? prefix stops at the first "id": in the answer, so a body with "id":7,
        // gives 7.
        int id = Integer.parseInt(body.replaceAll("(?s).*?\"id\":(\\d+).*", "$1"));
        NewDetailsActivity details = openDetails(run, id);
        assertEquals("JustRegisteredCard", cards(details).get(0));
        View root = details.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        // Uses the same tall window as DetailsTest.layOut, so the card's buttons have views.
        root.layout(0, 0, 480, 8000);
        // A device has been up long past the buttons' 500 ms double-tap guard
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // isShown also requires every ancestor to be visible and the view to be attached.
        assertTrue(details.findViewById(R.id.retryActivationButton).isShown());
        return details;
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
