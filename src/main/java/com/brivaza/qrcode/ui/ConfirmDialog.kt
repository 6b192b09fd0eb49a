/*
 * Shows a centered confirmation dialog, 90% of the screen wide, with an optional title, a message
 * and up to three buttons. Callers set message and title and may replace any button's ButtonOption
 * through the chainable rightButton, middleButton and leftButton, all before show(). The
 * companion's message() builds a notice with a single button. initView applies each option to its
 * button, and onDismiss passes every dismissal on to a callback the caller supplies.
 */
package com.brivaza.qrcode.ui

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.brivaza.qrcode.R
import com.brivaza.qrcode.base.BaseApplication
import com.brivaza.qrcode.base.DialogOption
import com.brivaza.qrcode.base.LifecycleDialog
import com.brivaza.qrcode.utils.DensityUtils

class ConfirmDialog : LifecycleDialog(DialogOption().apply {
    setWidth((DensityUtils.getScreenWidth(BaseApplication.applicationContext) * 0.9).toInt())
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
    setGravity(Gravity.CENTER)
    setCancleable(false)
    setOutAutoCancle(true)
    setAlpha(0.7f)
}) {

    var message: CharSequence? = null
    var title: String? = null

    // One button's settings: a null text or color keeps the layout's own value, and a missing
    // handler or one returning false dismisses the dialog after the click.
    class ButtonOption(val text: String?, val show: Boolean, val color: Int? = null, val onClick: (() -> Boolean)? = null) {
        fun effect(button: TextView, dialog: ConfirmDialog) {
            if (text != null) {
                button.text = text
            }
            button.visibility = (if (show) TextView.VISIBLE else TextView.GONE)
            if (color != null) {
                button.setTextColor(color)
            }
            button.setOnClickListener {
                //code == true 表示不需要自动关闭dialog
                val code = onClick?.invoke()
                if (code == true) return@setOnClickListener
                dialog.dismiss()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm
    }

    var onDismiss: (() -> Unit)? = null

    // The base dismissal runs first, then the caller's callback, so it also fires for closes that
    // no button caused.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    override fun initData() {

    }

    // By default the right button shows the confirm label, the middle one shows the cancel label,
    // and the left one is hidden; with no handlers set, a tap only dismisses.
    var rightOption = ButtonOption("确定", true, null, null)
    var middleOption = ButtonOption("取消", true, null, null)
    var leftOption = ButtonOption("取消", false, null, null)

    companion object {
        // Only the right button shows here. The empty default title is not null, so the title view
        // is still made visible.
        fun message(fm: FragmentManager, message: CharSequence, title: String? = "", onDismiss: (() -> Unit)? = null) {
            val dialog = ConfirmDialog()
            dialog.title = title
            dialog.rightButton("确定")
            dialog.middleButton(null, false)
            dialog.message = message
            dialog.onDismiss = onDismiss
            dialog.show(fm, "dialog_message")
        }
    }

    fun rightButton(text: String? = null,
                    show: Boolean = true,
                    color: Int? = null,
                    onClick: (() -> Boolean)? = null): ConfirmDialog {
        rightOption = ButtonOption(text, show, color, onClick)
        return this
    }

    fun middleButton(text: String? = null,
                     show: Boolean = true,
                     color: Int? = null,
                     onClick: (() -> Boolean)? = null): ConfirmDialog {
        middleOption = ButtonOption(text, show, color, onClick)
        return this
    }

    fun leftButton(text: String? = null,
                   show: Boolean = true,
                   color: Int? = null,
                   onClick: (() -> Boolean)? = null): ConfirmDialog {
        leftOption = ButtonOption(text, show, color, onClick)
        return this
    }


    override fun initView(view: View) {
        // A dialog shown without a message closes itself at once.
        if (message == null) {
            dismiss()
            return
        }
        if (title != null) {
            view.findViewById<TextView>(R.id.tvDialogTitle).text = title
            view.findViewById<TextView>(R.id.tvDialogTitle).visibility = TextView.VISIBLE
        }
        view.findViewById<TextView>(R.id.tvMessage).text = message
        // Options are read only here, so button setters called after the view is created do not
        // change the buttons.
        leftOption.effect(view.findViewById(R.id.buttonLeft), this)
        rightOption.effect(view.findViewById(R.id.buttonRight), this)
        middleOption.effect(view.findViewById(R.id.buttonMiddle), this)
    }
}
