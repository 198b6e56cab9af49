/*
 * Main Unity activity that closes itself during creation when its launch intent carries
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT, and otherwise starts normally.
 */
package com.renrolin.mymainactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.unity3d.player.UnityPlayerActivity;

public class MyMainActivity extends UnityPlayerActivity {
    public static String TAG = "com.war.wheels";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"--onCreate");
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // super.onCreate must still run before finish, because an activity that skips it fails
            // with an exception.
            super.onCreate(savedInstanceState);
            Log.i(TAG,"onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
    }
}
