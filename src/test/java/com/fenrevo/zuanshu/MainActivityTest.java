/*
 * Covers MainActivity through the shared AppTest helpers: the launcher intent and the six grid
 * entries, and the privacy prompt with its two links and its agree and disagree buttons. It also
 * covers the copy of the language data once storage is granted, the error a failing copy reports,
 * and where each entry leads, including the camera entry's permission gate. The prompt state lives
 * in the zuanshu shared preferences under the key show.
 */
package com.fenrevo.zuanshu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fenrevo.zuanshu.ui.AboutActivity;
import com.fenrevo.zuanshu.ui.CameraScanActivity;
import com.fenrevo.zuanshu.ui.ChangeActivity;
import com.fenrevo.zuanshu.ui.ImageActivity;
import com.fenrevo.zuanshu.ui.MainActivity;
import com.fenrevo.zuanshu.ui.SearchActivity;
import com.fenrevo.zuanshu.ui.WebActivity;
import com.fenrevo.zuanshu.ui.WriteActivity;
import com.fenrevo.zuanshu.util.AssetCopier;

import java.io.InputStream;
import java.util.Arrays;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: the start, the privacy gate, the language data install and the home entries. */
public class MainActivityTest extends AppTest {

    @Test
    public void launcherShowsTheSixEntries() {
        // The manifest must make MainActivity the launch activity of this package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenrevo.zuanshu");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = launch(true, STORAGE);
        RecyclerView grid = main.findViewById(R.id.mainRecy);
        assertEquals(6, grid.getChildCount());
        for (int i = 0; i < 6; i++) {
            View entry = grid.getChildAt(i);
            // Relies on main_0 to main_5, for strings and mipmaps alike, having consecutive
            // resource ids in grid order.
            assertEquals(main.getString(R.string.main_0 + i), ((TextView) entry.findViewById(R.id.mainTv)).getText().toString());
            assertEquals(R.mipmap.main_0 + i, shadowOf(((android.widget.ImageView) entry.findViewById(R.id.mianImg)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void firstLaunchShowsThePromptAndItsLinks() {
        // No agreement and no permissions, so the prompt stays visible.
        MainActivity main = launch(false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.popLl).getVisibility());
        TextView content = main.findViewById(R.id.contentTv);
        assertEquals(main.getString(R.string.license_content_2), content.getText().toString());
        // The prompt text holds exactly two clickable spans. Clicked in order, they open
        // WebActivity with type 1, then type 0.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        int[] types = new int[2];
        for (int i = 0; i < 2; i++) {
            links[i].onClick(content);
            types[i] = start(WebActivity.class, shadowOf(main).getNextStartedActivity()).getIntent().getIntExtra("type", -1);
        }
        assertArrayEquals(new int[]{1, 0}, types);

        main.findViewById(R.id.disagreeTv).performClick();
        assertTrue(main.isFinishing());
        // getBoolean defaults to true here, so the check passes whether disagreeing stored true or
        // stored nothing.
        assertTrue(main.getSharedPreferences("zuanshu", 0).getBoolean("show", true));
    }

    @Test
    public void agreeingHidesThePromptAndInstallsTheLanguageData() throws Exception {
        MainActivity main = launch(false);
        // Agreeing stores show as false and starts Dexter's permission activity, which is answered
        // next with a grant.
        main.findViewById(R.id.agreeTv).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.popLl).getVisibility());
        assertFalse(main.getSharedPreferences("zuanshu", 0).getBoolean("show", true));
        answerPermissions(shadowOf(main).getNextStartedActivity(), PackageManager.PERMISSION_GRANTED);
        awaitTessdata();
        try (InputStream asset = main.getAssets().open("tessdata/chi_zuan.traineddata")) {
            // The copy must match the asset byte for byte, not only in length.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(tessdata().toPath()));
        }

        // The stored flag keeps the prompt hidden. No permissions are granted beforehand, and the
        // earlier grant only reached Dexter's callback, so Dexter asks again and is refused this
        // time.
        MainActivity again = launch(true);
        assertEquals(View.GONE, again.findViewById(R.id.popLl).getVisibility());
        answerPermissions(shadowOf(again).getNextStartedActivity(), PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.toast_sd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageDataCopyReportsAFileThatFails() throws Exception {
        // Copies that earlier tests started write below this test's storage: they end first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A thread counts as a copier when AssetCopier appears in its stack; joining waits for
            // it to end.
            if (Arrays.toString(thread.getStackTrace()).contains(AssetCopier.class.getName())) {
                thread.join();
            }
        }
        // Delivers anything those copies posted back before this test prepares its file.
        shadowOf(Looper.getMainLooper()).idle();
        // Removes a file left by an earlier copy so that mkdirs can put a folder at that path.
        tessdata().delete();
        assertTrue(tessdata().mkdirs()); // a folder stands where the model file goes
        String[] outcome = new String[1];
        // The callback is set on the shared instance before launch, so the copy that launch starts
        // reports to it. The error message must name the model file.
        AssetCopier.getInstance(RuntimeEnvironment.getApplication()).setCallback(new AssetCopier.Callback() {
            public void onSuccess() {
                outcome[0] = "success";
            }

            public void onError(String errorMsg) {
                outcome[0] = errorMsg;
            }
        });
        launch(true, STORAGE);
        idleUntil(() -> outcome[0] != null);
        assertTrue(outcome[0], outcome[0].contains("chi_zuan.traineddata"));
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity main = launch(true, STORAGE);
        // Entry 2, the camera scan, is null here because it first goes through Dexter's permission
        // request; it is checked below.
        Class<?>[] screens = {ImageActivity.class, WriteActivity.class, null, SearchActivity.class, ChangeActivity.class, AboutActivity.class};
        for (int i = 0; i < 6; i++) {
            if (screens[i] != null) {
                assertEquals(screens[i].getName(), tap(main, i).getComponent().getClassName());
            }
        }
        // A refusal shows toast_camera and starts no screen.
        answerPermissions(tap(main, 2), PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.toast_camera), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Cleared so the next assertion sees only a toast from the second refusal.
        ShadowToast.reset();
        // refused before: now the system has the app explain itself first
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        answerPermissions(tap(main, 2), PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.toast_camera), ShadowToast.getTextOfLatestToast());

        // Once CAMERA is held, the entry opens the scan screen directly, without Dexter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        assertEquals(CameraScanActivity.class.getName(), tap(main, 2).getComponent().getClassName());
    }
}
