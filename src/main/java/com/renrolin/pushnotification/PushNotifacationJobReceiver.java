/*
 * Receives the push broadcast and, when title and body are non-empty, copies name, title and body
 * into a PersistableBundle and schedules PushNotifacationJobService to run 5 to 6 seconds later.
 */
package com.renrolin.pushnotification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

public class PushNotifacationJobReceiver extends BroadcastReceiver {

    private static final String TAG = "PushNotifacationJobReceiver";
    /**
     * Post-incremented per scheduled job; JobScheduler replaces a pending job that has the same
     * id.
     */
    private int mJobId = 0;

    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle mBundle = intent.getExtras();

            if (mBundle  == null)
                return;

            String strName = mBundle.getString("name");
            String pushTitle = mBundle.getString("title");
            String pushBody = mBundle.getString("body");

            // The name may be null here; the job service substitutes "defaultName".
            if (pushBody == null || pushBody.length() == 0)
            {
                return;
            }

            if (pushTitle == null || pushTitle.length() == 0)
            {
                return;
            }

            // Job extras must be a PersistableBundle, so the values are copied out of the intent's
            // Bundle.
            PersistableBundle extras = new PersistableBundle();

            extras.putString("name", strName);
            extras.putString("body", pushBody);
            extras.putString("title", pushTitle);

            ComponentName serviceName = new ComponentName(
                    context.getPackageName(),
                    PushNotifacationJobService.class.getName());

            JobInfo.Builder builder = new JobInfo.Builder(mJobId++, serviceName);
            // The job runs no sooner than 5000 ms after scheduling and is due by 6000 ms.
            builder.setMinimumLatency(5000);
            builder.setOverrideDeadline(6000);
            builder.setExtras(extras);

            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());

            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }

        }
        catch (Exception e){
            // Any Exception is only logged, and only when Utile.isDebug() is true.
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onReceive,Exception :" + e);
            }
        }
    }

}
