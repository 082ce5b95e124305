/*
 * Exercises ImageActivity and WriteActivity on the bundled chars.png. A picked picture runs
 * through crop and is shown scaled, a camera capture first waits for the CAMERA permission, and
 * handwriting on the signature pad is read and then cleared. recognise taps the button, waits on
 * the progress dialog and checks that both result views agree; CameraScanTest reuses chars, read
 * and launchWithLanguageData. No gallery, camera or crop app runs, so the tests write the expected
 * files themselves and feed results back through receiveResult.
 */
package com.fenrevo.zuanshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevo.zuanshu.ui.ImageActivity;
import com.fenrevo.zuanshu.ui.MainActivity;
import com.fenrevo.zuanshu.ui.WriteActivity;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: picture and handwriting recognition, on a picture of 说文解字 in print; a pick's permission gate. */
public class RecognitionTest extends AppTest {

    static InputStream chars() {
        // The leading slash resolves from the test classpath root; each call returns a new stream,
        // so every caller can decode the picture afresh.
        return RecognitionTest.class.getResourceAsStream("/chars.png");
    }

    /** The characters read, without the spaces that Tesseract puts between them. */
    static String read(Activity screen, int id) {
        // Whitespace of any kind is removed, so "说 文" and "说文" compare equal.
        return ((TextView) screen.findViewById(id)).getText().toString().replaceAll("\\s", "");
    }

    /** Taps recognise, waits for the result and checks that both views hold it and the dialog is gone. */
    static String recognise(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.recoBtn).performClick();
        // The dialog must already be showing right after the tap; its dismissal marks the end of
        // recognition.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idleUntil(() -> !dialog.isShowing());
        assertFalse(read(screen, R.id.resultTv).isEmpty());
        // The plain view and the seal-script view must hold the same characters.
        assertEquals(read(screen, R.id.resultTv), read(screen, R.id.resultZuanTv));
        return read(screen, R.id.resultTv);
    }

    static MainActivity launchWithLanguageData() throws Exception {
        MainActivity main = launch(true, STORAGE);
        // Waits for the copied language data so the model file is complete before any recognition.
        awaitTessdata();
        return main;
    }

    @Test
    public void pickedPictureIsCroppedCompressedAndRead() throws Exception {
        ImageActivity image = start(ImageActivity.class, tap(launchWithLanguageData(), 0));
        ShadowActivity screen = shadowOf(image);
        File picked = File.createTempFile("picked", ".png");
        // A temporary copy of the picture that serves as the gallery's choice.
        Files.copy(chars(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);

        image.findViewById(R.id.galleryBtn).performClick();
        Intent gallery = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // The crop request points at the picked file and names an output location in EXTRA_OUTPUT.
        assertEquals(Uri.fromFile(picked), crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Since no crop app runs, the picture is written uncropped to the output the activity
        // asked for.
        Files.copy(picked.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        screen.receiveResult(crop, Activity.RESULT_OK, null);

        Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.chooseImg)).getDrawable()).getBitmap();
        // The shown picture is expected at 800 by 266 pixels.
        assertEquals(800, shown.getWidth());
        assertEquals(266, shown.getHeight());
        String text = recognise(image);
        assertTrue(text, text.contains("说文"));
        // A second read of the same picture must give the same text.
        assertEquals(text, recognise(image));

        image.findViewById(R.id.galleryBtn).performClick();
        // Cancelling the gallery shows toast_cancel.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(image.getString(R.string.toast_cancel), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the camera button, checks that the camera is asked for first, and answers. */
    static void captureAnswering(ImageActivity image, int answer) {
        image.findViewById(R.id.photoBtn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(image).getLastRequestedPermission();
        // Only CAMERA is asked for, and it is asked for through the platform's request-permissions
        // intent.
        assertEquals("[android.permission.CAMERA]", Arrays.toString(asked.requestedPermissions));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(image).getNextStartedActivityForResult().intent.getAction());
        // Delivers the answer as if it came from the system dialog.
        image.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
    }

    @Test
    public void captureWaitsForTheCameraPermission() throws Exception {
        MainActivity main = launch(true, STORAGE);
        ImageActivity refused = start(ImageActivity.class, tap(main, 0));
        captureAnswering(refused, PackageManager.PERMISSION_DENIED);
        // A refusal ends in toast_cancel.
        assertEquals(refused.getString(R.string.toast_cancel), ShadowToast.getTextOfLatestToast());

        // A second ImageActivity from the same home screen has to ask again.
        ImageActivity image = start(ImageActivity.class, tap(main, 0));
        captureAnswering(image, PackageManager.PERMISSION_GRANTED);
        ShadowActivity screen = shadowOf(image);
        Intent capture = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera app's part by writing the picture to the output file that the capture
        // intent names.
        Files.copy(chars(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        screen.receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals(photo, crop.getData());
        // Cancelling the crop leaves the image view empty, even though a photo was taken.
        screen.receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertNull(((ImageView) image.findViewById(R.id.chooseImg)).getDrawable());
    }

    @Test
    public void handwritingIsReadAndCleared() throws Exception {
        WriteActivity write = start(WriteActivity.class, tap(launchWithLanguageData(), 1));
        SignaturePad pad = write.findViewById(R.id.signView);
        long now = SystemClock.uptimeMillis();
        // Three touch events draw one stroke from (50, 50) to (200, 100), which is enough to make
        // the pad non-empty.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 200, 100, 0));
        assertFalse(pad.isEmpty());

        // The stroke is replaced by the printed picture so that the read has known characters.
        pad.setSignatureBitmap(BitmapFactory.decodeStream(chars()));
        String text = recognise(write);
        assertTrue(text, text.contains("说文"));

        write.findViewById(R.id.clearBtn).performClick();
        assertTrue(pad.isEmpty());
        assertEquals("", read(write, R.id.resultTv));
        assertEquals("", read(write, R.id.resultZuanTv));
        // Recognising an empty pad yields the result_no text.
        assertEquals(write.getString(R.string.result_no), recognise(write));
    }
}
