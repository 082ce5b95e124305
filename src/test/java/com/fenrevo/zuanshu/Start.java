/*
 * Follows the manifest's launcher entry rather than a named class, so the start keeps working if
 * another activity becomes the launcher.
 */
package com.fenrevo.zuanshu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start, with Robolectric as the host: asks the package manager for this
 * package's launcher activity, starts it and prints the labels that its home grid shows.
 * Run by README's start command; surefire does not pick it up as a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, and the next line then fails with
        // NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() carries the activity through create, start, post-create, resume and visible
        // before the grid is looked up.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView grid = activity.findViewById(R.id.mainRecy);
        System.out.println("started " + launcher.getSimpleName());
        // getChildCount counts only the cells the RecyclerView has laid out, not every item of its
        // adapter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println(((TextView) grid.getChildAt(i).findViewById(R.id.mainTv)).getText());
        }
    }
}
