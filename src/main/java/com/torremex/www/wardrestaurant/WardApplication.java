package com.torremex.www.wardrestaurant;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Starts OneSignal, whose player id Master reads. A tapped push opens Master with the extras its
 * gcmIntentHandler reads, taken from the push's additional data: "GCM" (RateUs, Rewards,
 * Notification or Order), "GCMID" (the branch or order id), "GCMBody" (the rating text), "Title"
 * and "Body" (the message dialog; the push's own title and body when the data has none).
 * ViewPump needs no init here: ViewPumpContextWrapper.wrap builds its default instance.
 */
public class WardApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                        OSNotificationPayload payload = result.notification.payload;
                        Intent intent = new Intent(getApplicationContext(), Master.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        JSONObject data = payload.additionalData;
                        if (data != null) {
                            for (String key : new String[]{"GCM", "GCMID", "GCMBody", "Title", "Body"}) {
                                if (data.has(key))
                                    intent.putExtra(key, data.optString(key));
                            }
                        }
                        if (!intent.hasExtra("Title") && payload.title != null)
                            intent.putExtra("Title", payload.title);
                        if (!intent.hasExtra("Body") && payload.body != null)
                            intent.putExtra("Body", payload.body);
                        startActivity(intent);
                    }
                })
                .init();
    }
}
