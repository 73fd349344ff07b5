/*
 * Abstract base activity that inflates the layout from layoutId() and then calls initListener()
 * and initData(), in that order. It forwards runtime permission results to EasyPermissions, which
 * calls back onPermissionsGranted or onPermissionsDenied on this same activity. Subclasses supply
 * the layout and both init hooks, and may extend the permission callbacks. It also offers soft
 * keyboard helpers and makes the toolbar home button close the screen.
 */
package com.zenviria.workshop.newui.laboratory.noise

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.zenviria.base.LogUtils
import com.zenviria.workshop.newui.BaseToolBarActivity
import com.zenviria.transmission.ToastNativeLayoutUtils
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseKTActivity :BaseToolBarActivity(), EasyPermissions.PermissionCallbacks {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is set before both hooks run, so findViewById works inside initListener and
        // initData.
        setContentView(layoutId())
        initListener()
        initData()
    }

    abstract fun layoutId(): Int
    abstract fun initListener()
    abstract fun initData()


    /**
     * 打开软键盘
     *
     * @param mEditText 输入框
     * @param mContext  上下文
     * */
    fun openKeyBord(mEditText: EditText, mContext: Context) {
        // Asks the input method service to show the keyboard for the field, then also toggles it
        // with SHOW_FORCED.
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN)
        imm.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
    }

    /**
     * 关闭软键盘
     *
     * @param mEditText 输入框
     * @param mContext  上下文
     * */
    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard from the field's window token; flag 0 places no condition on the
        // hide.
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing this as the receiver makes EasyPermissions dispatch to this class's
        // onPermissionsGranted and onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        LogUtils.Sming(" onPermissionsGranted 获取成功的权限  $perms")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Joins the denied permission names one per line, e.g. [A, B] gives "A\nB\n", and the
        // replace below turns it into "A\nB".
        val strPer = StringBuffer()
        for (perm in perms) {
            strPer.append(perm);
            strPer.append("\n");
        }
        // 处理权限名字字符串：去掉末尾换行
        strPer.replace(strPer.length - 1, strPer.length, "");
        // The toast and the settings dialog appear only when at least one permission was denied
        // with "don't ask again"; a plain denial does nothing here and is left to subclasses.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastNativeLayoutUtils.toast(this, "已拒绝权限${strPer}并不再询问")
            AppSettingsDialog.Builder(this)
                .setRationale("此功能需要${strPer}权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("去设置")
                .setNegativeButton("关闭弹窗")
                .build()
                .show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up/home button finishes the activity; every other item goes to the
        // superclass.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }




}
