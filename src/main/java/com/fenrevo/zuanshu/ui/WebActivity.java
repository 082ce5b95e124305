/*
 * Shows a text file from the app's web assets in a WebView under an action bar with an up arrow
 * that goes back. The "type" intent extra chooses only the title: 1 gives main_6 and any other
 * value gives main_7.
 */
package com.fenrevo.zuanshu.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.fenrevo.zuanshu.R;

import java.util.HashMap;

public final class WebActivity extends AppCompatActivity {
    /**
     * Created on first use by findCachedView.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        // MainActivity's protocol link sends 1 and its privacy link sends 0; a missing extra also
        // yields 0.
        int type = getIntent().getIntExtra("type",0);
        if (type == 1) {
            bar = getSupportActionBar();
            if (bar != null) {
                bar.setTitle(getString(R.string.main_6));
            }
            WebView webView = (WebView) findCachedView(R.id.webView);
            webView.loadUrl("file:///android_asset/web/protocol.txt");
        } else {
            bar = getSupportActionBar();
            if (bar != null) {
                bar.setTitle(getString(R.string.main_7));
            }
            WebView webView = (WebView) findCachedView(R.id.webView);
            webView.loadUrl("file:///android_asset/web/protocol.txt");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item leaves id null, so the call goes to the superclass.
        Integer id = item != null ? item.getItemId() : null;
        if (id != null && id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up a view by id, caching the result.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null lookup result is not remembered as found and is retried on the next call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
