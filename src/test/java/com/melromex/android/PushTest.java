/*
 * Feeds FCM messages straight into FcmMessagingService, each with one payload entry holding JSON,
 * and inspects the notification shadow. A post_notification yields one notification with a title,
 * summary, channel and large icon. Its content intent opens PostNotificationActivity, which
 * finishes, starts PostActivity and leaves post 1005 in the current_post cache row. Other message
 * types post nothing. Starting the main screen uploads the instance token to the fake site along
 * with the platform and the device. deliver, POST and notifications are shared with PrefsTest.
 */
package com.melromex.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.melromex.android.db.CacheDao;
import com.melromex.android.fcm.FcmMessagingService;
import com.melromex.android.ui.MainActivity;
import com.melromex.android.ui.PostActivity;
import com.melromex.android.ui.PostNotificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: push notifications and the push token. */
public class PushTest extends AppRun {

    /**
     * A post notification payload, also delivered by PrefsTest while pushes are switched off.
     */
    static final String POST = "{\"type\":\"post_notification\",\"post\":{\"post_id\":1005,"
            + "\"title\":\"Novi članak\",\"summary\":\"Kratko o članku\","
            + "\"photo\":\"http://www.newsportal.example/wp-content/uploads/slika-1005.png\"}}";

    /**
     * setupService creates the service through its lifecycle, and the message map carries the JSON
     * under the payload key.
     */
    static void deliver(String payload) {
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("payload", payload)));
    }

    static NotificationManager notifications() {
        return (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPostNotificationOpensThePost() throws Exception {
        deliver(POST);
        // The test polls for the notification rather than checking right after deliver.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications()).size() == 1;
            }
        });
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Novi članak", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kratko o članku", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ba.app.num.android_CH_NEWS_NOTIFS", notification.getChannelId());
        assertNotNull(notification.getLargeIcon());

        // The content intent can hold several intents, and the last saved one is the screen that
        // opens.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent intent = intents[intents.length - 1];
        assertEquals(PostNotificationActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is started with that intent, and the wait ends when it finishes itself.
        final Activity activity = start(PostNotificationActivity.class, intent);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(PostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Before handing over, the post with id 1005 has been stored as JSON in the current_post
        // cache row.
        assertTrue(CacheDao.getData(App.instance.db.getReadableDatabase(), "current_post").contains("\"id\":1005"));
    }

    @Test
    public void otherTypesPostNothing() throws Exception {
        // The post field is present but the type differs. After a sleep and an idle, which let any
        // work run, no notification exists.
        deliver("{\"type\":\"news_digest\",\"post\":{\"post_id\":1005}}");
        Thread.sleep(300);
        idle();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void theTokenReachesTheSiteWithDeviceAndPlatform() {
        // Token uploads accumulate on the fake site. Counting from before start ignores earlier
        // entries, and the newest upload is the one checked.
        final int before = site.tokens.size();
        start(MainActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return site.tokens.size() > before;
            }
        });
        Map<String, String> upload = site.tokens.get(site.tokens.size() - 1);
        assertEquals("android", upload.get("platform"));
        assertTrue(upload.get("device").length() > 0);
        // The uploaded token must equal the current Firebase instance token.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), upload.get("token"));
    }
}
