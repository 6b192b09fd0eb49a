/*
 * Shows a centered password prompt that sets a new teen-mode password when none is stored, or
 * checks the input against the stored one. initData picks the mode from TeenUtils.getTeenPsw() and
 * uses it to set the input length cap and the title. initView wires the buttons, so confirming
 * validates the input, reports the result through pswCallback and dismisses.
 */
package com.brivaza.qrcode.dialogs

import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.brivaza.qrcode.R
import com.brivaza.qrcode.base.BaseApplication
import com.brivaza.qrcode.base.DialogOption
import com.brivaza.qrcode.base.LifecycleDialog
import com.brivaza.qrcode.utils.DensityUtils
import com.brivaza.qrcode.utils.TeenUtils
import com.luck.picture.lib.tools.ToastUtils

/**
 * 青少年模式的密码验证、设置提示框
 */
class TeenPswDialog : LifecycleDialog(DialogOption().apply {
    setCancleable(true)
    setOutAutoCancle(true)
    setWidth(DensityUtils.dp2px(BaseApplication.applicationContext, 300))
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
    setGravity(Gravity.CENTER)
    setAlpha(0.3f)
}) {

    /**
     * 回调，true 密码验证成功；false 密码验证失败
     */
    var pswCallback: ((Boolean) -> Unit)? = null

    /**
     * 取消按钮的回调
     */
    var cancelCallback: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_teen_psw
    }

    override fun initView(view: View) {
        val dialog = this
        // Cancel runs the caller's callback before dismissing, and pswCallback is not called.
        this.view!!.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            cancelCallback?.invoke()
            dialog.dismiss()
        }
        this.view!!.findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            val inputPsw = dialog.view!!.findViewById<EditText>(R.id.edit_dialog_psw).text.toString()
            if (inputPsw.isBlank()) {
                ToastUtils.s(dialog.requireContext(), "密码不可以为空")
                return@setOnClickListener
            }
            // Setting mode caps input at 4, so a new password must be exactly 4 characters; verify
            // mode accepts 4 to 20.
            if (inputPsw.length < 4) {
                ToastUtils.s(dialog.requireContext(), "密码不得小于4位数")
                return@setOnClickListener
            }
            val password = TeenUtils.getTeenPsw()
            // A mismatch counts only when a password exists; with none stored, the input falls
            // through and becomes the new password.
            if (password.isNotBlank() && inputPsw != password) {
                pswCallback?.invoke(false)
                dialog.dismiss()
                return@setOnClickListener
            }
            // A matching input also reaches here, so verifying writes the same password back
            // before reporting success.
            TeenUtils.saveTeenPsw(inputPsw)
            pswCallback?.invoke(true)
            dialog.dismiss()
        }
    }

    override fun initData() {
        val isSetting = TeenUtils.getTeenPsw().isBlank()
        // For example, with no saved password the cap is 4 and the title asks to set one; once one
        // is saved, the cap is 20 and the title asks to verify it.
        view!!.findViewById<EditText>(R.id.edit_dialog_psw).filters = arrayOf(InputFilter.LengthFilter(if (isSetting) 4 else 20))
        val content = if (TeenUtils.getTeenPsw().isBlank()) "请设置密码" else "请验证密码"
        view!!.findViewById<TextView>(R.id.tv_dialog_psw_title).text = content
    }


}
