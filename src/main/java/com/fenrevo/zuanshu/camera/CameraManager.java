/*
 * Keeps one android.hardware.Camera handle in a field. openCamera opens it and binds it to a
 * surface, setDisplayOrientation and startPreview then act on it, stopPreview and closeCamera undo
 * those steps, and the light methods rewrite its flash mode. The order open, orient, start is
 * required because those three use the field without a null check. stopPreview, closeCamera and
 * the flash calls do nothing once the field is null.
 */
package com.fenrevo.zuanshu.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the back camera for CameraScanActivity: opens it onto a preview surface, turns the preview
 * upright, hands frames to a callback and switches the torch.
 */
public final class CameraManager {
    /**
     * Null before openCamera and after closeCamera; isOpen reports exactly that.
     */
    private Camera camera;

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the back camera at its largest preview size, so that an upright frame is large enough
     * for the square that the scan cuts from it.
     */
    public void openCamera(SurfaceHolder holder, Context context) throws IOException {
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size largest = parameters.getPreviewSize();
        // Starts from the current size and keeps whichever has the most pixels, so 1280x720
        // (921600) wins over 640x480 (307200). On a tie the earlier size stays, since the
        // comparison is strict.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        parameters.setPreviewSize(largest.width, largest.height);
        camera.setParameters(parameters);
        camera.setPreviewDisplay(holder);
    }

    /** Turns the preview by the display's rotation and the camera's mounting orientation. */
    public void setDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
        }
        // A back camera mounted at 90 with the display at rotation 0 gives (90 - 0 + 360) % 360 =
        // 90. A front camera adds the angles and mirrors the result, so orientation 270 at
        // rotation 90 gives (360 - 0) % 360 = 0.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    public void startPreview(Camera.PreviewCallback callback) {
        camera.setPreviewCallback(callback);
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            // The callback is cleared before stopping, so the handler the activity passed in is
            // let go together with the preview.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void closeCamera() {
        if (camera != null) {
            // Nulling the field after release turns a second close, and any later stop or flash
            // call, into a no-op.
            camera.release();
            camera = null;
        }
    }

    public void turnOnLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnOffLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            // Parameters are read, changed and written back whole, so other settings such as the
            // chosen preview size are kept.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
