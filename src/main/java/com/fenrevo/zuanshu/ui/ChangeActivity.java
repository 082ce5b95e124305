/*
 * Mirrors whatever the user types into an edit field into a ZuanTextView as each change happens,
 * under an action bar titled with main_4 whose up arrow goes back. Views are found once through
 * findCachedView and then kept in a per-activity map.
 */
package com.fenrevo.zuanshu.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.fenrevo.zuanshu.R;
import com.fenrevo.zuanshu.widget.ZuanTextView;

import java.util.HashMap;

public final class ChangeActivity extends AppCompatActivity {
    /**
     * Created on first use by findCachedView; maps a view id to the view found for it.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(getString(R.string.main_4));
        }
        bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        ((EditText) findCachedView(R.id.inputEdit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires on every edit, so the whole current text s is copied each
                // time, not just the changed range.
                ZuanTextView showTv = (ZuanTextView) findCachedView(R.id.showText);
                showTv.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item leaves id null, so the home check fails and the superclass handles the call.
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
        // The map is built lazily, so the first lookup of any id pays for findViewById.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null from findViewById is stored too, but get then returns null again, so a missing
        // view is looked up anew on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
