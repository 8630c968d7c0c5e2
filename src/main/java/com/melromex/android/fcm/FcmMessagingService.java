/*
 * Receives Firebase Cloud Messaging pushes and shows post notifications. Each message's data map
 * is expected to hold a payload entry with JSON whose type field selects the handling. Only
 * post_notification is acted on: its post object is decoded into PostNotification and passed to
 * ApiWorker.showPostNotification. A new token is only logged.
 */
package com.melromex.android.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.melromex.android.App;
import com.melromex.android.logging.Logger;
import com.melromex.android.prefs.Prefs;
import com.melromex.android.service.ApiWorker;

public class FcmMessagingService extends FirebaseMessagingService {
    public static final String TAG = "FcmMessagingService";

    @Override
    public void onNewToken(String s) {
        Logger.d(TAG, "onNewToken token=" + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d(TAG, "onMessageReceived:\n" + remoteMessage.getData());

        // Handling defaults to enabled when the preference has never been set.
        if (!App.instance.prefs.getBoolean(Prefs.PUSH_NOTIF_ENABLED, true)) {
            Logger.w(TAG, "Not processing push notification, disabled");
            return;
        }

        String payload = remoteMessage.getData().get("payload");
        JsonObject json = App.instance.gson.fromJson(payload, JsonObject.class);
        // Messages of any other type are dropped without being logged.
        if (json.get("type").getAsString().equals("post_notification")) {
            ApiWorker.showPostNotification(this, App.instance.gson.fromJson(json.get("post"), PostNotification.class));
        }
    }
}
