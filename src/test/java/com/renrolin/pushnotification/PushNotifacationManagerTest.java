/*
 * Robolectric tests of the push path, from scheduling to display and cancellation, driven through
 * PushNotifacationManager's static entry points and the receivers and services they lead to. setUp
 * builds the activity, initialises the manager and marks the process as cached. The helpers read
 * back what AlarmManager holds and build the JobParameters needed to start a job service by hand.
 * Each test then drives broadcasts and services directly and idles the main looper so their work
 * lands before the asserts.
 */
package com.renrolin.pushnotification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;

import com.renrolin.mymainactivity.MyMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotifacationManagerTest {

    private MyMainActivity activity;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;
    private JobScheduler jobScheduler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        PushNotifacationManager.InitPushManager(activity);
        alarmManager = activity.getSystemService(AlarmManager.class);
        notificationManager = activity.getSystemService(NotificationManager.class);
        jobScheduler = activity.getSystemService(JobScheduler.class);
        // Pushes show while the game is in the background.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Title and body are derived from the name, so each notification's text shows which push
     * produced it.
     */
    private static HashMap<String, String> push(String name, int seconds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("title", "Title " + name);
        params.put("body", "Body " + name);
        params.put("time", String.valueOf(seconds));
        return params;
    }

    /**
     * Reads the "name" extra of each scheduled alarm's PendingIntent. The extra is there because
     * scheduling copies the push's params into the intent.
     */
    private List<String> scheduledPushes() {
        List<String> names = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            names.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("name"));
        }
        return names;
    }

    /**
     * Only the job's id and extras are filled in; every other field is null, 0 or false.
     */
    private static JobParameters jobParameters(JobInfo job) {
        return new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
    }

    @Test
    public void addPushPostsNotificationThroughJobWhenDue() {
        // InitPushManager keeps the activity in a static field.
        assertSame(activity, PushNotifacationManager.activity);
        String channelId = activity.getString(R.string.notification_channelid);
        // Init creates the channel named by the notification_channelid string resource.
        assertEquals(channelId, notificationManager.getNotificationChannel(channelId).getId());

        long now = System.currentTimeMillis();
        PushNotifacationManager.AddPush(push("daily", 60));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The expected offset is 60 s × 1000 = 60,000 ms after now, with 1,000 ms allowed for the
        // time between reading now and scheduling.
        assertEquals(60_000, alarm.triggerAtTime - now, 1_000);

        // Firing the alarm delivers its broadcast; idling then runs the job receiver, which queues
        // a job.
        shadowOf(alarmManager).fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        JobInfo job = jobScheduler.getAllPendingJobs().get(0);
        PushNotifacationJobService service = Robolectric.setupService(PushNotifacationJobService.class);
        // true tells JobScheduler that the work goes on after onStartJob returns; idleFor lets it
        // finish.
        assertTrue(service.onStartJob(jobParameters(job)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Title daily", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body daily", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(channelId, notification.getChannelId());
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        // The service marks the job finished once the notification is posted.
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void alarmReceiverHandsPushToAlarmService() throws InterruptedException {
        // Broadcasting to the alarm receiver directly exercises the receiver used below Lollipop.
        Intent intent = new Intent(activity, PushNotifacationAlarmReceiver.class)
                .putExtra("name", "old").putExtra("title", "Title old").putExtra("body", "Body old");
        activity.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();

        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(PushNotifacationAlarmService.class.getName(), started.getComponent().getClassName());
        ServiceController<PushNotifacationAlarmService> service = Robolectric.buildService(PushNotifacationAlarmService.class).create();
        // onHandleIntent is called by hand on a created service; the started intent only shows
        // which service would run.
        service.get().onHandleIntent(started);
        // IntentService's worker looper is read by reflection. Destroying the service quits that
        // looper, and the join checks that the thread really ends within 5 s.
        Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        service.destroy();
        worker.getThread().join(5_000);
        assertFalse(worker.getThread().isAlive());

        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Title old", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body old", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushWithoutTitleOrBodyPostsNothing() {
        // A push missing its body queues no job.
        activity.sendBroadcast(new Intent(activity, PushNotifacationJobReceiver.class)
                .putExtra("name", "n").putExtra("title", "t"));
        shadowOf(getMainLooper()).idle();
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());

        Robolectric.setupService(PushNotifacationAlarmService.class)
                .onHandleIntent(new Intent().putExtra("name", "n").putExtra("body", "b"));
        assertEquals(0, shadowOf(notificationManager).size());

        PersistableBundle extras = new PersistableBundle();
        extras.putString("title", "t");
        PushNotifacationJobService service = Robolectric.setupService(PushNotifacationJobService.class);
        // A job whose extras hold only a title posts nothing but is still marked finished.
        service.onStartJob(jobParameters(new JobInfo.Builder(1, new ComponentName(activity, PushNotifacationJobService.class)).setExtras(extras).build()));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shadowOf(notificationManager).size());
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void removePushCancelsOnlyThatPush() {
        PushNotifacationManager.AddPush(push("a", 60));
        // Reusing "a" matches the first PendingIntent, so its alarm is replaced and only two
        // alarms exist.
        PushNotifacationManager.AddPush(push("a", 90));
        PushNotifacationManager.AddPush(push("b", 60));
        assertEquals(2, scheduledPushes().size());

        // Only "a"'s alarm is cancelled; "b" stays.
        PushNotifacationManager.RemovePush("a");
        assertEquals(Collections.singletonList("b"), scheduledPushes());
    }

    @Test
    public void removeAllPushCancelsEveryPushAndClearsNotifications() {
        PushNotifacationManager.AddPush(push("a", 60));
        PushNotifacationManager.AddPush(push("b", 600));
        // A notification posted straight to NotificationManager checks that RemoveAllPush also
        // clears notifications already shown.
        notificationManager.notify(1, new Notification());

        PushNotifacationManager.RemoveAllPush();
        assertTrue(scheduledPushes().isEmpty());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void removeVeryclosedNotifacationCancelsPushesDueSoon() {
        PushNotifacationManager.AddPush(push("soon", 30));
        PushNotifacationManager.AddPush(push("later", 600));

        // With a 60 s window, "soon" at 30 s is cancelled and "later" at 600 s stays.
        PushNotifacationManager.RemoveVeryclosedNotifacation(60);
        assertEquals(Collections.singletonList("later"), scheduledPushes());
    }

    @Test
    public void tappedNotificationRelaunchesGameWithItsName() {
        // The setUp activity was not started from a notification, so both values are empty
        // strings.
        assertEquals("", PushNotifacationManager.GetLaunchNotification());
        assertEquals("", PushNotifacationManager.GetLaunchExtras());

        Bundle bundle = new Bundle();
        bundle.putString("name", "daily gift");
        // The bundle travels under NotificationClickReceiver.BUNDLE, the key PushNotification.init
        // reads from the relaunched activity's intent.
        activity.sendBroadcast(new Intent(activity, NotificationClickReceiver.class)
                .setAction("notification_clicked").putExtra(NotificationClickReceiver.BUNDLE, bundle));
        shadowOf(getMainLooper()).idle();

        Intent relaunch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MyMainActivity.class.getName(), relaunch.getComponent().getClassName());
        MyMainActivity relaunched = Robolectric.buildActivity(MyMainActivity.class, relaunch).setup().get();
        PushNotifacationManager.InitPushManager(relaunched);
        assertEquals("daily gift", PushNotifacationManager.GetLaunchNotification());
        // The space in the name comes back as + in the JSON built from the bundle.
        assertEquals("{\"name\":\"daily+gift\"}", PushNotifacationManager.GetLaunchExtras());
    }

    @Test
    public void myJobServiceFinishesAtOnce() {
        JobInfo job = new JobInfo.Builder(7, new android.content.ComponentName(activity, MyJobService.class)).build();
        // onStartJob returning false means MyJobService leaves no work running.
        assertFalse(Robolectric.setupService(MyJobService.class).onStartJob(jobParameters(job)));
    }
}
