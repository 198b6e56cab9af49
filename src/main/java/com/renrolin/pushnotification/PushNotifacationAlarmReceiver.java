/*
 * Forwards each received intent, extras intact, to PushNotifacationAlarmService as a wakeful
 * service start, so a wake lock is held until the service calls completeWakefulIntent.
 */
package com.renrolin.pushnotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class PushNotifacationAlarmReceiver extends WakefulBroadcastReceiver {

    static final String TAG = "PushNotifacationAlarmReceiver";

    // Forwards the received intent to the alarm service
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            // Logging is wrapped separately so its failure cannot stop the forwarding.
            Utile.LogDebug(TAG, "onReceive, context: " + context + ", intent: " + intent);
        }
        catch (Throwable e){

        }

        try {
            ComponentName comp = new ComponentName(context.getPackageName(),
                    PushNotifacationAlarmService.class.getName());
            startWakefulService(context, intent.setComponent(comp));
            // Result codes apply only to ordered broadcasts, hence the check.
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }
}
