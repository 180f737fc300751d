/*
 * Handles Firebase Cloud Messaging callbacks: each data message becomes a system notification, and
 * each refreshed registration token is saved to default shared preferences under
 * "registration_id". onMessageReceived takes the heading and body from the data payload and passes
 * them to sendNotification. sendNotification builds a tap action that opens
 * AndroidXMLParsingActivity, makes sure the notification channel exists, sets the launcher badge
 * and posts the notification. Every message reuses one notification id, so only the latest message
 * stays visible.
 */
package com.sylavik.angelsalemany;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The "titol" data key becomes the notification body, while "title" supplies the heading.
        // When "title" is absent, the fixed default heading is kept.
        String titol = remoteMessage.getData().get("titol");
        // Check if data payload contains a title
        String title = "Centre Educatiu";
        if (remoteMessage.getData().containsKey("title")) {
            title = remoteMessage.getData().get("title");
        }

        sendNotification( title, titol);
    }

    /**
     * Called when Firebase hands a new token: MainActivity sends it to the server as registration_id.
     */
    @Override
    public void onNewToken(String token) {
        // commit() writes synchronously, so the token is stored before the callback returns. A
        // later token overwrites the earlier one under the same key.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("registration_id", token).commit();
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody) {
        // Adding the intent with its declared parent activities builds a back stack, so pressing
        // back from the opened list goes to its parent instead of leaving the app.
        Intent intent = new Intent(this, AndroidXMLParsingActivity.class);
        // Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Add the intent, which inflates the back stack
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent;
        // From API 31 every PendingIntent must state FLAG_MUTABLE or FLAG_IMMUTABLE, or creating
        // it throws. Older versions use FLAG_UPDATE_CURRENT. Request code 0 makes every
        // notification share one PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The same string serves as both the channel id and the channel's user-visible name.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The vibration pattern alternates wait and vibrate times: wait 1000 ms, vibrate 1000 ms,
        // pause 1000 ms. From API 26 the channel's settings take the place of the sound, vibration
        // and light set here.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000,1000,1000})
                        .setLights(Color.BLUE, 1, 1)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so calling this for
            // every message keeps a single channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
       // The badge is set to 1, not incremented, so it shows 1 however many messages have arrived.
       ShortcutBadger.applyCount(getApplicationContext(), 1);
       // The fixed id 0 makes each new message replace the previous notification instead of
       // stacking.
       notificationManager.notify(0, notificationBuilder.build());
    }
}
