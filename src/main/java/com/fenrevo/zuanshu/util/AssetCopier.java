/*
 * Copies a file or a whole folder tree from the app's assets to a path under external storage on a
 * new thread, then reports the outcome on the main thread. The worker posts message 1 on success,
 * or message 0 carrying errorMessage, to a main-looper Handler, which calls the registered
 * Callback. The copied flag and errorMessage are written by the recursive copy and read by the
 * worker once it ends.
 */
package com.fenrevo.zuanshu.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {

    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static AssetCopier instance;
    private Context context;
    private Callback callback;
    private String errorMessage;
    private volatile boolean copied;

    public static AssetCopier getInstance(Context context) {
        if (instance == null) {
            instance = new AssetCopier(context);
        }
        return instance;

    }


    private AssetCopier(Context context) {
        this.context = context;
    }

    /**
     * Bound to the main looper, so callbacks run on the main thread; with no callback set, the
     * outcome is dropped. The callback is read only when the message is handled, so one set on the
     * main thread right after copyAssetsAsync returns is already in place.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback != null) {
                if (msg.what == 1) {
                    callback.onSuccess();
                }
                if (msg.what == 0) {
                    callback.onError(msg.obj.toString());
                }
            }
        }
    };


    /**
     * 拷贝Asset文件夹下的文件回调结果：成功或异常
     */
    public AssetCopier copyAssetsAsync(final String assetPath, final String destFileName) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                copyAssetsRecursive(context, assetPath, destFileName);
                if (copied) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    handler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });
        thread.start();
        return this;
    }

    /**
     * Sets who hears the outcome, e.g. on the instance that copyAssetsAsync hands back.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     *  递归拷贝asset文件下的文件到指定路径下
     */
    private void copyAssetsRecursive(Context context, String assetPath, String destFileName) {
        // destFileName is relative to external storage. An asset whose listing is empty is copied
        // as a file; otherwise a directory is made and each child is copied under the same name,
        // e.g. assetPath "data" with child "x.bin" and destFileName "out" copies "data/x.bin" to
        // "out/x.bin".
        try {
            String[] fileNames = context.getAssets().list(assetPath);
            if (fileNames.length <= 0) {//如果是个文件
                File destFile = new File(Environment.getExternalStorageDirectory(), destFileName);
                // 关闭流: the try block closes both streams, also when copying fails
                try (InputStream is = context.getAssets().open(assetPath);
                     FileOutputStream fos = new FileOutputStream(destFile)) {
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    // 刷新此缓冲的输出流
                    fos.flush();
                }
            } else {//如果是文件夹
                File destFile = new File(Environment.getExternalStorageDirectory(), destFileName);
                if (!destFile.exists()) {
                    destFile.mkdirs();
                }
                for (String fileName : fileNames) {
                    if (!assetPath.equals("")) { // 如果是子文件夹
                        copyAssetsRecursive(context, assetPath + File.separator + fileName, destFileName + File.separator + fileName);
                    } else { // 如果是asset文件夹
                        copyAssetsRecursive(context, fileName, destFileName + File.separator + fileName);
                    }
                    // A child that failed has recorded its error; the folder fails with it.
                    if (!copied) {
                        return;
                    }
                }
            }
            // Reached only when this call threw nothing and, for a folder, every child was copied.
            copied = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including failing to open an asset or the output file, stops this
            // branch and is reported with its message.
            errorMessage = e.getMessage();
            copied = false;
        }
    }

    public interface Callback {
        void onSuccess();

        void onError(String errorMsg);
    }

}
