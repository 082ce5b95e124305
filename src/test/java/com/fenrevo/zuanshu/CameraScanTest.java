/*
 * Drives CameraScanActivity through a fake camera. A back camera mounted at 90 degrees is
 * registered, surface creation is fired by hand, and synthetic NV21 frames go straight into the
 * preview callback. The test checks the busy label and back-press toast while a frame is read, the
 * 400 by 400 cut and its recognised text, and the torch. It also checks the lock, after which a
 * new frame leaves the result in place, and a second scan on a blank 640 by 480 frame.
 * ShadowYuvImage supplies the JPEG encoding of frames.
 */
package com.fenrevo.zuanshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevo.zuanshu.camera.CameraManager;
import com.fenrevo.zuanshu.ui.CameraScanActivity;
import com.fenrevo.zuanshu.ui.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the camera scan, on a landscape preview frame holding 说文解字 in the scan square. */
@Config(shadows = ShadowYuvImage.class)
public class CameraScanTest extends AppTest {
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;

    /** An NV21 landscape frame that, turned upright, shows the picture in the square the scan cuts. */
    static byte[] frame() {
        // Portrait canvas, 720 wide and 1280 tall: the frame as it looks once turned upright. The
        // picture goes at left 160, top 340, right 560, bottom 473, which is 400 by 133 and
        // centred horizontally.
        Bitmap upright = Bitmap.createBitmap(HEIGHT, WIDTH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(upright);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(BitmapFactory.decodeStream(RecognitionTest.chars()), null,
                new Rect(HEIGHT / 2 - 200, WIDTH / 2 - 300, HEIGHT / 2 + 200, WIDTH / 2 - 167), null);
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // Chroma bytes of 128 mean zero colour difference, so ShadowYuvImage decodes each pixel as
        // grey at its luma.
        java.util.Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Landscape pixel (x, y) takes upright pixel (719 - y, x); for example (0, 0)
                // takes the upright top-right corner. This makes the upright picture the frame
                // turned 90 degrees clockwise, matching the back camera's 90-degree mounting. The
                // red channel serves as luma.
                nv21[y * WIDTH + x] = (byte) Color.red(upright.getPixel(HEIGHT - 1 - y, x));
            }
        }
        return nv21;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int icon(CameraScanActivity scan, int id) {
        // The resource id that the ImageView's current drawable was created from, used to tell
        // icon states apart.
        return shadowOf(((ImageView) scan.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void previewFramesAreCutAndRead() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registered before the screen opens, so the orientation computed from it, 90 at display
        // rotation 0, can be checked below.
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = RecognitionTest.launchWithLanguageData();
        shadowOf(main.getApplication()).grantPermissions("android.permission.CAMERA");
        CameraScanActivity scan = start(CameraScanActivity.class, tap(main, 2));
        long opened = System.currentTimeMillis();

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // The activity's surface callbacks are invoked by hand so that it opens the camera and
        // starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = (Camera) field(field(scan, "cameraManager"), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        Camera.Parameters parameters = camera.getParameters();
        // Set so that the preview size matches the 1280 by 720 frame fed next.
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        byte[] frame = frame();
        TextView doing = scan.findViewById(R.id.doingTv);
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(scan.getString(R.string.scan_ing), doing.getText().toString());
        // A back press while a frame is being read only toasts the busy label and keeps the screen
        // open.
        scan.onBackPressed();
        assertEquals(scan.getString(R.string.scan_ing), ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());

        idleUntil(() -> doing.getText().toString().equals(scan.getString(R.string.scan_result)));
        Bitmap cut = ((BitmapDrawable) ((ImageView) scan.findViewById(R.id.scanImg)).getDrawable()).getBitmap();
        assertEquals(400, cut.getWidth());
        assertEquals(400, cut.getHeight());
        String text = RecognitionTest.read(scan, R.id.resultTv);
        assertTrue(text, ((TextView) scan.findViewById(R.id.resultTv)).length() <= 6 && text.startsWith("说文"));
        assertEquals(text, RecognitionTest.read(scan, R.id.resultZuanTv));

        // The light taps are held until at least 2.1 seconds after the screen opened.
        Thread.sleep(Math.max(0, opened + 2100 - System.currentTimeMillis()));
        scan.findViewById(R.id.lightImg).performClick();
        scan.findViewById(R.id.lightImg).performClick();
        // After two taps, the icon and the camera's flash mode both read as torch.
        assertEquals(R.mipmap.light_on, icon(scan, R.id.lightImg));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        scan.findViewById(R.id.lockImg).performClick();
        assertEquals(R.mipmap.lock_on, icon(scan, R.id.lockImg));
        // With the lock on, a fresh frame leaves the label at the result.
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(scan.getString(R.string.scan_result), doing.getText().toString());

        scan.findViewById(R.id.lockImg).performClick();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        // An all-zero frame at a new preview size still starts a read, and that read reaches the
        // result label.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals(scan.getString(R.string.scan_ing), doing.getText().toString());
        idleUntil(() -> doing.getText().toString().equals(scan.getString(R.string.scan_result)));
    }
}
