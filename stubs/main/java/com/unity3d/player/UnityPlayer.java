package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player (not rebuilt here): only the activity that the player
 * activity sets when it is created.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
