/*
 * Turns each incoming push message into a Notify, has BadgeManager store its badge data through
 * Preferences, and broadcasts the resulting BadgeCount under the action "refreshBadgeCount". It
 * then posts a system notification that opens HomeActivity with the Notify attached. On Android O
 * and later a notification channel is created or updated before posting.
 */
package com.zalmenix.Sailor.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.activities.HomeActivity;
import com.zalmenix.Sailor.manager.BadgeManager;
import com.zalmenix.Sailor.model.BadgeCount;
import com.zalmenix.Sailor.model.Notify;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    Preferences pre;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Notify notify = new Notify(remoteMessage);
        // A new Preferences is built for every message; the field holds only the latest one.
        pre = new Preferences(getApplicationContext());
        BadgeCount badgeCount = BadgeManager.getInstance().storeBadgeInfo(notify, pre);

        // The broadcast names only an action and no package, so any receiver registered for
        // "refreshBadgeCount" gets the BadgeCount extra, and it goes out before the notification
        // is posted.
        Intent intent = new Intent();
        intent.setAction("refreshBadgeCount");
        intent.putExtra("BadgeCount", badgeCount);
        sendBroadcast(intent);

            sendNotification(notify);
    }

    private void sendNotification(Notify notify) {

        // Intent to HomeActivity
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // attaching data to intent
        Bundle bundle = new Bundle();
        bundle.putSerializable("notify", notify);
        intent.putExtras(bundle);

        intent.setAction("notify");
        // setFlags replaces every flag set earlier, so the intent ends up with NEW_TASK and
        // SINGLE_TOP only; SINGLE_TOP hands the intent to an existing top HomeActivity through
        // onNewIntent instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Masking with 0xfffffff keeps the low 28 bits, so the code is never negative, and it
        // differs per call so each PendingIntent keeps its own Notify extra; it wraps every
        // 268,435,456 ms, about 3.1 days.
        int unique_request_code_for_pending_intent = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                unique_request_code_for_pending_intent, intent, PendingIntent.FLAG_IMMUTABLE);

        // Values alternate wait and vibrate in milliseconds: wait 500, buzz 500, wait 500, buzz
        // 500, wait 500.
        long[] pattern = {500, 500, 500, 500, 500};
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = getApplicationContext().getString(R.string.default_notification_channel_id);

        // Seconds since the epoch, so two messages within the same second share an id and the
        // later one replaces the earlier on screen.
        int id = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Calling createNotificationChannel with an existing id updates its name and
            // description, so the channel is renamed after the title of each new message.
            NotificationChannel mChannel = new NotificationChannel(channelId, notify.getTitle(), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(notify.getBody());
            notificationManager.createNotificationChannel(mChannel);

            // On O and later the channel's IMPORTANCE_DEFAULT decides how intrusive the
            // notification is, and PRIORITY_HIGH applies only on older versions.
            notificationManager.notify(id, new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(notify.getTitle())
                    .setContentText(notify.getBody())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notify.getBody()))
                    .setAutoCancel(true)
                    .setVibrate(pattern)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .build());

        } else {

            // The builder without a channel id serves devices before O, which have no channels.
            notificationManager.notify(id, new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(notify.getTitle())
                    .setContentText(notify.getBody())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notify.getBody()))
                    .setAutoCancel(true)
                    .setVibrate(pattern)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .build());
        }
    }
}
