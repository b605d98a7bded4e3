/*
 * Posts a notification with a random sentence pair from the bundled database each time a broadcast
 * reaches it. onReceive picks a random table name from the sections column of the notifications
 * index table, then a random row, and builds a notification whose title is the Chinese text and
 * whose body is the Arabic text. Tapping it opens OOpenActivity in notifications mode with both
 * strings as extras. Nothing is posted while the database does not exist.
 */
package com.elviren.learnchinese;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Random;

public class ReceiverNotification extends BroadcastReceiver {

    /**
     * Index table whose "sections" column lists the table names that notifications draw from.
     */
    private static final String SQLITE_ARCHIVES_NOTIFICATIONS = "All_Tables_Notifications";

    @Override
    public void onReceive(Context mContext, Intent intent) {

        Random	mRandom	= new Random();
        ZipDataBaseHelper dataBase = new ZipDataBaseHelper(mContext);
        ZipBaseClass base = new ZipBaseClass(mContext);
        //----------------------------------------------------------------------------------------------
        String Table, ChineseSentence, ArabSentence;
        //----------------------------------------------------------------------------------------------
        if (dataBase.isDatabaseExists()) {
            // The sections list must be non-empty, because Random.nextInt needs a positive bound;
            // the same holds for the row list below.
            ArrayList<String> notificationsTables = dataBase.getData(SQLITE_ARCHIVES_NOTIFICATIONS, "sections");
            //------------------------------------------------------------------------------------------
            Table = notificationsTables.get(mRandom.nextInt(notificationsTables.size()));
            //------------------------------------------------------------------------------------------
            ArrayList<String> NotificationsSectionChinese, NotificationsSectionArab;
            // Mode 2 reads column "tr" and other modes read "sm", as OOpenActivity does. The
            // Arabic list is indexed with the same row number, so both columns need the same
            // length.
            if (base.getMode() == 2) NotificationsSectionChinese = dataBase.getData(Table, "tr");
            else NotificationsSectionChinese = dataBase.getData(Table, "sm");
            NotificationsSectionArab = dataBase.getData(Table, "ar");
            //------------------------------------------------------------------------------------------
            int chineseSentenceNum = mRandom.nextInt(NotificationsSectionChinese.size());
            //------------------------------------------------------------------------------------------
            ChineseSentence = NotificationsSectionChinese.get(chineseSentenceNum);
            ArabSentence = NotificationsSectionArab.get(chineseSentenceNum);
            //------------------------------------------------------------------------------------------
            SharedPreferences notifications_settings = mContext.getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
            // Sound and vibration are requested only when Notifications_Sound is on.
            boolean notificationsSoundOn = notifications_settings.getBoolean("Notifications_Sound", false);
            //------------------------------------------------------------------------------------------
            Intent openIntent = new Intent(mContext, OOpenActivity.class);
            openIntent.putExtra(OOpenActivity.SENTENCES_MODE, OOpenActivity.NOTIFICATIONS_MODE);
            openIntent.putExtra(OOpenActivity.CHINESE_SENTENCE, ChineseSentence);
            openIntent.putExtra(OOpenActivity.ARAB_SENTENCE, ArabSentence);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so tapping a posted notification opens the most recent sentence pair.
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //------------------------------------------------------------------------------------------
            Bitmap bitmapLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.application_notifications_large);
            //------------------------------------------------------------------------------------------
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, mContext.getResources().getString(R.string.app_name));
            mBuilder.setContentTitle(ChineseSentence);
            mBuilder.setContentText(ArabSentence);
            mBuilder.setSmallIcon(R.drawable.application_notification_small);
            mBuilder.setLargeIcon(bitmapLargeIcon);
            mBuilder.setNumber(1);
            mBuilder.setContentIntent(pi);
            // Tapping the notification removes it.
            mBuilder.setAutoCancel(true);
            //------------------------------------------------------------------------------------------
            if (notificationsSoundOn) mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            //------------------------------------------------------------------------------------------
            final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created before notifying, since from Android 8.0 a notification
            // posted to a channel that does not exist is not shown.
            initChannels(mContext, mNotificationManager);
            //------------------------------------------------------------------------------------------
            int  mNotificationID = 2;
            // Fixed ID 2, apart from the messaging service's ID 1, so each new sentence replaces
            // the previous one instead of stacking.
            mNotificationManager.cancel(mNotificationID);
            mNotificationManager.notify(mNotificationID, mBuilder.build());
        }
    }

    /**
     * Channel ID and name are both the app_name string, matching the channel ID given to the
     * builder in onReceive; creating it again on later broadcasts keeps the existing channel.
     */
    private void initChannels(Context context, NotificationManager mNotificationManager) {
        // Notification channels exist only from API 26, so earlier versions return without
        // creating one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        //------------------------------------------------------------------------------------------
        NotificationChannel channel = new NotificationChannel(
                context.getResources().getString(R.string.app_name),
                context.getResources().getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        //------------------------------------------------------------------------------------------
        channel.setDescription(context.getResources().getString(R.string.fire_channel_description));
        //------------------------------------------------------------------------------------------
        mNotificationManager.createNotificationChannel(channel);
    }
}
