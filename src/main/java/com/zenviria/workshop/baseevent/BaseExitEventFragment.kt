/*
 * Base fragment for screens that share the activity-scoped event bus and a home options menu with
 * a download tip. The fragment registers itself on the bus in onViewCreated and unregisters in
 * onDestroyView, so its subscription lasts only as long as its view. Choosing the download menu
 * item builds a cancellable dialog from a custom layout, fills its title, message and button text
 * from string resources, and wires a close icon and a confirm card. The confirm card fires an
 * ACTION_VIEW intent for a market details URI and dismisses the dialog; other menu items fall
 * through to the parent.
 */
package com.zenviria.workshop.baseevent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.zenviria.base.BaseDialog
import com.zenviria.base.utils.ToastNativeLayoutUtils
import com.zenviria.workshop.R
import com.zenviria.workshop.eventbusactivityscope.EventBusActivityScope

abstract class BaseExitEventFragment : BaseMainFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registration happens before super.onViewCreated and is undone in onDestroyView, so a
        // recreated view registers again with no earlier registration still held.
        EventBusActivityScope.getDefault(_mActivity).register(this@BaseExitEventFragment)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_main_home, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Only the download item is consumed here; returning true stops further dispatch of
            // that selection.
            R.id.tixing_icon_download -> {
                showTipGotoDownloadDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showTipGotoDownloadDialog() {
        val mlsmPopDialog = BaseDialog(context).setCustomerContent(R.layout.show_detail_layout)
        mlsmPopDialog?.setCanceledOnTouchOutside(true)
        mlsmPopDialog?.setCancelable(true)
        val mValues = mlsmPopDialog?.findViewById<TextView>(R.id.show_detail_layout_et_show_msg)
        val mIvCloseDialog = mlsmPopDialog?.findViewById<ImageView>(R.id.mIvCloseDialog)
        val mSureCardView = mlsmPopDialog?.findViewById<CardView>(R.id.mSureCardView)
        val mTitle = mlsmPopDialog?.findViewById<TextView>(R.id.mTitle)
        val mTxtGotoDownloadApp = mlsmPopDialog?.findViewById<TextView>(R.id.goto_download_app)
        // These !! lookups require show_detail_layout to contain every queried id; a missing view
        // throws NullPointerException while the dialog is being built.
        mValues!!.text = _mActivity.getString(R.string.goto_download_shenghuobeiwangluo)
        mTitle!!.text = _mActivity.getString(R.string.tebietixing)
        mTxtGotoDownloadApp!!.text = _mActivity.getString(R.string.quxiazaishishi)

        mIvCloseDialog!!.setOnClickListener {
            mlsmPopDialog.dismiss()
        }

        mSureCardView!!.setOnClickListener {
            // If no installed app handles the market scheme, startActivity throws
            // ActivityNotFoundException, which is caught here and shown as a toast instead of
            // crashing.
            try {
                val uri = Uri.parse("market://details?id=com.zenviria.lifelist")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            } catch (e: Exception) {
                ToastNativeLayoutUtils.toast(
                    this@BaseExitEventFragment._mActivity as Activity,
                    getString(R.string.bunengdakai)
                )
            }

            // Dismiss runs after the try/catch, so the dialog closes whether or not the intent
            // started.
            mlsmPopDialog.dismiss()
        }
        mlsmPopDialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusActivityScope.getDefault(_mActivity as Activity).unregister(this@BaseExitEventFragment)
    }
}
