/*
 * Inflates getLayoutId, then calls initView and initData in onViewCreated. Each onStart applies
 * the DialogOption to the window, once the dialog window exists.
 */
package com.brivaza.qrcode.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A DialogFragment whose window takes the [option] (size, gravity, dim, cancel rules) when it shows.
 */
abstract class LifecycleDialog(val option: DialogOption) : DialogFragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching; the DialogFragment places the view in its dialog.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    /**
     * Runs on every start, so the options are applied again each time the dialog comes back into
     * view.
     */
    override fun onStart() {
        super.onStart()
        isCancelable = option.isCancleable
        // When there is no dialog, only the cancel rule is applied.
        val dialog = dialog ?: return
        dialog.setCanceledOnTouchOutside(option.isOutAutoCancle)
        dialog.window?.apply {
            // A transparent window background leaves only the layout's own background visible.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(option.width, option.height)
            setGravity(option.gravity)
            setDimAmount(option.alpha)
        }
    }
}
