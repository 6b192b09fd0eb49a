/*
 * Manages a teen mode flag and its password in SaveUtils storage, and shows the dialogs that guard
 * them. updateTeenModel writes the new flag only after the password dialog reports success, then
 * reports the outcome to the caller. One shared confirm dialog is reused for the late-night
 * restriction prompt, so cancelDialog and showTeenModelDialog act on the same instance.
 */
package com.brivaza.qrcode.utils

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.brivaza.qrcode.dialogs.TeenPswDialog
import com.brivaza.qrcode.ui.ConfirmDialog
import com.brivaza.qrcode.ui.activity.SettingActivity
import java.util.Calendar

class TeenUtils {

    companion object {

        /**
         * Held in the companion, so every caller shares this instance and its visibility state.
         */
        private val confirmDialog = ConfirmDialog()

        fun getDialog(): ConfirmDialog {
            return confirmDialog
        }

        fun updateTeenModel(
            context: AppCompatActivity,
            switch: Boolean,
            callBack: ((Boolean?) -> Unit)? = null,
            cancelCallBack: (() -> Unit)? = null
        ) {
            val teenPswDialog = TeenPswDialog()
            // On success the flag is saved and the callback gets the new value; on failure it gets
            // null and nothing is saved.
            teenPswDialog.pswCallback = { pas ->
                if (pas) {
                    setTeenModel(switch)
                    callBack?.invoke(switch)
                } else {
                    callBack?.invoke(null)
                }
            }
            teenPswDialog.cancelCallback = {
                cancelCallBack?.invoke()
            }
            teenPswDialog.show(context.supportFragmentManager, "updateTeenModel")
        }

        fun isBetweenTenPM2SixAM(): Boolean {
            val current = Calendar.getInstance()
            val hour = current.get(Calendar.HOUR_OF_DAY)
            // Hours 22 and 23 and hours 0 through 5 return true; hour 6 returns false.
            return hour >= 22 || hour < 6
        }

        fun getTeenModel(): Boolean {
            return SaveUtils.getBoolean("state_teen_mode", false)
        }

        fun getTeenPsw(): String {
            return SaveUtils.getString("teen_psw", "")
        }

        fun saveTeenPsw(psw: String) {
            SaveUtils.putString("teen_psw", psw)
        }

        fun setTeenModel(model: Boolean) {
            SaveUtils.putBoolean("state_teen_mode", model)
        }


        fun cancelDialog() {
            if (getDialog().isVisible) {
                getDialog().dismiss()
            }
        }

        fun showTeenModelDialog(context: AppCompatActivity) {
            // Stops the shared dialog from being shown twice.
            if (getDialog().isVisible) return
            val setDialog = getDialog().apply {
                title = "提示"
                message = (
                    "该时段为青少年模式限制使用时段，如果您是家长，请在关闭青少年模式后继续使用，如果您是青少年/儿童，请合理在规定时间（22：00 - 06：00）内使用"
                )
                middleButton("退出APP", true, null) {
                    // Ends the whole process, not just this activity.
                    System.exit(0)
                    false
                }
                rightButton("前往关闭", true, null) {
                    context.startActivity(Intent(context, SettingActivity::class.java))
                    true
                }
            }

            setDialog.option.setCancleable(false)
            setDialog.option.setOutAutoCancle(false)
            setDialog
                .show(context.supportFragmentManager, "teen_model_dialog")
        }
    }

}
