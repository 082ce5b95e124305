/*
 * Stand-in for tess-two's TessBaseAPI, whose native libraries are built for Android devices and do
 * not load on the JVM host. It keeps tess-two's calling form and hands every call on to the system
 * Tesseract (Debian's libtesseract5) through Tess4J's TessAPI, which binds each function
 * on its first call.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

public class TessBaseAPI {
    private static final TessAPI TESS = TessAPI.INSTANCE;
    private ITessAPI.TessBaseAPI handle;
    private boolean recycled;

    /**
     * datapath holds tessdata/, which holds language.traineddata. As in tess-two, an engine that
     * was ended can't be initialised again.
     */
    public boolean init(String datapath, String language) {
        if (recycled) {
            throw new IllegalStateException("init after end");
        }
        if (handle == null) {
            handle = TESS.TessBaseAPICreate();
        }
        // The folders are not checked before the native call, so a datapath without tessdata/
        // makes init return false here, where tess-two throws IllegalArgumentException.
        return TESS.TessBaseAPIInit3(handle, datapath + "/tessdata", language) == 0;
    }

    /** Takes the bitmap as 8-bit grey, transparent pixels counting as white. */
    public void setImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer grey = ByteBuffer.allocateDirect(pixels.length);
        for (int pixel : pixels) {
            int luma = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            int alpha = Color.alpha(pixel);
            grey.put((byte) ((luma * alpha + 255 * (255 - alpha)) / 255));
        }
        grey.flip();
        TESS.TessBaseAPISetImage(handle, grey, width, height, 1, width);
    }

    public String getUTF8Text() {
        return take(TESS.TessBaseAPIGetUTF8Text(handle));
    }

    public String getHOCRText(int page) {
        return take(TESS.TessBaseAPIGetHOCRText(handle, page));
    }

    public void clear() {
        if (handle != null) {
            TESS.TessBaseAPIClear(handle);
        }
    }

    public void end() {
        if (handle != null) {
            TESS.TessBaseAPIEnd(handle);
            TESS.TessBaseAPIDelete(handle);
            handle = null;
        }
        recycled = true;
    }

    /** Recognition runs inside the caller's get call, with no monitor to cancel: nothing is left to stop. */
    public void stop() {
    }

    private static String take(Pointer text) {
        if (text == null) {
            return null;
        }
        String result = text.getString(0, "UTF-8");
        TESS.TessDeleteText(text);
        return result;
    }
}
