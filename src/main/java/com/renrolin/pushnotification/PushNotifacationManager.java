/*
 * Static entry points that forward each push call to the object returned by
 * PushNotification.getInstance(). InitPushManager must run first: it stores the activity that
 * ExitGame finishes and initialises that object.
 */
package com.renrolin.pushnotification;

import android.app.Activity;
import android.os.Process;

import java.util.HashMap;

public class PushNotifacationManager {
    static final String TAG = "PushNotifacationManager";
    /**
     * Kept by InitPushManager for ExitGame.
     */
    static Activity activity;

    public static void InitPushManager(Activity activity){
        PushNotifacationManager.activity = activity;
        PushNotification.getInstance().init(activity);
    }


    public static void AddPush(HashMap<String, String> params){
        PushNotification.getInstance().createPushNotifacation(params);
    }



    public static void RemovePush(String strName){
        PushNotification.getInstance().removePushNotifacation(strName);
    }

    public static void RemoveAllPush(){
        PushNotification.getInstance().removeAllNotifacation();
    }

    public static void RemoveVeryclosedNotifacation(int afterTime){
        PushNotification.getInstance().removeTimecloseNotifacation(afterTime);
    }

    public static String GetLaunchNotification(){
        String notification = PushNotification.getInstance().getLaunchNotification();
        if(Utile.isDebug()){
            Utile.LogDebug(TAG,"GetLaunchNotification: " + notification);
        }
        return notification;
    }

    public static String GetLaunchExtras(){
        String bundle = PushNotification.getInstance().getLaunchExtras();
        if(Utile.isDebug()){
            Utile.LogDebug(TAG,"GetLaunchExtras: " + bundle);
        }
        return bundle;
    }
    
    /**
     * Finishes the stored activity if InitPushManager set one, then kills this process;
     * System.exit is reached only if killProcess has not already ended it.
     */
    public static void ExitGame(){
        if(null != activity){
            activity.finish();
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
