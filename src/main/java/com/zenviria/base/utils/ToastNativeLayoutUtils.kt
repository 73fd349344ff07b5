/*
 * Shows centered toasts through one shared Toast that is created on the first call and reused
 * after that, so each call replaces that Toast's text and duration. Every overload passes its work
 * to the nullable-context String version, which does nothing for a null context or a finishing
 * activity.
 */
package com.zenviria.base.utils

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.Toast

object ToastNativeLayoutUtils {
    private var sToast: Toast? = null
    fun toast(context: Context, strResId: Int) {
        toast(context, strResId, Toast.LENGTH_SHORT)
    }

    fun toast(context: Context, msg: String) {
        toast(context, msg, Toast.LENGTH_SHORT)
    }

    fun toast(context: Activity, msg: String) {
        toast(context as Context, msg, Toast.LENGTH_SHORT)
    }

    fun toast(context: Context, strResId: Int, time: Int) {
        toast(context, context.getString(strResId), time)
    }

    fun toast(context: Context?, msg: String, time: Int) {
        if (context == null) {
            return
        }
        if (context is Activity) {
            if (context.isFinishing) {
                return
            }
        }
        // The shared instance keeps the context from the first call.
        if (sToast == null) {
            sToast = Toast.makeText(context, msg, time)
        }
        sToast!!.setText(msg)
        sToast!!.setDuration(time)
        sToast!!.setGravity(Gravity.CENTER, 0, 0)
        sToast!!.show()
    }
}
