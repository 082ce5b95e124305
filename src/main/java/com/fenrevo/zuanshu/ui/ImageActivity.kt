/*
 * Lets the user pick or shoot a photo through TakePhoto, crops and compresses it, shows it as a
 * preview, and runs Tesseract OCR on it. The activity forwards its lifecycle, result and
 * permission callbacks to the takePhoto proxy. Permission checks go through invoke(), which keeps
 * a pending request in invokeParam, and onRequestPermissionsResult resumes it. A successful pick
 * lands in takeSuccess, which fills the preview that recognizeText later reads. The single
 * tessBaseApi is shared by the recognition thread and onBackPressed, and both lock on it so the
 * engine is never ended mid-run.
 */
package com.fenrevo.zuanshu.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.widget.Toast
import com.googlecode.tesseract.android.TessBaseAPI
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.fenrevo.zuanshu.R
import java.io.File
import kotlinx.android.synthetic.main.activity_image.*
import org.jetbrains.anko.indeterminateProgressDialog
import android.support.v7.app.AppCompatActivity

class ImageActivity : AppCompatActivity(), TakePhoto.TakeResultListener, InvokeListener {

    /**
     * 图片裁剪参数
     */
    private val cropOptions = CropOptions.Builder().setWithOwnCrop(false).create()

    /**
     * 图片压缩参数
     */
    private val compressConfig = CompressConfig.Builder().setMaxPixel(800).create()

    /**
     * 权限处理对象
     */
    private var invokeParam: InvokeParam? = null

    /**
     * OCR 分析类
     */
    private val tessBaseApi = TessBaseAPI()

    /**
     * TakePhoto 实体类
     */
    private val takePhoto: TakePhoto by lazy {
        // This activity is passed as the InvokeListener, so calls made through this proxy go
        // through invoke() below before they reach TakePhotoImpl.
        TakePhotoInvocationHandler.of(this)
            .bind(TakePhotoImpl(this, this)) as TakePhoto
    }

    // initCreate
    override fun onCreate(savedInstanceState: Bundle?) {

        // Touching takePhoto here builds the lazy proxy and hands it the saved state before the
        // activity's own restore runs.
        takePhoto.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image)

        // 开启 actionBar 的 Home 回退键
        supportActionBar?.title = getString(R.string.main_0)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // 从相册选取一张图片
        galleryBtn.setOnClickListener { pickImage(0) }
        // 从相机获取一张图片
        photoBtn.setOnClickListener { pickImage(1) }
        // 点击开始操作
        recoBtn.setOnClickListener { recognizeText() }
    }

    // TakePhoto 的自定义回调
    override fun onSaveInstanceState(outState: Bundle?) {
        takePhoto.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    // TakePhoto 的自定义回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The library finishes the pick or crop it started from these results, and super still
        // receives every result.
        takePhoto.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    // TakePhoto 的自定义回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The raw grant result becomes a permission type, and handlePermissionsResult uses the
        // invokeParam kept by invoke() to resume the call that was waiting.
        var type: PermissionManager.TPermissionType? = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this)
    }

    // TakePhoto 的自定义回调
    override fun invoke(invokeParam: InvokeParam): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.method)
        // Only a call still waiting on a permission is remembered; for granted or denied types the
        // type is simply returned.
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }
        return type
    }


    // TakePhoto 的自定义回调
    // 成功从相机/相册获取图片后回调此方法，接下来是图片预览和识别部分
    override fun takeSuccess(result: TResult) {
        // 清空上次的结果
        resultTv.text = ""
        // Both text views always show the same recognition text.
        resultZuanTv.text = ""
        // Bitmap 解码
        chooseImg.setImageBitmap(BitmapFactory.decodeFile(result.image?.compressPath))
    }

    // TakePhoto 的自定义回调
    override fun takeFail(result: TResult?, msg: String?) {
        // Failure and cancel show the same toast and leave the current preview untouched.
        Toast.makeText(this, R.string.toast_cancel, Toast.LENGTH_SHORT).show()
    }

    // TakePhoto 的自定义回调
    override fun takeCancel() {
        Toast.makeText(this, R.string.toast_cancel, Toast.LENGTH_SHORT).show()
    }

    /**
     * 调用相册/相机获取图片
     * @param flag 0 从相册获取, 1 从相机获取
     */
    fun pickImage(flag: Int) {
        // The millisecond timestamp gives each pick its own file under zuanshu/temp, the same
        // external root the OCR data is loaded from.
        val file = File(Environment.getExternalStorageDirectory(), "/zuanshu/temp/" + System.currentTimeMillis() + ".jpg")
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        val imageUri = Uri.fromFile(file)

        // Compression is enabled again before every pick, with a limit of 800 pixels.
        takePhoto.onEnableCompress(compressConfig, true)
        // A flag other than 0 or 1 starts nothing, although the temp directory has already been
        // created.
        when (flag) {
            0 -> takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions)
            1 -> takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions)
        }
    }

    private fun recognizeText() {
        // The dialog is dismissed only from the UI block posted after recognition.
        var progressDialog = indeterminateProgressDialog(R.string.scan_ing)
        // 在子线程中进行 OCR 识别
        Thread {
            // One run at a time; the engine is kept for the next run and ended only on back.
            synchronized(tessBaseApi) {
                // init runs on every recognition with the zuanshu folder as data path and chi_zuan
                // as language; the engine is ended only in onBackPressed.
                tessBaseApi.init(Environment.getExternalStorageDirectory().absolutePath + "/zuanshu", "chi_zuan")

                // Reads the bitmap currently shown in the preview, which is the last image
                // delivered to takeSuccess.
                val bitmap = (chooseImg.drawable as BitmapDrawable).bitmap
                tessBaseApi.setImage(bitmap)

                var str = tessBaseApi.getUTF8Text()

                // An empty OCR result is replaced by a "no result" message, so the views never go
                // blank after a run.
                if (str.isEmpty()) {
                    str = getString(R.string.result_no)
                }

                // View updates and dismissing the dialog must happen on the UI thread, so they are
                // posted there.
                runOnUiThread {
                    //UI Thread work here
                    resultTv.text = str
                    resultZuanTv.text = str
                    progressDialog.dismiss()
                }
                // clear drops the image and results but keeps the engine initialised; this happens
                // while the lock is still held.
                tessBaseApi.clear()
            }
        }.start()
    }

    // 无论点击的 Actionbar 的按钮还是 OStoolbar 的按钮，都会回调这个方法
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // 判断是点击了回退键
        if (item?.itemId == android.R.id.home) {
            // The home arrow goes through onBackPressed so the engine is ended there as well.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // 映射回退键关闭
        // Waits for a recognition still running on its thread, so the engine is not freed under it.
        synchronized(tessBaseApi) {
            // This blocks the main thread until any running recognition releases the lock.
            tessBaseApi.end()
        }
        finish()
        super.onBackPressed()
    }
}
