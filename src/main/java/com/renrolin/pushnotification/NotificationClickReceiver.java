/*
 * Handles the broadcasts that the alarm and job notification services attach to their
 * notifications. It reads the action, an int type and a name nested in the BUNDLE extra. On
 * "notification_clicked" it rebuilds a launcher intent for the app's own launch activity and
 * starts it, passing the name on under the same BUNDLE key, while "notification_cancelled" is only
 * logged.
 */
package com.renrolin.pushnotification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationClickReceiver extends BroadcastReceiver {

    /**
     * Extra keys shared with the notification services, which put type 1024 and a bundle holding
     * "name".
     */
    static public final String TYPE = "type";
    static public final String BUNDLE = "NotificationClickReceiver-bundle";
    static public final String TAG = "NotificationClickReceiver";

    @Override
    public void onReceive(Context context, Intent onClickIntent) {

        String action = onClickIntent.getAction();

        if (action == null)
        {
            // Empty rather than null so the equals checks below cannot throw.
            action = "";
        }

        // This is -1 when the extra is absent; type is only logged.
        int type = onClickIntent.getIntExtra(TYPE, -1);

        String name = "";

        Bundle bundle = onClickIntent.getBundleExtra(BUNDLE);

        if(bundle != null)
        {
            String nameValue = bundle.getString("name");

            if(nameValue != null){
                name = nameValue;
            }
        }

        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onReceive, action: " + action + ", type: " + type + ", name: " + name);
        }

        if(action.equals("notification_clicked"))
        {
            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "onReceive, notification_clicked");
            }

            // Any Throwable from resolving or starting the activity is caught, so a failed tap
            // does nothing beyond a debug log.
            try {
                Context appContext = context.getApplicationContext();

                String pkgName = appContext.getPackageName();

                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(pkgName);

                String launchClassName = intent.getComponent().getClassName();

                Intent launchIntent = new Intent(Intent.ACTION_MAIN);

                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is required when starting an activity from a receiver's non-activity
                // context.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                launchIntent.setComponent(new ComponentName(pkgName, launchClassName));

                Bundle bundleExtra = new Bundle();

                bundleExtra.putString("name", name);

                launchIntent.putExtra(BUNDLE, bundleExtra);

                context.startActivity(launchIntent);
            }
            catch (Throwable e){
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "onReceive, notification_clicked, Throwable: " + e.toString());
                }
            }

        }
        else if(action.equals("notification_cancelled"))
        {
            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "onReceive, notification_cancelled");
            }
        }
    }
}
