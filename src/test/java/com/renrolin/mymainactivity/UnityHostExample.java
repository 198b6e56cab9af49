/*
 * Walks one session end to end in a single test. Two pushes are scheduled, and the nearer one is
 * fired through the alarm, the job receiver and the job service. Its notification is then tapped
 * to relaunch the activity. After that, billing is initialised, queried and asked for a purchase
 * against the fake PlayStore. Each stage depends on the state the previous one leaves on the main
 * looper, and the idle calls between stages are what let broadcasts, jobs and billing callbacks
 * run. Results are printed, not asserted.
 */
package com.renrolin.mymainactivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.renrolin.pushnotification.PushNotifacationJobService;
import com.renrolin.pushnotification.PushNotifacationManager;
import com.weltara.iab.InAppPurchaseManager;
import com.weltara.iab.ShadowInAppPurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

/**
 * The start: Android (Robolectric) launches MyMainActivity, and this plays the game's part, its
 * scripts calling the static entry points and its native code receiving the purchase events.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInAppPurchaseManager.class)
public class UnityHostExample {

    /**
     * Builds the map that createPushNotifacation reads. The time goes in as decimal seconds
     * because it is parsed with Integer.parseInt.
     */
    private static HashMap<String, String> push(String name, String title, String body, int seconds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("title", title);
        params.put("body", body);
        params.put("time", String.valueOf(seconds));
        return params;
    }

    @Test
    public void run() throws Exception {
        MyMainActivity activity = Robolectric.buildActivity(MyMainActivity.class).setup().get();

        PushNotifacationManager.InitPushManager(activity);
        PushNotifacationManager.AddPush(push("daily_gift", "Daily gift", "Your gift is waiting", 60));
        // At 3600 s this push is an hour out, so the alarm fired below belongs to daily_gift, due
        // in 60 s.
        PushNotifacationManager.AddPush(push("weekly_race", "Weekly race", "The race starts soon", 3600));

        // The player leaves the game; the first push comes due.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        // A cached process counts as background, the state in which pushes are shown.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // peekNextScheduledAlarm gives the earliest alarm. Firing it sends the broadcast that the
        // receiver handles once the looper idles.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        // The receiver hands the push to JobScheduler, and Robolectric does not run queued jobs.
        // The test therefore starts the service itself, with parameters built from the pending
        // job's id and extras.
        JobInfo job = activity.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        Robolectric.setupService(PushNotifacationJobService.class).onStartJob(
                new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // idleFor runs the main-looper work due within the next second, which the notification
        // posting needs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The loop prints every notification and keeps the last one. If none was posted, shown
        // stays null and the tap below throws.
        Notification shown = null;
        for (Notification notification : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getString(Notification.EXTRA_TEXT));
            shown = notification;
        }

        // The player taps it, and the game starts again from the notification.
        shown.contentIntent.send();
        shadowOf(getMainLooper()).idle();
        Intent relaunch = shadowOf(activity.getApplication()).getNextStartedActivity();
        MyMainActivity relaunched = Robolectric.buildActivity(MyMainActivity.class, relaunch).setup().get();
        // Initialising again with the relaunched activity replaces the launch bundle, so
        // GetLaunchNotification reports the tapped push's name.
        PushNotifacationManager.InitPushManager(relaunched);
        System.out.println("launch notification: " + PushNotifacationManager.GetLaunchNotification());

        // The device's Play Store app, and the store's part: the products on sale.
        PackageInfo playStoreApp = new PackageInfo();
        // Installs a Play Store package so the billing code finds an installed store and its
        // version code.
        playStoreApp.packageName = "com.android.vending";
        playStoreApp.versionCode = 83;
        shadowOf(activity.getPackageManager()).installPackage(playStoreApp);
        // The arguments are id, type, price, title, description and currency, as the query results
        // checked in InAppPurchaseManagerTest show.
        PlayStore.addProduct("coins_100", BillingClient.SkuType.INAPP, "$0.99", "100 coins", "A small bag of coins", "USD");
        PlayStore.addProduct("coins_500", BillingClient.SkuType.INAPP, "$3.99", "500 coins", "A big bag of coins", "USD");

        // IAB_init connects the billing client; idling lets the setup result and the query of
        // already registered ids arrive.
        InAppPurchaseManager.IAB_init("", "");
        shadowOf(getMainLooper()).idle();
        // These ids are added after init, so they reach the store only through the explicit
        // IAB_queryInventory.
        InAppPurchaseManager.IAB_addSku("coins_100");
        InAppPurchaseManager.IAB_addSku("coins_500");
        InAppPurchaseManager.IAB_queryInventory();
        shadowOf(getMainLooper()).idle();
        // The second argument is the developer payload. InAppPurchaseManagerTest shows a purchase
        // ending as a user cancel (-300) unless the store is set paying, which this run does not
        // do.
        InAppPurchaseManager.IAB_purchaseProduct("coins_100", "player-42");
        shadowOf(getMainLooper()).idle();

        // ShadowInAppPurchaseManager, installed by @Config, records each event that would reach
        // native code.
        for (ShadowInAppPurchaseManager.Event event : ShadowInAppPurchaseManager.events) {
            System.out.println("native event: " + event);
        }
    }
}
