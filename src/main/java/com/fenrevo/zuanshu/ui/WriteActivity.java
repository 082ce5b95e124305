/*
 * Lets the user draw on a SignaturePad and runs Tesseract recognition on the drawn bitmap, using
 * the "chi_zuan" language under the "zuanshu" folder of external storage. The result is shown in
 * both a TextView and a ZuanTextView. Each run happens on a background thread behind a progress
 * dialog. One TessBaseAPI is shared, and every use of it holds its monitor, so runs happen one
 * after another and back navigation waits for a running one before ending the engine. Clearing the
 * pad empties both result views.
 */
package com.fenrevo.zuanshu.ui;

import kotlin.jvm.internal.Ref;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.fenrevo.zuanshu.R;
import com.fenrevo.zuanshu.widget.ZuanTextView;

import java.util.HashMap;

import org.jetbrains.anko.DialogsKt;

public final class WriteActivity extends AppCompatActivity {
    private HashMap<Integer, View> viewCache;
    /**
     * One engine for the activity's lifetime; each use of it synchronizes on this object.
     */
    private final TessBaseAPI tessApi = new TessBaseAPI();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(getString(R.string.main_1));
        }
        bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        ((Button) findCachedView(R.id.recoBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                startRecognition();
            }
        });
        ((Button) findCachedView(R.id.clearBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((SignaturePad) findCachedView(R.id.signView)).clear();
            }
        });
        ((SignaturePad) findCachedView(R.id.signView)).setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {

            }

            @Override
            public void onClear() {
                // Both result views are emptied so no stale text remains next to a blank pad.
                TextView tv = (TextView) findCachedView(R.id.resultTv);
                tv.setText("");
                ZuanTextView showTv = (ZuanTextView) findCachedView(R.id.resultZuanTv);
                showTv.setText("");
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer id = item != null ? item.getItemId() : null;
        if (id != null && id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (tessApi != null) {
            // Waits for a recognition still running on its thread, so the engine is not freed
            // under it.
            synchronized (tessApi) {
                tessApi.end();
            }
        }
        finish();
        super.onBackPressed();
    }

    public final void startRecognition() {
        // The dialog is created on the UI thread before the worker starts, and it is dismissed
        // only from the UI runnable posted below.
        final ProgressDialog progressDialog = DialogsKt.indeterminateProgressDialog(this, R.string.scan_ing);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // One run at a time; the engine is kept for the next run and ended only on back.
                synchronized (tessApi) {
                    // Tesseract is initialised on every run with the external storage path plus
                    // "/zuanshu". It expects a tessdata subfolder there holding the chi_zuan data,
                    // which is where MainActivity asks AssetCopier to copy it.
                    tessApi.init(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zuanshu",
                            "chi_zuan");
                    // The current drawing, rendered as a bitmap, becomes the image to recognise.
                    tessApi.setImage(((SignaturePad) findCachedView(R.id.signView)).getSignatureBitmap());
                    final Ref.ObjectRef<String> resultRef = new Ref.ObjectRef<>();
                    resultRef.element = tessApi.getUTF8Text();
                    // An empty result is replaced by result_no, so a finished run never leaves the
                    // views blank.
                    if (resultRef.element.isEmpty()) {
                        resultRef.element = getString(R.string.result_no);
                    }
                    // View updates must run on the UI thread; the holder carries the string into
                    // the posted runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            TextView tv = (TextView) findCachedView(R.id.resultTv);
                            tv.setText(resultRef.element);
                            ZuanTextView showTv = (ZuanTextView) findCachedView(R.id.resultZuanTv);
                            showTv.setText(resultRef.element);
                            progressDialog.dismiss();
                        }
                    });
                    // Clearing the engine's image and results is safe even if the UI runnable has
                    // not yet run, because the text was already copied into resultRef.
                    tessApi.clear();
                }
            }
        }).start();
    }

    /**
     * Looks up a view by id, caching the result.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null from findViewById is stored but still reads back as null, so the lookup repeats
        // on the next call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
