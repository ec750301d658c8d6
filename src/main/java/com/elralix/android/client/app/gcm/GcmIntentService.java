/*
 * Receives Firebase Cloud Messaging data messages and turns them into local notifications, but
 * only while a session hash is stored. onMessageReceived reads the "type" entry and parses the
 * JSON payload with JsonHelper.messageMapper. History events go to showHistoryNotification, and
 * chat messages trigger a local broadcast and then showChatNotification. Each notification asks a
 * get*ChannelId method for its channel, which first makes sure the app's three channels exist.
 * Vibration and sound follow the user's choices in PreferenceStorage, and onNewToken stores each
 * new push token in the same shared preferences.
 */
package com.elralix.android.client.app.gcm;


import app.core.JsonHelper;
import app.core.Logger;
import app.core.StringHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elralix.android.client.app.entity.ChatMessage;
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry;
import com.elralix.android.client.app.storage.PreferenceStorage;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.android.client.app.ui.chat.ChatActivity;
import com.elralix.xgps.client.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GcmIntentService extends FirebaseMessagingService {

    private final PreferenceStorage preferenceStorage = new PreferenceStorage(this);
    private static final String[] eventTypePrefixes = {"task_", "checkpoint_", "route_"};

    /**
     * Builds, but does not register, the high-importance channel "1_EVENTS_CHANNEL" for history
     * entries that are not task events; ensureNotificationChannel registers it. Its light uses the
     * app's primary color.
     */
    private NotificationChannel createEventsChannel() {
        final String channelName = getString(R.string.channelNameEvents);

        NotificationChannel notificationChannel =
                new NotificationChannel("1_EVENTS_CHANNEL", channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(ContextCompat.getColor(this, R.color.primary_color));
        notificationChannel.setShowBadge(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        return notificationChannel;
    }

    /**
     * Same settings as the events channel except for a green light; the id "2_TASK_CHANNEL" must
     * match the one in getTasksChannelId.
     */
    private NotificationChannel createTasksChannel() {
        final String channelName = getString(R.string.channelNameTasks);

        NotificationChannel notificationChannel =
                new NotificationChannel("2_TASK_CHANNEL", channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setShowBadge(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        return notificationChannel;
    }

    /**
     * Matches with contains, not startsWith, so a prefix anywhere in the event name counts:
     * "route_finished" and "on_task_done" both go to the tasks channel, while "speed_alert" does
     * not. A null event throws, and onMessageReceived catches and logs that.
     */
    private boolean isTaskEvent(TrackerHistoryEntry trackerHistoryEntry) {
        for (String prefix : eventTypePrefixes) {
            if (trackerHistoryEntry.event.contains(prefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Posts a chat notification that opens ChatActivity with the message's source id. It uses the
     * fixed notification id 2, so a newer chat message replaces the previous one instead of
     * stacking.
     */
    private void showChatNotification(ChatMessage msg) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(this, ChatActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("source_id", msg.getSourceId());

        // Request code 0 plus FLAG_CANCEL_CURRENT drops any earlier pending intent for
        // ChatActivity, so a tap always carries the latest source_id. FLAG_IMMUTABLE stops the
        // receiving side from altering the intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(
                        this, getChatChannelId()
                )
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_stat_logo)
                        .setContentTitle(getString(R.string.new_message))
                        .setStyle(
                                new NotificationCompat.BigTextStyle().bigText(msg.getText())
                        )
                        .setTicker(getString(R.string.new_message) + ": " + msg.getText())
                        .setWhen(msg.getSubmitTime().getMillis())
                        .setLights(Color.BLUE, 100, 4000)
                        .setColor(
                                ContextCompat.getColor(
                                        getApplicationContext(),
                                        R.color.primary_color
                                )
                        )
                        .setContentText(msg.getText())
                        .setContentIntent(resultPendingIntent)
                        .setPriority(1)
                        .setVisibility(1);

        applyVibration(mBuilder);
        applySound(mBuilder);

        mNotificationManager.notify(
                2 /* ID of notification */,
                mBuilder.build()
        );
    }

    /**
     * Posts a history notification that opens MapActivity. The raw JSON received, not a
     * re-serialised copy, goes into the "history_entry" extra, and the fixed id 1 means each new
     * history event replaces the previous one on screen.
     */
    private void showHistoryNotification(TrackerHistoryEntry trackerHistoryEntry, String trackerHistoryEntryJson, String channelId) {
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("history_entry", trackerHistoryEntryJson);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT reuses any pending intent for MapActivity with request code 0 and
        // replaces its extras, so a tap carries the newest history_entry JSON.
        PendingIntent mClick = PendingIntent.getActivity(
                this, 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(
                        this, channelId
                )
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_stat_logo)
                        .setContentTitle(getString(R.string.history_notification_header))
                        .setStyle(
                                new NotificationCompat.BigTextStyle().bigText(trackerHistoryEntry.message)
                        )
                        .setTicker(getString(R.string.history_notification_header))
                        .setWhen(trackerHistoryEntry.time.getMillis())
                        .setLights(Color.BLUE, 100, 4000)
                        .setColor(
                                ContextCompat.getColor(
                                        getApplicationContext(),
                                        R.color.primary_color
                                )
                        )
                        .setContentText(trackerHistoryEntry.message)
                        .setContentIntent(mClick)
                        .setPriority(1);

        applyVibration(mBuilder);
        applySound(mBuilder);

        mNotificationManager.notify(
                1 /* ID of notification */,
                mBuilder.build()
        );
    }

    /**
     * Registers channels only when the requested id is missing, and then registers all three at
     * once. The first call of any get*ChannelId therefore sets up every channel, and later calls
     * return right after the lookup.
     */
    private void ensureNotificationChannel(String channelId) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager.getNotificationChannel(channelId) != null) return;

        List<NotificationChannel> channels = new ArrayList<>();
        channels.add(createTasksChannel());
        channels.add(createChatChannel());
        channels.add(createEventsChannel());
        mNotificationManager.createNotificationChannels(channels);
    }

    /**
     * Uses the stored ringtone URI string, which has a default when never set; a blank stored
     * value leaves the builder without a sound.
     */
    private void applySound(NotificationCompat.Builder mBuilder) {
        String soundUri = preferenceStorage.getNotificationRingtone();
        if (!StringHelper.isBlank(soundUri)) {
            mBuilder.setSound(Uri.parse(soundUri));
        }
    }

    private void applyVibration(NotificationCompat.Builder mBuilder) {
        if (preferenceStorage.isVibrateEnabled()) {
            // default vibration
            mBuilder.setDefaults(2);
        } else {
            // A pattern that holds only a zero delay has no vibrating phase, so the builder is
            // told not to vibrate instead of being left to the defaults.
            mBuilder.setVibrate(new long[]{0L});
        }
    }

    /**
     * Chat channel with a yellow light. Its id must equal the string in getChatChannelId, or
     * ensureNotificationChannel would find no channel and re-register on every chat message.
     */
    private NotificationChannel createChatChannel() {
        final String channelName = getString(R.string.channelNameChat);

        NotificationChannel notificationChannel =
                new NotificationChannel("3_CHAT_CHANNEL", channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.YELLOW);
        notificationChannel.setShowBadge(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        return notificationChannel;
    }

    /**
     * Each get*ChannelId method makes sure the channel exists before its id reaches a
     * NotificationCompat.Builder, because a notification posted to an unregistered channel is not
     * shown on Android 8 and later.
     */
    protected String getChatChannelId() {
        String NOTIFICATION_CHANNEL_ID = "3_CHAT_CHANNEL";
        ensureNotificationChannel(NOTIFICATION_CHANNEL_ID);

        return NOTIFICATION_CHANNEL_ID;
    }

    protected String getEventsChannelId() {
        String NOTIFICATION_CHANNEL_ID = "1_EVENTS_CHANNEL";
        ensureNotificationChannel(NOTIFICATION_CHANNEL_ID);

        return NOTIFICATION_CHANNEL_ID;
    }

    protected String getTasksChannelId() {
        String NOTIFICATION_CHANNEL_ID = "2_TASK_CHANNEL";
        ensureNotificationChannel(NOTIFICATION_CHANNEL_ID);

        return NOTIFICATION_CHANNEL_ID;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // With no stored session hash, every push is dropped, so nothing is shown once the hash
        // has been cleared.
        if (StringHelper.isBlank(preferenceStorage.getSessionHash())) return;

        Map<String, String> data = remoteMessage.getData();
        // Dispatches on the "type" data entry; any other type, or a missing one, is ignored
        // without logging.
        String type = data.get("type");
        if ("history_event".equals(type)) {
            try {
                String trackerHistoryEntryJson = data.get("history_entry");
                // The JSON is parsed here and also kept as text for the map intent. A missing or
                // malformed entry throws and is logged below, so no notification appears.
                TrackerHistoryEntry trackerHistoryEntry = JsonHelper.messageMapper.readValue(trackerHistoryEntryJson, TrackerHistoryEntry.class);
                showHistoryNotification(trackerHistoryEntry, trackerHistoryEntryJson, isTaskEvent(trackerHistoryEntry) ? getTasksChannelId() : getEventsChannelId());
                Logger.debug("GCM message type:" + type + " received: " + trackerHistoryEntry);
            } catch (Exception e) {
                Logger.error(e);
            }
        } else if ("chat_msg_from_device".equals(type)) {
            try {
                String chatMessageJson = data.get("chat_message");
                ChatMessage message = JsonHelper.messageMapper.readValue(chatMessageJson, ChatMessage.class);

                // The broadcast carries no extras and is sent before the notification, so
                // in-process receivers for RECEIVED_MESSAGE_INTENT hear of the message even if
                // building the notification then fails.
                Intent broadcastIntent = new Intent("RECEIVED_MESSAGE_INTENT");
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                showChatNotification(message);
                Logger.debug("GCM message type:" + type + " received: " + chatMessageJson);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        // Stores the token under "gcmRegistrationId" in the default shared preferences. apply
        // writes it in the background, and each new token overwrites the last one.
        SharedPreferences prefs = preferenceStorage.getPreferences();
        prefs.edit()
                .putString("gcmRegistrationId", refreshedToken)
                .apply();
    }

}
