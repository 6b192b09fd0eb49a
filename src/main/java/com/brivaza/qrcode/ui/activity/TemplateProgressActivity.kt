/*
 * Shows a waiting screen with a spinning icon and an optional native ad while a QR code template
 * is combined into an image, then offers to open the result. initData picks one of two flows from
 * the "type" extra: a normal template or a custom template. Each flow reads its input from
 * BaseApplication's shared data slots and then clears them, so the caller must fill those slots
 * before starting this activity. Both flows post a TemplateProgressResult to the handler DELAY ms
 * after they finish. The handler hides the spinner, saves a record on success, and sets the button
 * to open ShareActivity or to close the screen.
 */
package com.brivaza.qrcode.ui.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.util.Log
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
import com.brivaza.qrcode.features.custom_template.CustomTemplateImpl
import com.brivaza.qrcode.features.custom_template.DynamicTemplate
import com.brivaza.qrcode.features.custom_template.SimpleTemplate
import com.brivaza.qrcode.features.template.CombineImpl
import com.brivaza.qrcode.features.template.DynamicCombine
import com.brivaza.qrcode.features.template.QrcodeTemplateStrategy
import com.brivaza.qrcode.features.template.SimpleCombine
import com.brivaza.qrcode.features.zxing.QrcodeConfig
import com.brivaza.qrcode.utils.DensityUtils
import com.brivaza.qrcode.utils.JsonUtils
import com.luck.picture.lib.entity.LocalMedia
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 模板二维码处理中等待页
 */
class TemplateProgressActivity : BaseActivity() {

    override fun initData() {
        // The screen cannot be dismissed by an outside touch while work is running; the handler
        // turns this back on once a result arrives.
        setFinishOnTouchOutside(false)
        startAnimator()
        loadAd()
        // A missing extra reads as 0, so it selects the normal template flow; any other value
        // selects the custom flow.
        if (intent.getIntExtra("type", 0) == 0) {
            startCombine()
        } else {
            startCustomCombine()
        }
    }

    override fun getRootView() = R.layout.activity_generate

    override fun initView() {
        // post defers the resize until the card has been laid out and has layoutParams; the width
        // becomes 90% of the screen, so a 1080 px screen gives 972 px.
        findViewById<CardView>(R.id.card_activity_generate_root).post {
            val lp = findViewById<CardView>(R.id.card_activity_generate_root).layoutParams
            lp.width = (DensityUtils.getScreenWidth(mActivity) * 0.9f).toInt()
            findViewById<CardView>(R.id.card_activity_generate_root).layoutParams = lp
        }
    }

    /**
     * 启动加载动画
     */
    fun startAnimator() {
        val animator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.img_dialog_generate_progress), "rotation", 0f, 360f
        )
        // The spinner turns until it is hidden.
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.start()
    }

    fun loadAd() {
        // The wrapper is only created when the strategy allows ads; otherwise mNativeAdWrapper
        // stays null.
        if (AdvertiseStrategy.isShowAdvertise()) {
            mNativeAdWrapper = NativeAdWrapper(this, findViewById<FrameLayout>(R.id.frame_dialog_generate))
            mNativeAdWrapper!!.startLoad()
        }
    }

    private var mNativeAdWrapper: NativeAdWrapper? = null

    override fun onDestroy() {
        super.onDestroy()
        // The ?. call skips cleanup when no ad was ever created.
        mNativeAdWrapper?.destroyAd()
    }

    /**
     * 普通模板生成
     */
    private fun startCombine() {
        // These casts throw if a slot is empty or holds another type, because neither target type
        // is nullable.
        val strategy = BaseApplication.getData("template_strategy") as QrcodeTemplateStrategy
        val content = BaseApplication.getData("template_content") as String
        // Clearing the slots right after reading means a second start of this activity finds them
        // empty.
        BaseApplication.putData("template_strategy", null)
        BaseApplication.putData("template_content", null)

        // The config is parsed from its JSON string only when no parsed object exists yet, and the
        // scanned content is then written into its options.
        if (strategy.qrcodeConfig == null) {
            strategy.qrcodeConfig =
                JsonUtils.fromJson(strategy.qrcodeConfigStr, QrcodeConfig::class.java)
        }
        strategy.qrcodeConfig!!.qrcodeOption.msg = content

        var combine: CombineImpl
        // backType 0 selects SimpleCombine; every other value selects DynamicCombine.
        if (strategy.backType == 0) {
            combine = SimpleCombine(mActivity, strategy)
        } else {
            combine = DynamicCombine(mActivity, strategy)
        }
        combine.setCombineCallback(object : CombineImpl.CombineCallback {
            override fun success(path: String?) {
                // Success and failure both post what 10086, delayed by DELAY (2000 ms), so the
                // outcome shows two seconds after the combine reports it.
                val message = handler.obtainMessage()
                message.obj = TemplateProgressResult(true, path)
                message.what = 10086
                handler.sendMessageDelayed(message, DELAY.toLong())
            }

            override fun fail(e: Exception?) {
                val message = handler.obtainMessage()
                message.what = 10086
                message.obj = TemplateProgressResult(false, null)
                handler.sendMessageDelayed(message, DELAY.toLong())
            }
        })
        combine.start()
    }

    /**
     * 自定义模板生成
     */
    private fun startCustomCombine() {
        // The single-thread executor runs the combine off the main thread; the shutdown below lets
        // this queued task finish while accepting no more work.
        val threadPool: ExecutorService = Executors.newSingleThreadExecutor()
        threadPool.execute {
            try {
                // The cast sits inside the try, so missing or wrong params are reported as a
                // failure instead of crashing the thread.
                val params =
                    BaseApplication.getData("custom_template") as CustomTemplateParams
                BaseApplication.putData("custom_template", null)
                val backWidth = params.width
                val backHeight = params.height
                val qrcode = params.bitmap
                Log.d("CombineActivity", "mimetype:" + params.backLocalMedia.mimeType)
                var combineImpl: CustomTemplateImpl
                // A background whose mime type is "image/gif" gets the animated DynamicTemplate;
                // any other type gets SimpleTemplate.
                if (params.backLocalMedia.mimeType.equals("image/gif")) {
                    combineImpl = DynamicTemplate(
                        mActivity, backWidth, backHeight, params.backLocalMedia, qrcode
                    )
                } else {
                    combineImpl = SimpleTemplate(
                        mActivity, backWidth, backHeight, params.backLocalMedia, qrcode
                    )
                }
                // The message is posted through the main-thread handler, so the result reaches the
                // views regardless of which thread calls this callback.
                combineImpl.setFinishCallback { path: String? ->
                    val message = handler.obtainMessage()
                    message.what = 10010
                    // A template that could not write its result gives no path.
                    message.obj = TemplateProgressResult(path != null, path)
                    handler.sendMessageDelayed(message, DELAY.toLong())
                }
                combineImpl.combine()
            } catch (e: Exception) {
                // Any exception thrown during setup or by combine() before it returns is posted as
                // a 10010 failure, so the waiting screen still ends.
                e.printStackTrace()
                val message = handler.obtainMessage()
                message.what = 10010
                message.obj = TemplateProgressResult(false, null)
                handler.sendMessageDelayed(message, DELAY.toLong())
            }
        }
        threadPool.shutdown()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity, the
     * main thread. That lets results from the background executor reach the views here. The what
     * codes split the two flows: 10086 is a normal template, saved with record type 1. 10010 is a
     * custom template, saved with type 2.
     */
    private val handler: Handler = object : Handler() {
        // Both codes first hide the spinner, show the button and allow outside touches to close
        // the screen; then they differ only in the saved record type.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val result = msg.obj as TemplateProgressResult
            findViewById<ImageView>(R.id.img_dialog_generate_progress).visibility = View.GONE
            findViewById<TextView>(R.id.tv_dialog_generate_go).visibility = View.VISIBLE
            setFinishOnTouchOutside(true)
            if (msg.what == 10086) {
                // On success the path is stored as a record, and the button opens ShareActivity
                // with that path under "imagePath", then closes this screen.
                if (result.result) {
                    findViewById<TextView>(R.id.tv_dialog_generate_go).text = "立即查看"
                    QrcodeRecordDao().saveQrcodeRecord(
                        result.path,
                        1
                    )
                    findViewById<TextView>(R.id.tv_dialog_generate_go)
                        .setOnClickListener {
                            val intent = Intent(mActivity, ShareActivity::class.java)
                            intent.putExtra("imagePath", result.path)
                            startActivity(intent)
                            finish()
                        }
                } else {
                    // On failure nothing is saved and the button only closes the screen.
                    findViewById<TextView>(R.id.tv_dialog_generate_go).text = "保存 失败"
                    findViewById<TextView>(R.id.tv_dialog_generate_go)
                        .setOnClickListener { finish() }
                }
            } else if (msg.what == 10010) {
                if (result.result) {
                    findViewById<TextView>(R.id.tv_dialog_generate_go).text = "立即查看"
                    QrcodeRecordDao().saveQrcodeRecord(
                        result.path,
                        2
                    )
                    findViewById<TextView>(R.id.tv_dialog_generate_go)
                        .setOnClickListener {
                            val intent = Intent(mActivity, ShareActivity::class.java)
                            intent.putExtra("imagePath", result.path)
                            startActivity(intent)
                            finish()
                        }
                } else {
                    findViewById<TextView>(R.id.tv_dialog_generate_go).text = "保存失败"
                    findViewById<TextView>(R.id.tv_dialog_generate_go)
                        .setOnClickListener { finish() }
                }
            }
        }
    }

    /**
     * The caller stores this in the "custom_template" slot: the background's width and height, the
     * QR code bitmap, and the chosen background media.
     */
    data class CustomTemplateParams(
        val width: Int,
        val height: Int,
        val bitmap: Bitmap,
        val backLocalMedia: LocalMedia
    )

    /**
     * path defaults to null, which every failure result also passes.
     */
    data class TemplateProgressResult(val result: Boolean, val path: String? = null)

    companion object {
        /**
         * The delay is in milliseconds and is converted with toLong for sendMessageDelayed.
         */
        const val DELAY = 2000
    }

}
