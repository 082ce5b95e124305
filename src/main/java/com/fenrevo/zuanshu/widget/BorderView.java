/*
 * Shows a translucent dark overlay with a clear square window outlined in white, drawn on a
 * surface stacked above the app's window. When the surface is created, the view records its size
 * and starts a thread that draws this single frame and then ends. When the surface is destroyed,
 * the view interrupts that thread and drops its reference. Size changes cause no redraw, because
 * surfaceChanged is empty.
 */
package com.fenrevo.zuanshu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class BorderView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private Paint clearPaint;
    private Paint borderPaint;

    /**
     * Field initialisers run after the superclass constructor, so the holder already exists when
     * the constructor registers the callback on it.
     */
    private SurfaceHolder surfaceHolder = getHolder();
    private Canvas canvas;

    private Thread drawThread;
    private int viewWidth;
    private int viewHeight;

    public BorderView(Context context) {
        this(context, null);
    }

    public BorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceHolder.addCallback(this);
        // A transparent pixel format together with top z-order lets both the dim and the cleared
        // window show over whatever lies beneath this view.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(Color.WHITE);
        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // CLEAR mode sets every covered pixel to zero, so the rectangle erases the dim to full
        // transparency and the white colour never shows.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);

        setKeepScreenOn(true);
    }


    // Dims the whole surface and cuts a clear, outlined window above the centre.
    private void drawFrame() {
        try {
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                // Black at alpha 100 of 255 gives about 39% opacity.
                canvas.drawARGB(100, 0, 0, 0);
            }

            // The window is a fixed 400 by 400 pixels with its bottom at the vertical centre. For
            // example, a 1080 by 1920 view gives left 340, right 740, top 560 and bottom 960.
            int left = viewWidth / 2 - 200;
            int right = viewWidth / 2 + 200;
            int top = viewHeight / 2 - 400;
            int bottom = viewHeight / 2;

            if (canvas != null) {
                canvas.drawRect(new RectF(left, top, right, bottom), clearPaint);
            }
            if (canvas != null) {
                canvas.drawLine(left, top, left, bottom, borderPaint);
            }
            if (canvas != null) {
                canvas.drawLine(left, top, right, top, borderPaint);
            }
            if (canvas != null) {
                canvas.drawLine(right, top, right, bottom, borderPaint);
            }
            if (canvas != null) {
                canvas.drawLine(right, bottom, left, bottom, borderPaint);
            }

            borderPaint.setAntiAlias(true);
            borderPaint.setDither(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only a canvas that was actually locked is posted, which shows the frame and releases
            // the lock.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {
            drawThread.interrupt();
            drawThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        // Each thread draws exactly one frame and then finishes.
        drawFrame();
    }
}
