/*
 * Checks the four remaining screens reached from the home grid: SearchActivity's dictionary
 * lookup, ChangeActivity's seal-script rendering, and AboutActivity's two licence labels and back
 * button. It also checks WebActivity, whose action-bar title depends on the type extra while the
 * page it loads stays the same. Each test starts from a fresh launch with storage granted and gets
 * its screen from the intent that a grid tap fires.
 */
package com.fenrevo.zuanshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevo.zuanshu.ui.AboutActivity;
import com.fenrevo.zuanshu.ui.ChangeActivity;
import com.fenrevo.zuanshu.ui.MainActivity;
import com.fenrevo.zuanshu.ui.SearchActivity;
import com.fenrevo.zuanshu.ui.WebActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 11: dictionary search, seal-script conversion, about and the web page. */
public class ScreensTest extends AppTest {

    private static String text(View row, int id) {
        // The text of one view inside a result row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsOneRowPerEntryFound() {
        SearchActivity search = start(SearchActivity.class, tap(launch(true, STORAGE), 3));
        EditText input = search.findViewById(R.id.inputEdit);
        RecyclerView rows = search.findViewById(R.id.resultRecy);
        shadowOf(search).setCurrentFocus(input); // the user taps into the field
        // Two characters make two rows, one per character, in input order.
        input.setText("文字");
        search.findViewById(R.id.searchBtn).performClick();
        // Drains posted work so the RecyclerView has its rows laid out before getChildAt.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getItemCount());
        View wen = rows.getChildAt(0);
        // Row 0 shows the character in seal and regular form, then its pinyin, radical,
        // explanation and source.
        assertEquals("文", text(wen, R.id.zuanTv));
        assertEquals("文", text(wen, R.id.ziTv));
        assertEquals("wén", text(wen, R.id.pyTv));
        assertEquals("文", text(wen, R.id.bsTv));
        assertEquals("錯畫也。象交文。凡文之屬皆从文。", text(wen, R.id.jsTv));
        assertEquals("《說文解字·文部》", text(wen, R.id.qTv));
        View zi = rows.getChildAt(1);
        // Row 1's fields are joined with spaces and checked in one go.
        assertEquals("字 zì 子 《說文解字·子部》", text(zi, R.id.ziTv) + " " + text(zi, R.id.pyTv) + " "
                + text(zi, R.id.bsTv) + " " + text(zi, R.id.qTv));

        input.setText("龍");
        search.findViewById(R.id.searchBtn).performClick();
        // A character with no entry empties the list.
        assertEquals(0, rows.getAdapter().getItemCount());

        input.setText("");
        search.findViewById(R.id.searchBtn).performClick();
        // Empty input only toasts; the expected toast text is a literal, not a string resource.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedTextShowsInTheSealFont() {
        ChangeActivity change = start(ChangeActivity.class, tap(launch(true, STORAGE), 4));
        ((EditText) change.findViewById(R.id.inputEdit)).setText("说文解字");
        TextView shown = change.findViewById(R.id.showText);
        assertEquals("说文解字", shown.getText().toString());
        // Any typeface other than the default counts as the seal font.
        assertTrue(shown.getTypeface() != null && shown.getTypeface() != android.graphics.Typeface.DEFAULT);
    }

    @Test
    public void aboutLabelsOpenTheWebPage() {
        MainActivity main = launch(true, STORAGE);
        AboutActivity about = start(AboutActivity.class, tap(main, 5));
        about.findViewById(R.id.license1Tv).performClick();
        // license1Tv opens type 1 and license2Tv opens type 0, the same mapping as the prompt's
        // links.
        assertEquals(1, shadowOf(about).getNextStartedActivity().getIntExtra("type", -1));
        about.findViewById(R.id.license2Tv).performClick();
        assertEquals(0, shadowOf(about).getNextStartedActivity().getIntExtra("type", -1));
        // The home button returns true and finishes the screen.
        assertTrue(about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(about.isFinishing());
    }

    @Test
    public void webPageTitleFollowsTheType() throws Exception {
        AboutActivity about = start(AboutActivity.class, tap(launch(true, STORAGE), 5));
        String[] titles = new String[2];
        int[] labels = {R.id.license1Tv, R.id.license2Tv};
        for (int i = 0; i < 2; i++) {
            about.findViewById(labels[i]).performClick();
            WebActivity web = start(WebActivity.class, shadowOf(about).getNextStartedActivity());
            titles[i] = web.getSupportActionBar().getTitle().toString();
            // Both types load the same asset page; only the title differs.
            assertEquals("file:///android_asset/web/protocol.txt", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            assertTrue(web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertTrue(web.isFinishing());
        }
        // Type 1 is titled main_6 and type 0 is titled main_7.
        assertEquals(about.getString(R.string.main_6), titles[0]);
        assertEquals(about.getString(R.string.main_7), titles[1]);
        try (InputStream page = about.getAssets().open("web/protocol.txt")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
        }
    }
}
