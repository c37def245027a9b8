/*
 * Handles incoming push data maps. It first reports delivery to the server, then decides how to
 * surface each message. Types above 100 go through routeNotification, which may bring the main
 * activity to the front. Other types are handed to the listener when the app is resumed, or else
 * shown as a system notification. A static map links each type to its notification channel, and a
 * fallback channel covers unknown types.
 */
package app.notify;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.obnerel.jobs.MainActivity;
import com.obnerel.jobs.RxJobsApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NotificationHelper {

    /**
     * Gets the raw data map in place of a notification when the app is in the foreground.
     */
    public MessageListener listener;

    /**
     * Each construction puts the same five entries into the static map, so it always holds types
     * 1, 2, 3, 101 and 102.
     */
    public NotificationHelper(MessageListener listener) {
        this.listener = listener;
        channels.put(1, new ChannelInfo("AlarmTestSignal", "Alarm Test Signal", "Alarm test signal"));
        channels.put(2, new ChannelInfo(CHANNEL_NEW_APPOINTMENT, "New Appointments Available", "New appointments have been allocated"));
        channels.put(3, new ChannelInfo(CHANNEL_APPOINTMENT_CHANGED, "Appointment Data Change", "Appointment data has changed"));
        channels.put(101, new ChannelInfo(CHANNEL_RESPONSE_DESPATCH, "Response Despatch Request", "Response despatch request"));
        channels.put(102, new ChannelInfo(CHANNEL_DISCREET, "Discreet Despatch Message", "Messages while on response despatch"));
    }

    /**
     * ChannelInfo is an inner, non-static class, so each instance is tied to a NotificationHelper.
     */
    public class ChannelInfo {
        public String id;
        public String name;
        public String description;

        public ChannelInfo(String id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The application label is cast to String and used as the tag when a notification is posted.
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public final static String CHANNEL_NEW_APPOINTMENT = "NewAppointmentsAvailable";
    public final static String CHANNEL_RESPONSE_DESPATCH = "ResponseDespatch";
    public final static String CHANNEL_APPOINTMENT_CHANGED = "AppointmentChanged";
    public final static String CHANNEL_DISCREET = "DiscreetDespatchMessage";

    /**
     * Copies the data into a bundle, builds an open intent and a separate dismiss intent, and
     * chooses a channel by type. It then posts the notification under the app-name tag, with the
     * numeric id taken from the id string.
     */
    public final void showNotification(Context context, Map<String, String> data, String id, int type) {
        String title = data.get("title");
        String body = data.get("body");
        String soundName = data.get("sound");
        Bundle dataBundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dataBundle.putString(entry.getKey(), entry.getValue());
        }
        // The flag is added after the copy loop, so it overrides any fromNotificationTray key in
        // the data.
        dataBundle.putString("fromNotificationTray", "true");
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("NOTIFICATION", dataBundle);
        // A random request code gives each notification its own PendingIntent. With
        // FLAG_UPDATE_CURRENT, a shared code on matching intents would overwrite the extras of an
        // earlier notification.
        int requestID = new Random().nextInt();

        Intent deleteIntent = new Intent(intent); // MUST BE A COPY
        // Only the copy gets DISMISSED, so tapping the notification opens the activity without it,
        // while swiping the notification away sends it.
        deleteIntent.putExtra("DISMISSED", true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A different request code keeps the delete intent from replacing the open intent.
        int deleteRequestID = requestID + 1;
        // From Android 12, a PendingIntent must declare whether it is mutable. Here it is
        // immutable, and older versions get only FLAG_UPDATE_CURRENT.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingOpenIntent = PendingIntent.getActivity(context, requestID, intent,
                flags);
        PendingIntent deletePendingIntent = PendingIntent.getActivity(context, deleteRequestID, deleteIntent,
                flags);
        // A type with no entry, such as 7, falls back to the ALL_MESSAGES channel.
        ChannelInfo channel = channels.get(type);
        if (channel == null) {
            channel = new ChannelInfo("ALL_MESSAGES", "All Messages", "All incoming notifications");
        }
        Uri soundUri = getSoundUri(context, soundName);
        // The channel is created on every show. Once a channel exists, Android keeps its original
        // sound, so soundUri only matters the first time a channel id is used.
        createChannel(context, channel.getId(), channel.getName(), channel.getDescription(), soundUri);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channel.getId())
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(pendingOpenIntent)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setNumber(1)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setDeleteIntent(deletePendingIntent)
                        .setSound(soundUri)
                        .setAutoCancel(true);
        // A notification with the same tag and id replaces an earlier one. An id that is not an
        // integer makes parseInt throw NumberFormatException.
        notificationManager.notify(getAppName(context), Integer.parseInt(id), mBuilder.build());
    }

    public final Uri getSoundUri(Context context, String soundName) {
        if (soundName.equals("none")) {
            return null;
        } else if (soundName.equals("default")) {
            return Settings.System.DEFAULT_NOTIFICATION_URI;
        } else {
            soundName = soundName.replace(".mp3", "").replace(".wav", "");
            return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
        }
    }

    /**
     * The listener gets the data only when the app is resumed and a listener is set. Otherwise the
     * message becomes a system notification.
     */
    public final void dispatch(Context context, String id, int type, Map<String, String> data) {

        if (RxJobsApplication.isAppResumed() && listener != null) {
            listener.onMessage(data);
        } else {
            showNotification(context, data, id, type);
        }
    }

    /**
     * Delivery is reported before any routing, together with the keyguard state and the
     * device-lock state read here.
     */
    public void onMessageReceived(Context context, Map<String, String> data) {
        String id = data.get("id");
        int type = Integer.parseInt(data.get("type"));

        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        boolean isPhoneLocked = myKM.isKeyguardLocked();
        boolean isDeviceLocked = myKM.isDeviceLocked();
        reportDelivered(id, isPhoneLocked, isDeviceLocked);
        // Types above 100, currently 101 and 102, take the despatch path. Types up to 100 go to
        // dispatch.
        if (type > 100) {
            routeNotification(context, id, type, isDeviceLocked, data);
        } else {
            dispatch(context, id, type, data);
        }


    }

    /**
     * The steps are checked in order. If the main activity is not alive, the message is dropped.
     * On a locked device, a notification is shown. If the app is resumed, the listener gets the
     * data. Otherwise MainActivity is started with the data and a wakeup flag.
     */
    public final void routeNotification(Context context, String id, int type, boolean isDeviceLocked, Map<String, String> data) {


        if (!RxJobsApplication.isMainActivityAlive()) return;

        if(isDeviceLocked) {
            showNotification(context, data, id, type);
            return;
        }


        if (RxJobsApplication.isAppResumed()) {
            listener.onMessage(data);
        } else {
            Bundle dataBundle = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                dataBundle.putString(entry.getKey(), entry.getValue());
            }

            Intent openIntent = new Intent(context.getApplicationContext(), MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openIntent.putExtra("NOTIFICATION", dataBundle);
            openIntent.putExtra("wakeup", true);
            context.startActivity(openIntent);
        }
    }

    /**
     * The delivery URL carries the id and four booleans as path segments. For example, id "42"
     * gives .../PushNotification/delivered/42/true/false/true/false for alive, resumed,
     * keyguard-locked and device-locked.
     */
    public final void reportDelivered(String messageId, boolean isPhoneLocked, boolean isDeviceLocked) {
        String url = RxJobsApplication.apiBaseUrl + "PushNotification/delivered/"
                + messageId
                + "/"
                + RxJobsApplication.isMainActivityAlive()
                + "/"
                + RxJobsApplication.isAppResumed()
                + "/"
                + isPhoneLocked
                + "/"
                + isDeviceLocked;
        // The request runs on a new thread because Android forbids network calls on the main
        // thread.
        Thread thread = new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // getResponseCode sends the request and waits for its status. The body and the
                    // code are both ignored.
                    connection.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    connection.disconnect();
                }
            }
        };
        thread.start();
    }

    public void createChannel(Context context, String channelId, String channelName, String channelDescription, Uri soundUri) {

        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this
        // step and use the builder's sound and priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * The map is static, so every NotificationHelper instance shares it.
     */
    public static final HashMap<Integer, ChannelInfo> channels = new HashMap<>();
}
