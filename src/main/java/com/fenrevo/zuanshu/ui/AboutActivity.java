/*
 * Shows the about screen with a title and an up arrow, and opens WebActivity from two text links,
 * passing an int extra named type that tells the two links apart. The up arrow is handled as the
 * back key. Views are looked up through a per-activity map from id to view.
 */
package com.fenrevo.zuanshu.ui;

import kotlin.Pair;
import kotlin.TuplesKt;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenrevo.zuanshu.R;

import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;

public final class AboutActivity extends AppCompatActivity {
    /**
     * Created on first use by findCachedView; maps a view id to the view found for it.
     */
    private HashMap<Integer, View> viewCache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(this.getString(R.string.main_5));
        }

        actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView)this.findCachedView(R.id.license1Tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // license1Tv passes type 1 and license2Tv (PrivacyClickListener) passes type 0;
                // otherwise the two handlers are identical.
                AnkoInternals.internalStartActivity(AboutActivity.this, WebActivity.class, new Pair[]{TuplesKt.to("type", 1)});
            }
        });
        ((TextView)this.findCachedView(R.id.license2Tv)).setOnClickListener(new AboutActivity.PrivacyClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item leaves the id null, so it falls through to the default handling.
        Integer itemId;
        if(item != null) {
            itemId = Integer.valueOf(item.getItemId());
        } else {
            itemId = null;
        }

        Integer id = itemId;
        if(id != null) {
            // The action bar's up arrow arrives as android.R.id.home and is handled as the back
            // key.
            if(id.intValue() == android.R.id.home) {
                this.onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks a view up with findViewById and then serves it from the map; a null result is stored
     * too, so such an id is searched again on every call.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }


    private final class PrivacyClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            AnkoInternals.internalStartActivity(AboutActivity.this, WebActivity.class, new Pair[]{TuplesKt.to("type", 0)});
        }
    }

}
