/*
 * Turns forwarded alarm intents into status-bar notifications on the IntentService worker thread,
 * one intent at a time. onHandleIntent skips the work when the app's process is in the foreground
 * or when the extras lack a non-empty title or body. Otherwise it builds a notification whose tap
 * broadcasts "notification_clicked" to NotificationClickReceiver with the name. The static
 * notificationId is both the notify id and the badge number, and onStartCommand resets it to 0 on
 * every start. Every path inside the try ends by releasing the wake lock taken by the receiver.
 */
package com.renrolin.pushnotification;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.List;

public class PushNotifacationAlarmService extends IntentService {

    static final String TAG = "PushNotifacationAlarmService";


    public PushNotifacationAlarmService() {
        // Used to name the worker thread, important only for debugging.
        super("PushNotifacationAlarmService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        resetNotifacation();
        return super.onStartCommand(intent, flags, startId);
    }



    /**
     * Incremented only after validation passes, so skipped intents do not consume ids; posting
     * with an id already on screen replaces that notification.
     */
    private static int notificationId = 0;
    private static void resetNotifacation()
    {
        notificationId = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Check FOREGROUND state
    public boolean isAppOnForeground(String packageForeground)
    {
        // Returns true only for a process named exactly as the package with IMPORTANCE_FOREGROUND;
        // a missing manager, a null list or any Throwable yields false.
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null)
                return false;

            List<ActivityManager.RunningAppProcessInfo> mListRun = am.getRunningAppProcesses();
            if (mListRun == null)
                return false;
            for (ActivityManager.RunningAppProcessInfo info : mListRun) {
                if (info.processName.equals(packageForeground)) {
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                        return true;
                }
            }
        } catch (Throwable e) {
            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "isAppOnForeground, Throwable: " + e.toString());
            }
        }
        return false;
    }


    @Override
    protected void onHandleIntent(Intent intent)
    {

        if (intent == null)
        {
            return;
        }

        // Early returns inside this try still run the finally block, so the wake lock is released
        // whichever check fails.
        try {
            Context context = this.getApplicationContext();

            if (context == null)
                return;

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if(mNotificationManager == null)
            {
                return;
            }

            if (isAppOnForeground(context.getPackageName()))
                return;

            Bundle mBundle = intent.getExtras();

            if (mBundle  == null)
                return;

            String strName = mBundle.getString("name");

            // The name is optional and falls back to "defaultName"; title and body are required.
            if (strName == null)
                strName = "defaultName";

            String pushTitle = mBundle.getString("title");

            if (pushTitle == null || pushTitle.isEmpty())
            {
                return;
            }

            String pushBody = mBundle.getString("body");

            if (pushBody == null || pushBody.isEmpty())
            {
                return;
            }

            ++notificationId;

            // getIdentifier looks the icon up by name and returns 0 when no such drawable exists.
            int showIcon = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());

            Intent onClickIntent = new Intent(this, NotificationClickReceiver.class);

            onClickIntent.setAction("notification_clicked");
            onClickIntent.putExtra(NotificationClickReceiver.TYPE, 1024);

            Bundle bundleExtra = new Bundle();

            bundleExtra.putString("name", strName);

            onClickIntent.putExtra(NotificationClickReceiver.BUNDLE, bundleExtra);

            // Request code 0 and the same action make every notification share one PendingIntent,
            // so FLAG_UPDATE_CURRENT rewrites its name extra with the newest one for all of them.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Auto-cancel dismisses the notification on tap, the group key bundles these
            // notifications, BigTextStyle shows the full body when expanded, and private
            // visibility hides the content on a secure lock screen.
            Notification notification = new NotificationCompat.Builder(this).setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentTitle(pushTitle)
                    .setContentText(pushBody)
                    .setTicker(pushTitle)
                    .setSmallIcon(showIcon)
                    .setGroup("_NOTIFACATIONS_")
                    .setNumber(notificationId)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(pushBody))
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).build();

            mNotificationManager.notify(notificationId, notification);

        } catch (Exception e) {

            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "onHandleIntent Exception " + e);
            }
            e.printStackTrace();
        } finally {
            // Releases the wake lock that PushNotifacationAlarmReceiver took.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
