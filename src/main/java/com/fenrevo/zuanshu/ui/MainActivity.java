/*
 * Home screen that shows six entries in a four-column grid and routes each tap by entry id to
 * another activity; the camera entry first asks for camera permission. Before that,
 * checkPrivacyPolicy shows a consent panel until the user agrees, remembering the answer in the
 * "zuanshu" preferences under "show". Agreeing, or an earlier stored agreement, leads to a storage
 * permission request. Once both storage permissions are granted, the "tessdata" assets are handed
 * to AssetCopier for an asynchronous copy to "zuanshu/tessdata", the folder WriteActivity's
 * recognizer reads from.
 */
package com.fenrevo.zuanshu.ui;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.fenrevo.zuanshu.R;
import com.fenrevo.zuanshu.adapter.MainAdapter;
import com.fenrevo.zuanshu.model.MainData;
import com.fenrevo.zuanshu.util.AssetCopier;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.internals.AnkoInternals;

public final class MainActivity extends AppCompatActivity {
    /**
     * Created on first use by findCachedView; holds views by id for this activity.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come after setContentView, since it reads the panel views from the inflated layout.
        checkPrivacyPolicy();
        ((RecyclerView) findCachedView(R.id.mainRecy)).setLayoutManager(new GridLayoutManager(this,4));
        // The ids 0 to 5 given here line up with the cases in the click handler below, which
        // routes on getId().
        List<MainData> mainList = CollectionsKt.listOf(new MainData(0,R.string.main_0,R.mipmap.main_0),
                new MainData(1,R.string.main_1,R.mipmap.main_1),
                new MainData(2,R.string.main_2,R.mipmap.main_2),
                new MainData(3,R.string.main_3,R.mipmap.main_3),
                new MainData(4,R.string.main_4,R.mipmap.main_4),
                new MainData(5,R.string.main_5,R.mipmap.main_5));
        MainAdapter adapter = new MainAdapter(mainList, new Function1<MainData, Unit>() {
            @Override
            public Unit invoke(MainData it) {
                // An id outside 0 to 5 falls to default and does nothing; Unit.INSTANCE is
                // returned because the Kotlin Function1 must yield a value.
                switch (it.getId()) {
                    case 0:
                        // An empty Pair array means the started activity gets no intent extras.
                        AnkoInternals.internalStartActivity(MainActivity.this, ImageActivity.class, new Pair[0]);
                        break;
                    case 1:
                        AnkoInternals.internalStartActivity(MainActivity.this, WriteActivity.class, new Pair[0]);
                        break;
                    case 2:
                        // The camera entry does not start an activity here; CameraScanActivity
                        // opens only from the granted callback.
                        requestCameraPermission();
                        break;
                    case 3:
                        AnkoInternals.internalStartActivity(MainActivity.this, SearchActivity.class, new Pair[0]);
                        break;
                    case 4:
                        AnkoInternals.internalStartActivity(MainActivity.this, ChangeActivity.class, new Pair[0]);
                        break;
                    case 5:
                        AnkoInternals.internalStartActivity(MainActivity.this, AboutActivity.class, new Pair[0]);
                        break;
                   default:
                }
                return Unit.INSTANCE;
            }
        });
        ((RecyclerView) findCachedView(R.id.mainRecy)).setAdapter(adapter);
    }

    private void checkPrivacyPolicy() {
        // The holder lets the agree listener below reach the same preferences object later.
        Ref.ObjectRef<SharedPreferences> sp = new Ref.ObjectRef<>();
        sp.element = getSharedPreferences("zuanshu", Context.MODE_PRIVATE);
        // The default of true makes a first launch, with no stored key, show the panel; only the
        // agree click writes false.
        if (sp.element.getBoolean("show",true)) {
            LinearLayoutCompat llPop = (LinearLayoutCompat) findCachedView(R.id.popLl);
            llPop.setVisibility(View.VISIBLE);
            SpannableStringBuilder sb = new SpannableStringBuilder(getResources().getString(R.string.license_content_2));
            ClickableSpan protocol = new ClickableSpan() {
                @Override
                public void onClick(View p0) {
                    // Type 1 tells WebActivity to use its main_6 title.
                    AnkoInternals.internalStartActivity(MainActivity.this, WebActivity.class, new Pair[]{TuplesKt.to("type", 1)});
                }
            };
            ClickableSpan privacy = new ClickableSpan() {
                @Override
                public void onClick(View p0) {
                    // Type 0, which is also WebActivity's default, gives the main_7 title.
                    AnkoInternals.internalStartActivity(MainActivity.this, WebActivity.class, new Pair[]{TuplesKt.to("type", 0)});
                }
            };
            // The spans cover characters 4 to 9 and 11 to 16 of license_content_2, end exclusive;
            // a string shorter than 17 characters makes setSpan throw.
            sb.setSpan(protocol,4,10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.setSpan(privacy,11,17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            TextView contentTv = (TextView) findCachedView(R.id.contentTv);
            contentTv.setText(sb);
            ((TextView) findCachedView(R.id.contentTv)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView) findCachedView(R.id.disagreeTv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Nothing is written on disagree, so the panel appears again on the next
                    // launch.
                    finish();
                }
            });
            ((TextView) findCachedView(R.id.agreeTv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The storage request starts before the panel hides, and "show" is saved with
                    // commit, which writes synchronously, so later launches take the else branch.
                    requestStoragePermission();
                    LinearLayoutCompat llPop = (LinearLayoutCompat) findCachedView(R.id.popLl);
                    llPop.setVisibility(View.GONE);
                    SharedPreferences.Editor edit = sp.element.edit();
                    edit.putBoolean("show",false);
                    edit.commit();
                }
            });
        } else {
            // A returning user who already agreed goes straight to the storage request.
            requestStoragePermission();
        }
    }

    /**
     * 弹出询问授权的框
     */
    private void requestCameraPermission() {
        // A denial only shows a toast, and the entry can be tapped again to ask once more.
        Dexter.withActivity(this).withPermission(Manifest.permission.CAMERA).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                AnkoInternals.internalStartActivity(MainActivity.this, CameraScanActivity.class, new Pair[0]);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Toast toast = Toast.makeText(MainActivity.this, R.string.toast_camera, Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continuing the request without showing a rationale lets the system permission
                // dialog appear.
                token.continuePermissionRequest();
            }
        }).check();
    }

    private void requestStoragePermission() {
        Dexter.withActivity(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Granting just one of the two permissions counts as a denial and only shows the
                // toast.
                if (report.areAllPermissionsGranted()) {
                    AssetCopier.getInstance(MainActivity.this).copyAssetsAsync("tessdata","zuanshu/tessdata");
                } else {
                    Toast toast = Toast.makeText(MainActivity.this, R.string.toast_sd, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Looks up a view by id, caching the result.
     */
    public View findCachedView(int id) {
        // Same lazy cache as in the other activities; a null result is retried on the next lookup.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
