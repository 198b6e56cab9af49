/*
 * Robolectric checks of how MyMainActivity behaves at launch. The package's launch intent resolves
 * to it and a full setup leaves it running, while an instance started with
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes itself during create.
 */
package com.renrolin.mymainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyMainActivityTest {

    @Test
    public void launcherStartsMyMainActivity() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so this also checks that MyMainActivity is
        // the launcher entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MyMainActivity.class.getName(), launch.getComponent().getClassName());

        MyMainActivity activity = Robolectric.buildActivity(MyMainActivity.class, launch).setup().get();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void instanceBroughtToFrontFinishesItself() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Only create() runs, so the finish must happen in onCreate.
        MyMainActivity activity = Robolectric.buildActivity(MyMainActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
