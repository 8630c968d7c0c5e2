/*
 * Builds and posts notifications for pushed posts and registers the notification channel they use.
 * A lazily created singleton keeps the NotificationManager, default SharedPreferences and the
 * Context from the first getInstance call. On Android O and later, createNotificationChannels must
 * have run before showNotification, because the builder targets CH_NEWS_NOTIFS. Each notification
 * takes its ID and PendingIntent request code from the current time, so it stays separate and
 * keeps its own tap intent.
 */
package com.melromex.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.melromex.android.R;
import com.melromex.android.fcm.PostNotification;
import com.melromex.android.ui.PostNotificationActivity;

public class NotifManager {

    /**
     * The system stores the user's channel settings under this ID. Changing it registers a new
     * channel with fresh settings.
     */
    private static final String CH_NEWS_NOTIFS = "ba.app.num.android_CH_NEWS_NOTIFS";

    private static NotifManager instance;

    /**
     * The first caller's context is kept for the rest of the process; context arguments on later
     * calls are ignored.
     */
    public static NotifManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotifManager(context);
        }
        return instance;
    }

    private Context context;
    private NotificationManager notificationManager;
    private SharedPreferences prefs;

    protected NotifManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public void showNotification(PostNotification post, Bitmap bmpLarge, Bitmap photo) {
        // Tapping opens PostNotificationActivity for this post ID. The parent stack from the
        // manifest is added so that Back goes to the parent screen instead of leaving the app.
        Intent intent = PostNotificationActivity.showPushedPost(context, post.getPostId());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        // PendingIntents that differ only in their extras match each other. A time-based request
        // code keeps FLAG_UPDATE_CURRENT from overwriting the post ID held by an earlier
        // notification.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent((int)System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CH_NEWS_NOTIFS)
                .setSmallIcon(R.drawable.ic_logo_notif)
                .setContentTitle(post.getTitle())
                .setContentText(post.getSummary())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(post.getSummary()))
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // When a photo is given, BigPictureStyle replaces the BigTextStyle set above.
        if (photo != null) {
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(photo).setBigContentTitle(post.getTitle()).setSummaryText(post.getSummary()));
        }

        if (bmpLarge != null) {
            mBuilder.setLargeIcon(bmpLarge);
        }

        // Default sound, vibration and lights apply before Android O; from O on, the channel's
        // settings govern.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setContentIntent(pendingIntent);
        // The millisecond time cast to int gives each call a new ID, so earlier notifications are
        // not replaced. Two calls in the same millisecond share an ID, and the second replaces the
        // first.
        notificationManager.notify((int)System.currentTimeMillis(), mBuilder.build());
    }

    /**
     * Can be called more than once: creating a channel whose ID already exists does not reset the
     * importance the user chose.
     */
    public void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannels () {
        createChannel(CH_NEWS_NOTIFS, "Notifikacije za članke", "Notifikacije za nove članke" , NotificationManager.IMPORTANCE_HIGH);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(String id, String title, String description, int channelImportance) {
        AudioAttributes.Builder att = new AudioAttributes.Builder();
        att.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);

        NotificationChannel nc = new NotificationChannel(id, title, channelImportance);
        nc.setDescription(description);
        // Light and vibration settings are fixed once the channel exists on a device. Editing
        // these lines later does not change a channel that was already created there.
        nc.enableLights(true);
        nc.setLightColor(Color.BLUE);
        nc.enableVibration(true);

        notificationManager.createNotificationChannel(nc);
    }

}
