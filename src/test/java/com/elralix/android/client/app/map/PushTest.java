/*
 * Calls GcmIntentService's message and token callbacks directly on a service built by Robolectric.
 * The event test checks notification id 1's text, and that its content intent opens MapActivity
 * with the event JSON unchanged. The token test reads gcmRegistrationId back from the default
 * shared preferences.
 */
package com.elralix.android.client.app.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.gcm.GcmIntentService;
import com.elralix.android.client.app.ui.MapActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages as the push service hands them to GcmIntentService: a tracker event shows a
 * notification that opens the map with the event; a new token is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aHistoryEventPushShowsANotificationThatOpensTheMapWithTheEvent() throws Exception {
        // Logs in first, so the event push is handled with a stored session.
        run.login();
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        // The data map carries the type history_event and the same event JSON that MapScreenTest
        // opens on the map.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "history_event").addData("history_entry", MapScreenTest.EVENT).build());

        NotificationManager manager = (NotificationManager) run.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1; its text must be the event's message.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Truck 2 left zone Bank", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent's saved intent is read through its shadow, so no activity has to be
        // launched.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(MapScreenTest.EVENT, open.getStringExtra("history_entry"));
    }

    @Test
    public void aNewTokenIsKept() {
        // There is no login here: the token is expected to be stored without a session.
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        service.onNewToken("token-1");
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(run.context())
                .getString("gcmRegistrationId", null));
    }
}
