/*
 * init must run first: it keeps the application context that every other method reads, creates the
 * notification channel on Android O and later, and takes the launch bundle from the starting
 * activity's intent. Adding a push arms an RTC_WAKEUP alarm whose PendingIntent targets the job
 * receiver on Lollipop and later, or the alarm receiver before it, and then records the due time.
 * The remove methods rebuild the same PendingIntent to cancel the alarm and drop the record, and
 * the bulk removals walk those records. Every push method swallows its failures and logs them only
 * in debug builds.
 */
package com.renrolin.pushnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.weltara.sdk.tools.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Schedules and cancels the pushes and keeps the bundle of the notification that opened the app.
 * A push is known by its name: it is the action of the push's PendingIntent, so adding a name
 * again replaces that push. Each pending push's name and due time are kept in SharedPreferences.
 */
public class PushNotification {

    static final String TAG = "PushNotification";
    private static final String PREFS_NAME = "PushNotification";

    /**
     * Created lazily by getInstance and never reset, so the context and launch bundle it holds
     * carry over from call to call.
     */
    private static PushNotification instance = null;

    /**
     * Application context taken in init, so alarms and preferences do not hold on to the activity.
     * It is null until init runs, so the push methods called before then end in their catch
     * blocks.
     */
    private Context context;
    /**
     * Extras of the notification tap that started the activity passed to the latest init; null
     * when that intent carried none.
     */
    private Bundle launchBundle;

    public static PushNotification getInstance() {
        if (instance == null)
            instance = new PushNotification();

        return instance;
    }

    public void init(Activity activity) {
        context = activity.getApplicationContext();

        // The notification only appears if a channel with this id exists (from Android O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is looked up by resource name at run time. getIdentifier gives 0 when
            // no such string exists, and getString then throws, which init does not catch.
            int channelStrId = context.getResources().getIdentifier("notification_channelid", "string", context.getPackageName());
            String channelId = context.getResources().getString(channelStrId);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Read on every init, so calling init again with an activity relaunched from a
        // notification replaces the bundle of the previous launch.
        launchBundle = activity.getIntent().getBundleExtra(NotificationClickReceiver.BUNDLE);
    }

    private SharedPreferences pendingPushes() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private PendingIntent pushIntent(String name, HashMap<String, String> params) {
        // Schedule and cancel must pick the receiver the same way, since the target class is part
        // of what makes two PendingIntents equal.
        Class<?> receiver = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? PushNotifacationJobReceiver.class : PushNotifacationAlarmReceiver.class;
        Intent intent = new Intent(context, receiver);
        intent.setAction(name);
        // Extras are left out on cancel because PendingIntent matching ignores extras, so the
        // action and the receiver class alone find the scheduled intent.
        if (params != null) {
            intent.putExtra("name", name);
            intent.putExtra("title", params.get("title"));
            intent.putExtra("body", params.get("body"));
        }
        // Request code 0 for every push leaves the action to tell pushes apart.
        // FLAG_UPDATE_CURRENT swaps in the new extras when a name is reused.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * "time" is the whole seconds from now until the push shows.
     */
    public void createPushNotifacation(HashMap<String, String> params) {
        try {
            String name = params.get("name");
            // Seconds become milliseconds in long arithmetic: "60" gives now + 60,000 ms, and
            // 3,000,000 s stays exact where an int product would overflow. A missing or
            // non-numeric time throws here, before anything is scheduled or stored.
            long dueTime = System.currentTimeMillis() + Integer.parseInt(params.get("time")) * 1000L;

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // set replaces any earlier alarm on an equal PendingIntent, so a reused name keeps
            // only its newest due time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, dueTime, pushIntent(name, params));

            // Written only after the alarm is armed; the same key overwrites the older due time.
            pendingPushes().edit().putLong(name, dueTime).apply();
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "createPushNotifacation, Throwable: " + e.toString());
            }
        }
    }

    public void removePushNotifacation(String name) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The rebuilt intent equals the armed one by action and receiver class, so this
            // cancels that alarm.
            alarmManager.cancel(pushIntent(name, null));

            pendingPushes().edit().remove(name).apply();
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "removePushNotifacation, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Cancels every kept push and clears the app's shown notifications.
     */
    public void removeAllNotifacation() {
        try {
            // Only pushes recorded in preferences are reached. Each goes through
            // removePushNotifacation, which cancels its alarm and deletes its record.
            for (String name : pendingPushes().getAll().keySet()) {
                removePushNotifacation(name);
            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "removeAllNotifacation, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Cancels the kept pushes due within afterTime seconds from now. Later ones stay.
     */
    public void removeTimecloseNotifacation(int afterTime) {
        try {
            // The limit is inclusive. With afterTime 60 at time T, a push due at T+30 s is
            // cancelled and one due at T+600 s stays. Records already past due also fall under the
            // limit and are removed.
            long limit = System.currentTimeMillis() + afterTime * 1000L;
            for (Map.Entry<String, ?> entry : pendingPushes().getAll().entrySet()) {
                // Every value is written with putLong, so the cast holds; a value of any other
                // type would throw and end the loop in the catch.
                if ((Long) entry.getValue() <= limit) {
                    removePushNotifacation(entry.getKey());
                }
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "removeTimecloseNotifacation, Throwable: " + e.toString());
            }
        }
    }

    /**
     * The name of the push whose notification opened the app, "" if none did.
     */
    public String getLaunchNotification() {
        if (launchBundle == null) {
            return "";
        }
        String name = launchBundle.getString("name");
        // A bundle without a "name" string also gives "", so callers never receive null.
        return (name == null) ? "" : name;
    }

    public String getLaunchExtras() {
        if (launchBundle == null) {
            return "";
        }
        HashMap<String, String> extras = new HashMap<>();
        for (String key : launchBundle.keySet()) {
            // String.valueOf turns a null value into "null" and gives other extras their toString
            // form.
            extras.put(key, String.valueOf(launchBundle.get(key)));
        }
        return JsonUtil.MapToJson(extras);
    }
}
