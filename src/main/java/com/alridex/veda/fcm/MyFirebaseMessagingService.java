/*
 * Receives Firebase Cloud Messaging events: each new registration token is sent to the app server,
 * and each data message is parsed into a title, body, type and notification id. When MyApplication
 * reports a visible activity, the parsed fields go out as a local broadcast with action "1000" and
 * nothing else happens. Otherwise a system notification is posted that reopens SplashScreen with
 * the type and id, and counters in the default SharedPreferences are raised. The instance fields
 * carry one message's values from parsing to delivery, which is why onMessageReceived resets them
 * first. A "ji" code of "0" or "1" also sends a seen report while the message is still being
 * parsed.
 */
package com.alridex.veda.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alridex.asia_pacific_school.R;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.activities.SplashScreen;
import com.alridex.veda.helper.AppController;
import com.alridex.veda.helper.MyApplication;
import com.alridex.veda.json.NotificationSeenMessage;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {
    /**
     * Reset for each message, so a key missing from a message never shows the previous message's
     * value.
     */
    private String title = "";
    private String details = "";
    private String type = "";
    private String notificationId = "default";
    /**
     * Log tag for the debug output of every data key and value.
     */
    private String TAG = "FCM";

    /**
     * Each refreshed token is forwarded to the server right away; the result is not checked here,
     * so only Volley's retry policy covers a failed upload.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        title = details = type = "";
        notificationId = "default";
        /*-------------------- Display notification ----------------*/
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Utilities.showDebug(TAG, "key->" + key);
                Utilities.showDebug(TAG, "value->" + value);
                // Keys other than these four are ignored. Each key sets its own field, so the
                // map's iteration order does not matter. Mapping "ji" can start a network call as
                // a side effect.
                switch (key) {
                    case "title":
                        title = value;
                        break;

                    case "message":
                        details = value;
                        break;

                    case "ji":
                        type = determinePushNotificationSource(value);
                        break;

                    case "notification_id":
                        notificationId = value;
                }
            }
        }
        // Only receivers registered with LocalBroadcastManager for action "1000" see this; no
        // notification is posted and no counter changes.
        if (MyApplication.isActivityVisible()) {
            Intent pushNotification = new Intent("1000");
            pushNotification.putExtra("title", title);
            pushNotification.putExtra("message", details);
            pushNotification.putExtra("type", type);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        } else {
            // The cast keeps only the low 32 bits of the clock and may be negative. It is the
            // notification's id and the request code of its tap.
            sendNotification((int) System.currentTimeMillis(), title, details, type, notificationId);
            // Only the type "notification" marks an unread item; it comes from codes "0", "1" and
            // any unknown code. A message without "ji" keeps type "" and is skipped. The unread
            // flag is keyed per stored user name, but the count key is shared by all users.
            if(type.equalsIgnoreCase("notification")){
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("unreadNotification"+sharedPreferences.getString("userName",""), true);
                editor.putInt("unreadNotificationCount", sharedPreferences.getInt("unreadNotificationCount", 0)+1);
                editor.apply();
            }

            // The badge rises once for every message that arrives while no activity is visible.
            // Reading it back right after apply() works because apply() updates the in-memory
            // preferences at once.
            if (ShortcutBadger.isBadgeCounterSupported(getApplicationContext())) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("badge_count", (sharedPreferences.getInt("badge_count", 0) + 1));
                editor.apply();
                ShortcutBadger.applyCount(getApplicationContext(), sharedPreferences.getInt("badge_count", 0));
            }
        }
    }

    /**
     * Builds one notification whose tap opens SplashScreen carrying the push marker, the type and
     * the server id; the id parameter is used both as the system notification id and as the
     * PendingIntent request code.
     */
    private void sendNotification(int id, String noti_title, String noti_body, String type, String notificationId) {

        Intent intent = new Intent(this, SplashScreen.class);
        intent.putExtra("pushNotification", "pushNotification");
        intent.putExtra("notificationType", type);
        intent.putExtra("notificationId", notificationId);

        // The notification's id as request code gives each notification its own PendingIntent,
        // so tapping an older notification still delivers its own type and id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Notification channels exist only from Android O; creating a channel that already exists
        // does no harm, so it is created on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "veda_notification";
            CharSequence CHANNEL_NAME = "veda";
            int IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME,
                    IMPORTANCE);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_push_asia_pacific_school)
                    .setContentTitle(noti_title)
                    .setContentText(noti_body)
                    .setAutoCancel(false)
                    .setSound(sound)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(id, notification.build());
        } else {
            // Before Android O the channel id passed to the builder is ignored, and no channel is
            // created.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "veda_notification")
                    .setSmallIcon(R.mipmap.ic_push_asia_pacific_school)
                    .setContentTitle(noti_title)
                    .setContentText(noti_body)
                    .setAutoCancel(false)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(sound)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(id, notification.build());
        }
    }

    /**
     * Maps the server's "ji" code to the type string used in the broadcast and in the notification
     * intent, for example "2" gives "homework". Any code not listed falls back to "notification".
     */
    private String determinePushNotificationSource(String jiCode) {
        switch (jiCode) {

            case "0":
            // These two codes also report the message as seen before returning.
            case "1":
                // send seen message
                sendSeenMessage();
                return "notification";

            case "2":
                return "homework";

            case "3":
                return "events";

            case "4":
                return "suggestion";

            case "5":
                return "appreciation";

            case "6":
                return "online_class";

            case "7":
                return "assignment";

            case "8":
                return "reading_material";

            case "9":
                return "records";

            case "10":
                return "day_report";

            default:
                return "notification";
        }
    }

    /**
     * Sends the seen report only when a connection exists and the "loggedIn" flag for the stored
     * user name is set. A missing app_user_id or publicKey is passed on as an empty string.
     */
    private void sendSeenMessage() {
        Utilities utilities = new Utilities(AppController.getInstance().getApplicationContext());
        if (utilities.hasInternetConnection()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext());
            if (sharedPreferences.getBoolean("loggedIn"+sharedPreferences.getString("userName",""), false)) {
                String app_user_id = sharedPreferences.getString("app_user_id", "");
                String publicKey = sharedPreferences.getString("publicKey", "");
                NotificationSeenMessage notificationSeenMessage = new NotificationSeenMessage();
                notificationSeenMessage.sendNotificationSeenMsg(app_user_id, publicKey);
            }
        }
    }

    /**
     * Registers the token through a GET whose last path segment is the raw token. Both the success
     * and error callbacks are empty, so the outcome is neither stored nor shown.
     */
    public void sendRegistrationToServer(String reg_id){
        String url = AppConstants.baseUrl + "school/json/getAndroidRegId/" + AppConstants.appId + "/" + reg_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // 6000 ms initial timeout and 2 retries, so up to three attempts, with the timeout growing
        // by the default backoff multiplier on each retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Goes onto the shared AppController queue and runs asynchronously, so the token callback
        // returns at once.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

}
