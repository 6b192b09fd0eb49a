/*
 * Shows a progress screen while a QR code bitmap is written to storage on a background thread. The
 * bitmap arrives through BaseApplication's GLOBAL_CACHE under "bitmap". initData takes it, starts
 * the spinner, optionally loads a native ad, then calls save. save picks a storage route by SDK
 * level and sends the outcome to the handler two seconds after the write. The handler swaps the
 * spinner for a button that opens ShareActivity or just closes.
 */
package com.brivaza.qrcode.ui.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.brivaza.qrcode.R
import com.brivaza.qrcode.ad.AdvertiseStrategy
import com.brivaza.qrcode.ad.NativeAdWrapper
import com.brivaza.qrcode.base.BaseActivity
import com.brivaza.qrcode.base.BaseApplication
import com.brivaza.qrcode.db.QrcodeRecordDao
import com.brivaza.qrcode.ui.activity.TemplateProgressActivity.TemplateProgressResult
import com.brivaza.qrcode.utils.BitmapUtils
import com.brivaza.qrcode.utils.DensityUtils
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * 生成二维码的界面
 */
class GenerateActivity : BaseActivity() {
    /**
     * 广告包装类
     */
    private var mNativeAdWrapper: NativeAdWrapper? = null
    /**
     * Built with the no-arg constructor, the handler uses the looper of the thread that creates
     * the activity, so handleMessage runs on the UI thread and may touch views.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 10086 is the what code set in save; any other message is ignored.
            if (msg.what == 10086) {
                val obj = msg.obj as TemplateProgressResult
                this@GenerateActivity.findViewById<ImageView>(R.id.img_dialog_generate_progress).visibility =
                    View.GONE
                this@GenerateActivity.findViewById<TextView>(R.id.tv_dialog_generate_go).visibility =
                    View.VISIBLE

                // On success the path is recorded via QrcodeRecordDao, and the button passes it to
                // ShareActivity as "imagePath" and closes this screen; on failure the button only
                // closes.
                if (obj.result) {
                    this@GenerateActivity.findViewById<TextView>(R.id.tv_dialog_generate_go).text =
                        "立即查看"
                    QrcodeRecordDao().saveQrcodeRecord(obj.path, 0)
                    this@GenerateActivity.findViewById<TextView>(R.id.tv_dialog_generate_go)
                        .setOnClickListener {
                            val intent =
                                Intent(mActivity, ShareActivity::class.java)
                            intent.putExtra("imagePath", obj.path)
                            this@GenerateActivity.startActivity(intent)
                            this@GenerateActivity.finish()
                        }
                } else {
                    this@GenerateActivity.findViewById<TextView>(R.id.tv_dialog_generate_go).text =
                        "保存失败"
                    this@GenerateActivity.findViewById<TextView>(R.id.tv_dialog_generate_go)
                        .setOnClickListener {
                            this@GenerateActivity.finish()
                        }
                }
                // Outside touches were blocked in initData, so the screen stays up until a result
                // is shown.
                this@GenerateActivity.setFinishOnTouchOutside(true)
            }
        }
    }


    override fun initData() {
        setFinishOnTouchOutside(false)
        // With no cached bitmap the activity closes at once and nothing else in initData runs.
        val bitmap =
            BaseApplication.GLOBAL_CACHE["bitmap"] as Bitmap? ?: run {
                this.finish()
                return
            }
        // The entry is cleared right after it is read, so the bitmap is consumed by this launch
        // only.
        BaseApplication.putData("bitmap", null)
        startAnimator()
        loadAd()
        save(bitmap)
    }

    override fun initView() {
        // post waits until the card has been laid out, then sets it to 90% of screen width; a 1080
        // px screen gives 972.
        findViewById<CardView>(R.id.card_activity_generate_root).post {
            val params = findViewById<CardView>(R.id.card_activity_generate_root).layoutParams
            params.width = (DensityUtils.getScreenWidth(mActivity) * 0.9f).toInt()
            findViewById<CardView>(R.id.card_activity_generate_root).layoutParams = params
        }
    }

    fun save(bitmap: Bitmap) {
        var tempFile: String? = null
        // From Android Q, success means saveBitmapToAlbum returned a non-empty path. Earlier
        // versions build a timestamped path under the public Pictures/brivaza folder and use the
        // boolean returned by saveBitmap.
        val callable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Callable {
                tempFile =
                    BitmapUtils.saveBitmapToAlbum(
                        this,
                        System.currentTimeMillis().toString() + ".png",
                        "image/png",
                        bitmap
                    )
                !TextUtils.isEmpty(tempFile)
            }
        } else {
            val rootPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
            tempFile = "$rootPath/brivaza/${System.currentTimeMillis()}.png"
            Callable {
                return@Callable BitmapUtils.saveBitmap(this, tempFile, bitmap)
            }
        }
        // A new single-thread executor is made for each call; shutdown right after execute still
        // lets the queued save finish before the thread ends.
        val executor = Executors.newSingleThreadExecutor()
        // The save and the result both run on the worker, so the main thread never waits.
        executor.execute {
            val msg = handler.obtainMessage()
            msg.what = 10086
            // call() runs the save first, so tempFile has been assigned on both branches by the
            // time the result bean is built.
            msg.obj = TemplateProgressResult(callable.call(), tempFile)
            // The 2000 ms delay starts after the save, so the spinner shows for the write time
            // plus two seconds.
            handler.sendMessageDelayed(msg, 2000)
        }
        executor.shutdown()
    }


    fun startAnimator() {
        val animator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.img_dialog_generate_progress),
            "rotation",
            0f,
            360f
        )
        // The rotation never ends here; the handler only hides its view.
        animator.repeatCount = ValueAnimator.INFINITE
        animator.start()
    }

    fun loadAd() {
        // The wrapper is kept in a field so onDestroy can release the ad.
        if (AdvertiseStrategy.isShowAdvertise()) {
            mNativeAdWrapper = NativeAdWrapper(
                this,
                findViewById<FrameLayout>(R.id.frame_dialog_generate)
            )
            mNativeAdWrapper!!.startLoad()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mNativeAdWrapper?.destroyAd()
    }

    override fun getRootView(): Int = R.layout.activity_generate

    override fun isNeedStatubar(): Boolean {
        return false
    }

}
