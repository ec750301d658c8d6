/*
 * Exercises the chat screen in two ways. The first test opens tracker 1's details through
 * DetailsTest.openDetails and follows the chat menu action. It sends a blank message, which must
 * make no server call, and then a real one, which must reach the list and the server's chat and
 * clear the input. The second test starts ChatActivity directly for source 101 and feeds a
 * chat_msg_from_device push to GcmIntentService. It checks that the list grows by one and that the
 * notification opens the chat for that source.
 */
package com.elralix.android.client.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.details.DetailsTest;
import com.elralix.android.client.app.gcm.GcmIntentService;
import com.elralix.android.client.app.ui.chat.ChatActivity;
import com.elralix.android.client.app.ui.other.NewDetailsActivity;
import com.elralix.xgps.client.app.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Chat with a device: from the details menu, and from a chat push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aSentMessageAppearsAndABlankOneIsNotSent() throws Exception {
        String hash = run.login();
        NewDetailsActivity details = DetailsTest.openDetails(run, 1);
        shadowOf(details).clickMenuItem(R.id.action_chat);
        ChatActivity chat = run.next(details, ChatActivity.class);
        // The list may not exist until the screen has finished setting up, so it is checked for
        // null first; the server's chat starts with two messages.
        DetailsTest.settle(run, () -> chat.findViewById(R.id.messageList) != null
                && ((RecyclerView) chat.findViewById(R.id.messageList)).getAdapter().getItemCount() == 2);
        RecyclerView list = chat.findViewById(R.id.messageList);

        EditText input = chat.findViewById(R.id.messageInput);
        input.setText("   ");
        chat.findViewById(R.id.buttonSend).performClick();
        run.idle();
        // server.calls counts requests on a path; zero shows that whitespace-only text sent
        // nothing.
        assertEquals(0, run.server.calls("tracker/chat/send"));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the button drops quick repeats
        input.setText("Where are you?");
        chat.findViewById(R.id.buttonSend).performClick();
        // Two loaded messages plus the one just sent make three rows.
        DetailsTest.settle(run, () -> list.getAdapter().getItemCount() == 3);
        // The server's own chat list, fetched with the session hash, must hold the sent text.
        assertTrue(run.post("tracker/chat/list", "hash", hash, "trackerId", "1").contains("Where are you?"));
        // A successful send leaves the input empty.
        assertEquals("", input.getText().toString());
        run.picture(chat, "chat");
    }

    @Test
    public void aChatPushAddsTheMessageAndItsNotificationOpensTheChat() throws Exception {
        String hash = run.login();
        run.start(ChatActivity.class, new Intent(run.context(), ChatActivity.class).putExtra("source_id", 101));
        // The screen is recreated once the account's features are first known, so the current one is read.
        DetailsTest.settle(run, () -> run.<ChatActivity>current().findViewById(R.id.messageList) != null
                && ((RecyclerView) run.<ChatActivity>current().findViewById(R.id.messageList)).getAdapter().getItemCount() >= 2);
        // By now the screen is the recreated one, so its list can be held for the rest of the
        // test.
        RecyclerView list = run.<ChatActivity>current().findViewById(R.id.messageList);
        // The count is at least 2; after the push it must be exactly one more.
        int before = list.getAdapter().getItemCount();

        // a new message reaches the server's chat of device 101, and the push service tells the app
        run.post("tracker/chat/send", "hash", hash, "trackerId", "1", "message", "Arrived");
        RemoteMessage push = new RemoteMessage.Builder("app@fcm").addData("type", "chat_msg_from_device")
                .addData("chat_message", "{\"id\":3,\"type\":\"INCOMING\",\"submit_time\":\"2026-01-01T10:00:00Z\",\"text\":\"Arrived\",\"source_id\":101}")
                .build();
        // The service is created by Robolectric and its handler is called directly, as the push
        // service would call it.
        Robolectric.setupService(GcmIntentService.class).onMessageReceived(push);
        DetailsTest.settle(run, () -> list.getAdapter().getItemCount() == before + 1);

        NotificationManager notifications = (NotificationManager) run.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent reads the Intent inside notification 2's PendingIntent.
        Intent opens = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opens.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(101, opens.getIntExtra("source_id", -1));
    }
}
