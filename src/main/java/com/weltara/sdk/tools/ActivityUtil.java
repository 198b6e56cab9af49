/*
 * Gives Java code the Unity player's current activity and a way to post a task onto that
 * activity's UI thread.
 */
package com.weltara.sdk.tools;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class ActivityUtil
{
    /**
     * Built eagerly at class load, so getInstance never returns null.
     */
    private static final ActivityUtil Instance = new ActivityUtil();

    public static ActivityUtil getInstance()
    {
        return Instance;
    }

    /**
     * The Unity player's current activity, set by the player activity when it is created.
     */
    public Activity getCurrentActivity()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * Without a current activity this throws, and the callers' catch blocks report it.
     */
    public static void runTaskOnUIThread(Runnable task)
    {
        Instance.getCurrentActivity().runOnUiThread(task);
    }
}
