/*
 * Turns each incoming push message into a local notification and logs token refreshes.
 * onMessageReceived copies the title and body of the message's notification payload into a
 * notification on the fire_channel_id channel that opens BMainActivity when tapped. The channel is
 * created on demand before posting, and a fixed ID makes every new message replace the previous
 * one.
 */
package com.elviren.learnchinese;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class ServiceFirebaseMessaging extends FirebaseMessagingService {
    private static final String FIRE_MESSAGING_TAG = "FIRE_MESSAGING_TAG";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Only messages with a notification payload are handled; requireNonNull throws on a
        // data-only message.
        RemoteMessage.Notification mNotification = Objects.requireNonNull(remoteMessage.getNotification());

        String mTitle = mNotification.getTitle();
        String mBody = mNotification.getBody();
        //--------------------------------------------------------------------------------
        Intent bmi = new Intent(this, BMainActivity.class);
        // If BMainActivity is already in the task, the activities above it are cleared rather than
        // stacking another copy.
        bmi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT makes this PendingIntent usable only once.
        PendingIntent pi = PendingIntent.getActivity(this, 0, bmi, PendingIntent.FLAG_ONE_SHOT);
        //--------------------------------------------------------------------------------
        Bitmap bitmapLargeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.application_notifications_large);
        //--------------------------------------------------------------------------------
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.fire_channel_id));
        builder.setContentTitle(mTitle).setContentText(mBody);
        builder.setLargeIcon(bitmapLargeIcon).setSmallIcon(R.drawable.application_notification_small);
        builder.setAutoCancel(true).setContentIntent(pi).setNumber(1);
        // Sound and vibration are requested for every message, unlike the sentence notifications,
        // which check a preference first.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        //--------------------------------------------------------------------------------
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //--------------------------------------------------------------------------------
        initChannels(mNotificationManager);
        //--------------------------------------------------------------------------------
        int mNotificationID = 1;
        // ID 1 is separate from the sentence notifications' ID 2, so the two kinds never replace
        // each other.
        mNotificationManager.cancel(mNotificationID);
        mNotificationManager.notify(mNotificationID, builder.build());
    }

    @Override
    public void onNewToken(@NonNull String s) {
        // Only logs that a token arrived, never the token itself.
        super.onNewToken(s); Log.d(FIRE_MESSAGING_TAG, "New token received");
    }

    private void initChannels(NotificationManager mNotificationManager) {
        // Skips channel creation below API 26, where channels do not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        //--------------------------------------------------------------------------------
        NotificationChannel channel = new NotificationChannel(
                getString(R.string.fire_channel_id),
                getString(R.string.fire_channel_title),
                NotificationManager.IMPORTANCE_DEFAULT);
        //--------------------------------------------------------------------------------
        channel.setDescription(getString(R.string.fire_channel_description));
        //--------------------------------------------------------------------------------
        mNotificationManager.createNotificationChannel(channel);
    }
}
