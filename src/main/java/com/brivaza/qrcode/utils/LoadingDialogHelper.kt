/*
 * Tracks one shared progress dialog: showLoading builds and shows a new one, while hideLoading
 * dismisses it and forgets it.
 */
package com.brivaza.qrcode.utils

import android.content.Context
import com.brivaza.qrcode.dialogs.ProgressDialog

object LoadingDialogHelper {

    private var progressDialog: ProgressDialog? = null

    fun showLoading(context: Context) {
        // A stored dialog that is no longer showing gets replaced, not reshown.
        if (progressDialog==null || !progressDialog!!.isShowing){
            progressDialog = ProgressDialog(context)
            progressDialog?.show()
        }
    }

    fun hideLoading() {
        if (progressDialog != null && progressDialog!!.isShowing ) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }
}
