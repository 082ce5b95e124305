/*
 * Shows a live camera preview, turns one preview frame at a time into a square crop, and reads its
 * text with a Tesseract engine on a worker thread before showing the text in two result views. The
 * camera opens only once its preview surface exists: onResume starts it at once if the surface is
 * still up, and otherwise registers this activity as surface callback so surfaceCreated starts it.
 * The scanning flag admits one frame until the worker is done, and the lock button stops new
 * frames. onPause stops and closes the camera, and the back key ends the engine unless a scan
 * runs.
 */
package com.fenrevo.zuanshu.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.fenrevo.zuanshu.R;
import com.fenrevo.zuanshu.camera.CameraManager;
import com.fenrevo.zuanshu.widget.ZuanTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

public final class CameraScanActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private CameraManager cameraManager;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume and onPause use it to decide
     * whether the surface callback is needed.
     */
    private boolean previewStarted;

    /**
     * Set on the UI thread when a frame is taken and cleared on the worker thread after the result
     * is posted; while true, onPreviewFrame drops frames and onBackPressed only shows a toast.
     */
    private boolean scanning;
    /**
     * While true, onPreviewFrame drops every frame, so the last result stays on screen.
     */
    private boolean locked;
    private TessBaseAPI tessApi;
    /**
     * Time of the last accepted torch toggle in epoch milliseconds; it is seeded in onCreate, so
     * taps in the first two seconds are ignored too.
     */
    private Long lastTapTime;
    /**
     * Toggled by the light button and kept across pause and resume.
     */
    private boolean lightOn;
    private String dataPath;
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_camera_scan);
        this.lastTapTime = Long.valueOf(System.currentTimeMillis());
        File storageDir = Environment.getExternalStorageDirectory();
        Intrinsics.checkExpressionValueIsNotNull(storageDir, "Environment.getExternalStorageDirectory()");
        // Directory under external storage that the engine is initialised from, with the language
        // chi_zuan.
        this.dataPath = storageDir.getAbsolutePath() + "/zuanshu";
        this.tessApi = new TessBaseAPI();
        TessBaseAPI api = this.tessApi;
        if (api == null) {
            Intrinsics.throwNpe();
        }

        api.init(this.dataPath, "chi_zuan");
        ((ImageView) this.findCachedView(R.id.backImg)).setOnClickListener(new BackClickListener());
        ((ImageView) this.findCachedView(R.id.lightImg)).setOnClickListener(new LightClickListener());
        ((ImageView) this.findCachedView(R.id.lockImg)).setOnClickListener(new LockClickListener());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new manager is made on each resume; the previous one had its camera closed in onPause.
        this.cameraManager = new CameraManager();
        // If the surface survived the pause, surfaceCreated will not fire again, so the camera is
        // started here directly; otherwise surfaceCreated starts it once the surface appears.
        if (this.previewStarted) {
            SurfaceView surfaceView = (SurfaceView) this.findCachedView(R.id.surfaceView);
            Intrinsics.checkExpressionValueIsNotNull(surfaceView, "surfaceView");
            SurfaceHolder holder = surfaceView.getHolder();
            Intrinsics.checkExpressionValueIsNotNull(holder, "surfaceView.holder");
            this.startCamera(holder);
        } else {
            SurfaceView surfaceView = (SurfaceView) this.findCachedView(R.id.surfaceView);
            Intrinsics.checkExpressionValueIsNotNull(surfaceView, "surfaceView");
            surfaceView.getHolder().addCallback(this);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Intrinsics.checkParameterIsNotNull(holder, "p0");
        // Only the first creation after a destroy starts the camera.
        if (!this.previewStarted) {
            this.previewStarted = true;
            this.startCamera(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only logs the new size; the preview is not reconfigured.
        Log.e("TAG", "--" + width + "---" + height);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume waits for a fresh surface through the callback.
        this.previewStarted = false;
        CameraManager manager = this.cameraManager;
        if (manager != null) {
            manager.stopPreview();
        }
    }

    /**
     * Opens the camera on the given surface with this activity as preview callback, sets display
     * orientation 0 and starts the preview, and does nothing if the manager's camera is already
     * open. Any exception is printed and not rethrown.
     */
    private final void startCamera(SurfaceHolder holder) {
        CameraManager manager = this.cameraManager;
        if (manager == null) {
            Intrinsics.throwNpe();
        }

        if (manager.isOpen()) {
            return;
        }

        try {
            manager = this.cameraManager;
            if (manager == null) {
                Intrinsics.throwNpe();
            }

            manager.openCamera(holder, this);
            manager = this.cameraManager;
            if (manager == null) {
                Intrinsics.throwNpe();
            }

            manager.setDisplayOrientation(this, 0);
            manager = this.cameraManager;
            if (manager == null) {
                Intrinsics.throwNpe();
            }

            manager.startPreview(this);
            // A torch left on when the camera was closed at pause comes back on with it.
            if (this.lightOn) {
                manager.turnOnLight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        CameraManager manager = this.cameraManager;
        if (manager == null) {
            Intrinsics.throwNpe();
        }

        manager.stopPreview();
        manager = this.cameraManager;
        if (manager == null) {
            Intrinsics.throwNpe();
        }

        manager.closeCamera();
        // onResume registers the callback only when no surface had been started, so it is removed
        // here in that same case, which keeps a single registration across resumes.
        if (!this.previewStarted) {
            SurfaceView surfaceView = (SurfaceView) this.findCachedView(R.id.surfaceView);
            Intrinsics.checkExpressionValueIsNotNull(surfaceView, "surfaceView");
            SurfaceHolder holder = surfaceView.getHolder();
            holder.removeCallback(this);
        }

        super.onPause();
    }

    /**
     * Reads the bitmap's text on a new thread and posts the result back with runOnUiThread,
     * because views may only be touched on the UI thread. Afterwards scanning is cleared, so the
     * next preview frame can start another scan.
     */
    public final void recognize(final Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // The engine gets a mutable ARGB_8888 copy of the RGB_565 crop built in
                // onPreviewFrame.
                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                TessBaseAPI api = CameraScanActivity.this.tessApi;
                if (api != null) {
                    api.setImage(copy);
                }

                api = CameraScanActivity.this.tessApi;
                if (api != null) {
                    api.getHOCRText(0);
                }

                final Ref.ObjectRef<String> ref = new Ref.ObjectRef<>();
                api = CameraScanActivity.this.tessApi;
                // A null text becomes an empty string, and an empty one becomes the result_no
                // message, so the views never get null or an empty string.
                String text = api != null ? api.getUTF8Text() : null;
                ref.element = text != null ? text : "";
                api = CameraScanActivity.this.tessApi;
                if (api != null) {
                    // The engine's image is cleared after reading, before the next frame sets a
                    // new one.
                    api.clear();
                }

                if (ref.element.length() == 0) {
                    String noResult = CameraScanActivity.this.getString(R.string.result_no);
                    Intrinsics.checkExpressionValueIsNotNull(noResult, "getString(R.string.result_no)");
                    ref.element = noResult;
                }

                CameraScanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Show at most the first six recognised characters.
                        if (ref.element.length() > 6) {
                            TextView resultView = (TextView) CameraScanActivity.this.findCachedView(R.id.resultTv);
                            Intrinsics.checkExpressionValueIsNotNull(resultView, "resultTv");
                            resultView.setText(ref.element.subSequence(0, 6));
                            ZuanTextView zuanView = (ZuanTextView) CameraScanActivity.this.findCachedView(R.id.resultZuanTv);
                            Intrinsics.checkExpressionValueIsNotNull(zuanView, "resultZuanTv");
                            zuanView.setText(ref.element.subSequence(0, 6));
                        } else {
                            TextView resultView = (TextView) CameraScanActivity.this.findCachedView(R.id.resultTv);
                            Intrinsics.checkExpressionValueIsNotNull(resultView, "resultTv");
                            resultView.setText(ref.element);
                            ZuanTextView zuanView = (ZuanTextView) CameraScanActivity.this.findCachedView(R.id.resultZuanTv);
                            Intrinsics.checkExpressionValueIsNotNull(zuanView, "resultZuanTv");
                            zuanView.setText(ref.element);
                        }

                        // Once the text is shown, the status line switches from scan_ing to
                        // scan_result.
                        TextView doingView = (TextView) CameraScanActivity.this.findCachedView(R.id.doingTv);
                        doingView.setText(R.string.scan_result);
                    }
                });
                // Runs right after the post and possibly before the UI update itself, so the next
                // frame can already be taken while the result is being set.
                CameraScanActivity.this.scanning = false;
            }
        });
        thread.start();
    }

    @Override
    public void onBackPressed() {
        Toast toast;
        // While a scan runs the engine is in use, so leaving is refused with a toast. Otherwise stop,
        // clear and end are called on the engine before the default back action.
        if (this.scanning) {
            toast = Toast.makeText(this, R.string.scan_ing, Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText…         show()\n        }");
        } else {
            TessBaseAPI api = this.tessApi;
            if (api != null) {
                api.stop();
            }

            api = this.tessApi;
            if (api != null) {
                api.clear();
            }

            api = this.tessApi;
            if (api != null) {
                api.end();
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Intrinsics.checkParameterIsNotNull(camera, "p1");
        // Frames are dropped while locked or while a scan runs, so at most one recognition is
        // started at a time.
        if (this.locked) {
            return;
        }

        if (this.scanning) {
            return;
        }

        this.scanning = true;
        TextView doingView = (TextView) this.findCachedView(R.id.doingTv);
        doingView.setText(R.string.scan_ing);
        Camera.Parameters parameter = camera.getParameters();
        Intrinsics.checkExpressionValueIsNotNull(parameter, "p1.parameters");
        Camera.Size previewSize = parameter.getPreviewSize();
        // Preview frames arrive as NV21 and are converted to JPEG before decoding.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss at its lowest before the text is read.
        yuvImage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 100, baos);
        byte[] rawImage = baos.toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(rawImage, "baos.toByteArray()");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the decoded
        // frame's memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);
        if (bitmap == null) {
            return;
        }
        Bitmap frame = bitmap;
        // Landscape frames are rotated to portrait.
        if (frame.getHeight() <= frame.getWidth()) {
            // Rotating about the centre swaps the sides, e.g. a 1280x720 frame becomes 720x1280; a
            // square frame is rotated too.
            Matrix matrix = new Matrix();
            matrix.setRotate(90.0F, frame.getWidth() / 2f, frame.getHeight() / 2f);
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        }

        if (frame == null) {
            Intrinsics.throwNpe();
        }

        int height = frame.getHeight();
        // Crops a 400x400 square centred horizontally, with its top edge 400 above the vertical
        // middle but not above the frame's top. Example: 720x1280 gives x = 360-200 = 160 and
        // y = 640-400 = 240; 480x640 gives x = 40 and y = 0. A frame narrower or lower than 400
        // gets a square as wide or high as the frame.
        int size = Math.min(400, Math.min(frame.getWidth(), height));
        Bitmap square = Bitmap.createBitmap(frame, frame.getWidth() / 2 - size / 2, Math.max(0, height / 2 - 400), size, size);
        ((ImageView) this.findCachedView(R.id.scanImg)).setImageBitmap(square);
        Intrinsics.checkExpressionValueIsNotNull(square, "square");
        this.recognize(square);
    }

    /**
     * Looks a view up with findViewById and caches it by id; a null result is stored too, so that
     * id is searched again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Routes the back icon through onBackPressed, so a running scan refuses it the same way.
     */
    private final class BackClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            CameraScanActivity.this.onBackPressed();
        }
    }

    private final class LightClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            long currentTime = System.currentTimeMillis();
            Long lastTime = CameraScanActivity.this.lastTapTime;
            if (lastTime == null) {
                Intrinsics.throwNpe();
            }

            // Ignore taps within two seconds of the previous toggle.
            if (currentTime - lastTime.longValue() > 2000) {
                // Only an accepted tap moves the timestamp, so ignored taps don't extend the wait:
                // with the last toggle at t, a tap at t+1500 ms is ignored and one at t+2001 ms
                // toggles.
                CameraScanActivity.this.lastTapTime = currentTime;
                // The flag, the icon and the manager's torch are switched together; startCamera
                // reads the flag after a resume.
                if (!CameraScanActivity.this.lightOn) {
                    CameraScanActivity.this.lightOn = true;
                    ((ImageView) CameraScanActivity.this.findCachedView(R.id.lightImg)).setImageResource(R.mipmap.light_on);
                    CameraManager manager = CameraScanActivity.this.cameraManager;
                    if (manager == null) {
                        Intrinsics.throwNpe();
                    }

                    manager.turnOnLight();
                } else {
                    CameraScanActivity.this.lightOn = false;
                    ((ImageView) CameraScanActivity.this.findCachedView(R.id.lightImg)).setImageResource(R.mipmap.light_off);
                    CameraManager manager = CameraScanActivity.this.cameraManager;
                    if (manager == null) {
                        Intrinsics.throwNpe();
                    }

                    manager.turnOffLight();
                }
            }

        }
    }

    private final class LockClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Toggles the flag that onPreviewFrame reads and swaps the lock icon to match.
            if (CameraScanActivity.this.locked) {
                CameraScanActivity.this.locked = false;
                ((ImageView) CameraScanActivity.this.findCachedView(R.id.lockImg)).setImageResource(R.mipmap.lock_off);
            } else {
                CameraScanActivity.this.locked = true;
                ((ImageView) CameraScanActivity.this.findCachedView(R.id.lockImg)).setImageResource(R.mipmap.lock_on);
            }

        }
    }

}
