package com.brivaza.qrcode.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment

import com.brivaza.qrcode.ad.AdvertiseStrategy
import com.brivaza.qrcode.ad.NativeAdWrapper
import com.brivaza.qrcode.utils.DensityUtils

/**
 * 退出APP对话框
 */
class DetainmentDialog:DialogFragment() {
    private var adWrapper: NativeAdWrapper? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog= AlertDialog.Builder(requireContext())
                .setTitle("退出应用")
                .setMessage("您确定要退出应用吗")
                .setPositiveButton("确定") { dialog, _ ->
                    dialog.dismiss()
                    // Confirming finishes the host activity.
                    requireActivity().finish()
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }.create()

        if (AdvertiseStrategy.isShowAdvertise() && dialog!=null){
            val adContainer=FrameLayout(requireContext())
            val lp=FrameLayout.LayoutParams(FrameLayout.
                LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            // The 3 dp side margin is converted to pixels for the screen density.
            val margin=DensityUtils.dp2px(requireContext(),3)
            lp.setMargins(margin,0,margin,0)
            adContainer.layoutParams=lp
            // The ad container becomes the dialog's custom view, so it is attached before the
            // dialog is first shown.
            dialog.setView(adContainer)

            val wrapper=NativeAdWrapper(requireActivity(),adContainer)
            // Hide the dialog while the ad is opened, show it again when the ad closes
            wrapper.setOpenCallback { b ->
                if (b) dialog.hide()
                else dialog.show()
            }
            wrapper.startLoad()
            // Every dismissal, from either button or a cancel, releases the ad loaded for this
            // dialog (in onDismiss: the fragment is the dialog's dismiss listener).
            adWrapper = wrapper
        }

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        adWrapper?.destroyAd()
    }
}
