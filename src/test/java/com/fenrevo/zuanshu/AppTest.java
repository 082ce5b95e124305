/*
 * Base for the Robolectric tests. Its helpers start MainActivity with chosen permissions, tap the
 * home grid to get the intent an entry fires, build the target screen from that intent, and answer
 * the runtime permission request that Dexter's activity makes. Work the app does on its own
 * threads is awaited by polling a condition while draining the main looper. awaitTessdata uses
 * that loop to wait until the language data on external storage matches the bundled asset in size.
 */
package com.fenrevo.zuanshu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrevo.zuanshu.ui.MainActivity;
import com.karumi.dexter.DexterActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** What the tests share: starting the app as its launcher does, tapping the home grid, answering permission asks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /** MainActivity, started with these permissions granted beforehand; agree: the user agrees to the prompt if it shows. */
    static MainActivity launch(boolean agree, String... granted) {
        // Granted before the activity is built, so MainActivity already holds these permissions
        // during setup; with none given, it has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt is only answered when it is showing, so a launch after an earlier agreement
        // works too.
        if (agree && main.findViewById(R.id.popLl).getVisibility() == View.VISIBLE) {
            main.findViewById(R.id.agreeTv).performClick();
        }
        return main;
    }

    /** Taps home entry i and returns the intent that it started, or null. */
    static Intent tap(MainActivity main, int i) {
        RecyclerView grid = main.findViewById(R.id.mainRecy);
        // Expects the grid to be laid out by setup; getNextStartedActivity yields null when the
        // tap started nothing.
        grid.getChildAt(i).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails with the intent's actual class name as the message when the intent targets another
        // screen.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs whatever setup posted to the main looper before the screen is used.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Answers the system's permission dialog that Dexter's activity, started by this intent, asks. */
    static void answerPermissions(Intent dexterIntent, int result) {
        DexterActivity dexter = start(DexterActivity.class, dexterIntent);
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Drained from Dexter's queue so this dialog intent is not later mistaken for one the app
        // started.
        shadowOf(dexter).getNextStartedActivity(); // the system's permission dialog
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer.
        java.util.Arrays.fill(results, result);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that the app does on its own threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Two-minute limit. Each round sleeps 20 ms to let background threads run, then drains the
        // main looper so their posted results land.
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static File tessdata() {
        return new File(Environment.getExternalStorageDirectory(), "zuanshu/tessdata/chi_zuan.traineddata");
    }

    /** Waits for the language data that MainActivity copies once storage is granted. */
    static void awaitTessdata() throws Exception {
        long size = 0;
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("tessdata/chi_zuan.traineddata")) {
            // Counts the asset's bytes; the loop ends at the end of the stream.
            for (int n; (n = in.read(new byte[8192])) > 0; ) {
                size += n;
            }
        }
        long expected = size;
        // File.length is 0 while the file is missing, so the wait ends only once a copy of the
        // same size exists.
        idleUntil(() -> tessdata().length() == expected);
    }
}
