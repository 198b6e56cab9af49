/*
 * Posts the push notification when a scheduled job runs. onStartJob queues a Runnable 1000 ms
 * later on a Handler of the calling thread and returns true, which keeps the job active until that
 * Runnable's finally block calls jobFinished. The Runnable repeats the alarm service's checks on
 * the job's persisted extras and resolves the icon and channel id by resource name. It builds the
 * notification with the platform builder and a channel on Android O and later, or with
 * NotificationCompat below that. The static notificationId serves as both the notify id and the
 * badge number.
 */
package com.renrolin.pushnotification;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;

import androidx.core.app.NotificationCompat;

import java.util.List;

@SuppressLint("NewApi")
public class PushNotifacationJobService extends JobService {

    private static final String TAG = "PushNotifacationJobService";

    /**
     * Shared by all jobs in the process and incremented once per built notification; a repeated id
     * replaces the notification already shown under it.
     */
    private static int notificationId = 0;

    // Check FOREGROUND state
    public boolean isAppOnForeground(String packageForeground)
    {
        // Unlike the alarm service's copy, this version has no catch; any exception reaches the
        // Runnable's catch and no notification is posted.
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
        return false;
    }

    private static void resetNotifacation()
    {
        notificationId = 0;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // JobScheduler binds to the service and calls onStartJob, so this reset runs only when the
        // service is also started with startService.
        resetNotifacation();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(final JobParameters params)
    {
        // Handler() binds to the looper of the thread calling onStartJob, which for a JobService
        // is the main thread, so the Runnable runs there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Returns inside this try still reach the finally block, so jobFinished is called
                // on every path.
                try {

                    Context context = PushNotifacationJobService.this.getApplicationContext();

                    if (context == null)
                        return;

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    if(mNotificationManager == null)
                    {
                        return;
                    }

                    String strContextPackage = context.getPackageName();

                    if (isAppOnForeground(strContextPackage))
                        return;

                    // These extras are the PersistableBundle set by PushNotifacationJobReceiver.
                    PersistableBundle mBundle = params.getExtras();

                    if (mBundle  == null)
                        return;

                    String strName = mBundle.getString("name");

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

                    int showIcon = context.getResources().getIdentifier("notification_icon", "drawable", strContextPackage);

                    // If no "notification_channelid" string resource exists, getIdentifier returns
                    // 0, getString then throws, and the catch below ends the run without posting.
                    int channelStrId = context.getResources().getIdentifier("notification_channelid", "string", strContextPackage);

                    String channelId = context.getResources().getString(channelStrId);

                    Intent onClickIntent = new Intent(context, NotificationClickReceiver.class);

                    onClickIntent.setAction("notification_clicked");
                    onClickIntent.putExtra(NotificationClickReceiver.TYPE, 1024);

                    Bundle bundleExtra = new Bundle();

                    bundleExtra.putString("name", strName);

                    onClickIntent.putExtra(NotificationClickReceiver.BUNDLE, bundleExtra);

                    // All notifications share this PendingIntent (same action, request code 0), so
                    // FLAG_UPDATE_CURRENT leaves every one carrying the newest name.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    ++notificationId;

                    Notification notification = null;

                    // From Android O a notification needs a channel, so the platform builder takes
                    // channelId; sound and lights then come from the channel's settings, and this
                    // branch sets no defaults or BigTextStyle.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Notification.Builder mBuilder = new Notification.Builder(context, channelId);
                        mBuilder.setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setContentTitle(pushTitle)
                                .setContentText(pushBody)
                                .setTicker(pushTitle)
                                .setSmallIcon(showIcon)
                                .setGroup("_NOTIFACATIONS_")
                                .setNumber(notificationId)
                                .setVisibility(Notification.VISIBILITY_PRIVATE).setChannelId(channelId);

                        notification = mBuilder.build();
                    }
                    else {

                        // Below O the compat builder takes no channel and sets default sound and
                        // lights, plus expanded big text, itself.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(PushNotifacationJobService.this);

                        mBuilder.setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setContentTitle(pushTitle)
                                .setContentText(pushBody)
                                .setTicker(pushTitle)
                                .setSmallIcon(showIcon)
                                .setGroup("_NOTIFACATIONS_")
                                .setNumber(notificationId)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushBody))
                                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

                        notification = mBuilder.build();
                    }

                    mNotificationManager.notify(notificationId, notification);

                } catch (Exception e) {

                    if (Utile.isDebug()) {
                        Utile.LogDebug(TAG, "onStartJob Exception " + e);
                    }
                    e.printStackTrace();
                } finally {
                    // false means the job is not rescheduled, whether the notification was posted,
                    // skipped or failed.
                    jobFinished(params, false);
                }
            }
        }, 1000);

        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onStartJob");
        }

        // The job keeps running until the delayed task calls jobFinished
        return true;
    }


    @Override
    public boolean onStopJob(JobParameters params)
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onStopJob");
        }

        // false means a job stopped before the delayed Runnable runs is not rescheduled.
        return false;
    }

}
