/*
 * Replaces YuvImage in the tests that use it. The constructor only keeps the NV21 bytes and the
 * frame size. compressToJpeg turns the requested rectangle into RGB pixel by pixel and writes a
 * JPEG through ImageIO, ignoring format, strides and quality.
 */
package com.fenrevo.zuanshu;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's NV21 to JPEG encoding, which Robolectric leaves out, done with the JDK's ImageIO. */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    private byte[] data;
    private int width;
    private int height;

    @Implementation
    protected void __constructor__(byte[] yuv, int format, int width, int height, int[] strides) {
        this.data = yuv;
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException {
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                int luma = data[(rectangle.top + y) * width + rectangle.left + x] & 0xff;
                // NV21 keeps width*height luma bytes first, then interleaved V,U pairs, each pair
                // shared by a 2x2 block of pixels. For width 1280 and height 720, pixel (5, 3)
                // reads the pair at 921600 + 1*1280 + 4 = 922884.
                int chroma = width * height + (rectangle.top + y) / 2 * width + ((rectangle.left + x) & ~1);
                int v = (data[chroma] & 0xff) - 128;
                int u = (data[chroma + 1] & 0xff) - 128;
                // Uses BT.601 coefficients; each channel is clamped to 0..255 and packed as
                // 0xRRGGBB.
                image.setRGB(x, y, clamp(luma + 1.402 * v) << 16 | clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u));
            }
        }
        return ImageIO.write(image, "jpg", stream);
    }

    private static int clamp(double value) {
        // Clamps, then truncates toward zero, so 255.9 becomes 255 and -3 becomes 0.
        return (int) Math.max(0, Math.min(255, value));
    }
}
