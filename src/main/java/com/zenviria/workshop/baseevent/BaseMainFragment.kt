/*
 * Base fragment that handles back presses and can hide the soft keyboard. The host is kept as the
 * listener only if it implements OnBackToFirstListener, and it is cleared in onDetach.
 */
package com.zenviria.workshop.baseevent

import android.content.Context
import android.view.inputmethod.InputMethodManager

import com.zenviria.base.BaseFragment

abstract class BaseMainFragment : BaseFragment() {

    private var _mBackToFirstListener: OnBackToFirstListener? = null

    private var TOUCH_TIME: Long = 0L

    /**
     * 单位：ms
     */
    private val WAIT_TIME:Long = 2000L

    interface OnBackToFirstListener {
        fun onBackToFirstFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBackToFirstListener) {
            this._mBackToFirstListener = context
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // With two or more child entries one is popped. Otherwise the host is told to return to
        // the first fragment, which does nothing without a listener. True is always returned, so
        // the default back handling never runs.
        if (childFragmentManager.backStackEntryCount > 1) {
            popChild()
        } else {
            _mBackToFirstListener?.onBackToFirstFragment()
        }
        return true
    }

    open fun gotoHomeFragment(position: Int){ }

    override fun onDetach() {
        super.onDetach()
        _mBackToFirstListener = null
    }

    fun hintKeyBoard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //拿到InputMethodManager
        val decorView = activity?.window?.decorView
        if (decorView != null) {
            imm.hideSoftInputFromWindow(decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
