/*
 * Job service that does no work: onStartJob only logs its parameters when Utile.isDebug() is true
 * and returns false, so no work continues, and onStopJob returns false, so a stopped job is not
 * rescheduled.
 */
package com.renrolin.pushnotification;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class MyJobService extends JobService {
    private final static String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onStartJob, jobParameters: " + jobParameters.toString());
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
