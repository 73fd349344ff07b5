/*
 * Noise meter screen that measures sound through the microphone and shows the level on a dial
 * view. After RECORD_AUDIO is granted, startNoise records into a cache file and posts blowThread,
 * which reads the recorder's maximum amplitude every 100 ms, converts it to decibels, stores it in
 * World and refreshes the dial. onPause stops the recorder and the loop, onRestart starts them
 * again, and onDestroy releases the recorder. A WebView shows a bundled HTML page below the meter.
 */
package com.zenviria.workshop.newui.laboratory.noise

import android.Manifest
import android.os.Handler
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.zenviria.base.LogUtils
import com.zenviria.div.andriodtools.newcode.home.ui.home.mobilephonetools.weight.World
import com.zenviria.hzsound.ui.noise.FileUtil
import com.zenviria.workshop.R
import com.zenviria.transmission.ToastNativeLayoutUtils
import pub.devrel.easypermissions.EasyPermissions
import kotlin.math.log10

class SoundMeterActivity : BaseKTActivity() {
    var mSoundDiscView: SoundDiscView? = null
    override fun layoutId(): Int {
        return R.layout.sound_meter_activity
    }

    override fun initListener() {
        // initListener runs before initData, so mSoundDiscView is still null here and the safe
        // calls in startNoise skip the first refresh.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            startNoise()
            LogUtils.Sming(" initListener 222 ")
        } else {
            LogUtils.Sming(" initListener 333 ")
            // The lambda makes the actual request; code 1111 is checked in onPermissionsGranted to
            // start recording.
            showNeedPermissionsDialog(R.string.quanxianshuoming_tips2) {
                EasyPermissions.requestPermissions(
                    this@SoundMeterActivity,
                    getString(R.string.permissions_msg),
                    1111,
                    Manifest.permission.RECORD_AUDIO
                )
            }
        }

    }

    override fun initData() {
        mSoundDiscView = findViewById(R.id.mSoundDiscView)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val layout_title = getSupportActionBar()
        if (layout_title != null) {
            layout_title.setDisplayHomeAsUpEnabled(true)
        }
        if (layout_title != null) {
            layout_title.setTitle(getString(R.string.zaoshengjiance))
        }
        val webview = findViewById<WebView>(R.id.webview)
        webview.loadUrl("file:///android_asset/noise.html")
    }

    override fun onPause() {
        super.onPause()
        // While paused, the dial resets to 30 and both the recorder and the polling loop stop;
        // onRestart starts them again.
        World.setDbCount(30f)
        mSoundDiscView?.refresh()
        myMediaRecorder.delete()
        handler.removeCallbacks(blowThread)
    }

    override fun onDestroy() {
        myMediaRecorder.delete()
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        World.setDbCount(30f)
        mSoundDiscView?.refresh()
        startNoise()
    }

    private fun startNoise() {
        val sdDir = cacheDir
        // The same cache file name is used on every start.
        val tempFile = FileUtil.createFile(sdDir, "noise.amr")
        try {
            myMediaRecorder.setMyRecAudioFile(tempFile)
            if (myMediaRecorder.startRecorder()) {
                World.setDbCount(30f)
                mSoundDiscView?.refresh()
            } else {
                Toast.makeText(this, getString(R.string.record_fial), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.record_fial1), Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
        // The loop is posted even when starting failed or threw; the range check in blowThread
        // decides whether a reading changes the stored value.
        handler.post(blowThread)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Only the microphone request issued in initListener starts recording.
        if (requestCode == 1111) {
            startNoise()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        ToastNativeLayoutUtils.toast(this, R.string.permissions_no_get)
    }

    private val myMediaRecorder = MyMediaRecorder()
    private val handler = Handler()
    /**
     * The starting value is replaced on the first run of blowThread.
     */
    internal var volume = 10000.0f
    // 持续读取录音振幅并换算成分贝刷新表盘
    internal var blowThread: Runnable = object : Runnable {
        override fun run() {
            volume = myMediaRecorder.maxAmplitude.toFloat()
            // Amplitude 1000 gives 20 × log10(1000) = 60 dB; 0 is skipped because log10(0) is
            // negative infinity, and the upper bound caps the result below 120 dB.
            if (volume > 0.0f && volume < 1000000.0f) {
                World.setDbCount(20 * log10(volume.toDouble()).toFloat())
            }
            // The dial is redrawn on every tick, even when the reading was out of range and the
            // previous value is kept.
            mSoundDiscView?.let { it.refresh() }

            // The runnable reposts itself every 100 ms, so it keeps running until onPause removes
            // it.
            handler.postDelayed(this, 100)
        }
    }
}
