/*
 * Reads device facts for the device-info pages and returns them as label/value pairs, with Chinese
 * labels and formatted values. Most readers use the application context from
 * MyApplication.instance, while the wireless, USB and display readers take the activity. System
 * services are fetched with safe casts, so a missing service gives an empty list or a default
 * value. Values the system does not report show a fixed unknown text. The byte helpers only format
 * numbers and read no device state.
 */
package com.zenviria.workshop.newui.laboratory.deviceinfo.ui.main

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.usb.UsbManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.nfc.NfcAdapter
import android.os.BatteryManager
import android.util.DisplayMetrics
import androidx.fragment.app.FragmentActivity
import com.zenviria.workshop.MyApplication
import java.util.Locale
import kotlin.math.sqrt

/** Reads the device facts the device-info pages list, as label/value pairs. */
object Utils {

    /**
     * A getter, so the application instance is read again on every use.
     */
    private val app: Context get() = MyApplication.instance

    @JvmStatic
    fun convertBytesToMega(bytes: Long): String = "${bytes / (1024 * 1024)} MB"

    /** Share of memory still available, in percent. */
    @JvmStatic
    fun getMemoryInfo(info: ActivityManager.MemoryInfo): Long =
        if (info.totalMem > 0) info.availMem * 100 / info.totalMem else 0

    @JvmStatic
    fun humanReadableByteCount(bytes: Long): String {
        // Below 1024 the raw count is shown with no prefix.
        if (bytes < 1024) return "$bytes B"
        val units = "KMGTPE"
        var value = bytes.toDouble()
        var unit = -1
        // Divides until the value is under 1024 or the exabyte prefix is reached: 1536 gives "1.5
        // KB", and 5,368,709,120 gives "5.0 GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %sB", value, units[unit])
    }

    @JvmStatic
    fun getBatteryStatus(): List<Pair<String, String>> {
        // A null receiver reads the current sticky battery broadcast and registers nothing; with
        // no broadcast, only an unknown level row comes back.
        val battery = app.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return listOf("电量" to "未知")
        val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val status = when (battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "充电中"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "放电中"
            BatteryManager.BATTERY_STATUS_FULL -> "已充满"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "未充电"
            else -> "未知"
        }
        val health = when (battery.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "良好"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
            BatteryManager.BATTERY_HEALTH_DEAD -> "损坏"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "电压过高"
            BatteryManager.BATTERY_HEALTH_COLD -> "过冷"
            else -> "未知"
        }
        // A missing extra defaults to 0, which lands on the not-plugged text.
        val plugged = when (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            BatteryManager.BATTERY_PLUGGED_AC -> "交流电"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "无线充电"
            else -> "未接电源"
        }
        // Level is scaled to percent: level 45 with scale 50 gives "90%"; a missing level or a
        // zero scale gives unknown.
        val percent = if (level >= 0 && scale > 0) "${level * 100 / scale}%" else "未知"
        // Temperature comes in tenths of a degree, so 312 shows as "31.2 °C"; MIN_VALUE marks a
        // missing extra.
        val temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
        return listOf(
            "电量" to percent,
            "状态" to status,
            "健康" to health,
            "电源" to plugged,
            "电压" to "${battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)} mV",
            "温度" to if (temperature == Int.MIN_VALUE) "未知"
            else String.format(Locale.US, "%.1f °C", temperature / 10f),
            "技术" to (battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "未知")
        )
    }

    @JvmStatic
    fun getCameraInfo(): List<Pair<String, String>> {
        val manager = app.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return emptyList()
        // Any failure while reading cameras drops the whole list rather than returning part of it.
        return try {
            manager.cameraIdList.map { id ->
                val c = manager.getCameraCharacteristics(id)
                val facing = when (c.get(CameraCharacteristics.LENS_FACING)) {
                    CameraCharacteristics.LENS_FACING_BACK -> "后置"
                    CameraCharacteristics.LENS_FACING_FRONT -> "前置"
                    else -> "外接"
                }
                val pixels = c.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                val value = if (pixels != null)
                    // Megapixels come from the pixel array: 4000 x 3000 gives "12.0 MP".
                    String.format(Locale.US, "%s %.1f MP", facing, pixels.width * pixels.height / 1_000_000f)
                else facing
                "摄像头 $id" to value
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    @JvmStatic
    fun getSoundCardInfo(): List<Pair<String, String>> {
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return emptyList()
        val outputs = audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        // A property the system does not report comes back null and shows the unknown text.
        return listOf(
            "输出采样率" to (audio.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)?.let { "$it Hz" } ?: "未知"),
            "缓冲帧数" to (audio.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER) ?: "未知"),
            "输出设备" to outputs.size.toString()
        )
    }

    private fun yesNo(b: Boolean) = if (b) "支持" else "不支持"

    @JvmStatic
    fun getWirelessInfo(activity: FragmentActivity): List<Pair<String, String>> {
        val pm = activity.packageManager
        // With no Wi-Fi service, the null-safe checks give "否" and "不支持".
        val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // Null when the device has no NFC, which the last row shows as not supported.
        val nfc = NfcAdapter.getDefaultAdapter(activity)
        return listOf(
            "无线连接" to "",
            "Wi-Fi" to yesNo(pm.hasSystemFeature(PackageManager.FEATURE_WIFI)),
            "Wi-Fi 已开启" to (if (wifi?.isWifiEnabled == true) "是" else "否"),
            "5GHz 频段" to yesNo(wifi?.is5GHzBandSupported == true),
            "蓝牙" to yesNo(pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)),
            "NFC" to if (nfc == null) "不支持" else if (nfc.isEnabled) "已开启" else "未开启"
        )
    }

    @JvmStatic
    fun getUsbInfo(activity: FragmentActivity): List<Pair<String, String>> {
        val pm = activity.packageManager
        // With no USB service, the device count shows 0.
        val usb = activity.getSystemService(Context.USB_SERVICE) as? UsbManager
        return listOf(
            "USB" to "",
            "USB 主机" to yesNo(pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST)),
            "USB 配件" to yesNo(pm.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY)),
            "已连接设备" to (usb?.deviceList?.size ?: 0).toString()
        )
    }

    @JvmStatic
    fun getScreenClass(): Pair<String, String> {
        // The mask keeps only the size bits of screenLayout.
        val size = when (app.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
            Configuration.SCREENLAYOUT_SIZE_SMALL -> "small"
            Configuration.SCREENLAYOUT_SIZE_NORMAL -> "normal"
            Configuration.SCREENLAYOUT_SIZE_LARGE -> "large"
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> "xlarge"
            else -> "undefined"
        }
        return "屏幕尺寸类别" to size
    }

    @JvmStatic
    fun getDensityClass(): Pair<String, String> {
        val dpi = app.resources.displayMetrics.densityDpi
        // Each bucket's upper bound is tested in turn: 420 dpi is above the extra-high bound (320)
        // and within the double-extra-high bound (480), so it is "xxhdpi".
        val name = when {
            dpi <= DisplayMetrics.DENSITY_LOW -> "ldpi"
            dpi <= DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            dpi <= DisplayMetrics.DENSITY_HIGH -> "hdpi"
            dpi <= DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            dpi <= DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            else -> "xxxhdpi"
        }
        return "密度类别" to "$name ($dpi dpi)"
    }

    @JvmStatic
    fun getInfoFromDisplayMetrics(activity: FragmentActivity): List<Pair<String, String>> {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        val display = activity.windowManager.defaultDisplay
        @Suppress("DEPRECATION")
        display.getRealMetrics(metrics)
        // Inches per axis are pixels divided by that axis's dpi: 1080/400 = 2.7 and 2340/400 =
        // 5.85, so the diagonal is about 6.4 inches.
        val widthIn = metrics.widthPixels / metrics.xdpi
        val heightIn = metrics.heightPixels / metrics.ydpi
        return listOf(
            "分辨率" to "${metrics.widthPixels} x ${metrics.heightPixels}",
            "像素密度" to "${metrics.densityDpi} dpi",
            "缩放系数" to metrics.density.toString(),
            "X/Y dpi" to String.format(Locale.US, "%.1f / %.1f", metrics.xdpi, metrics.ydpi),
            "屏幕尺寸" to String.format(Locale.US, "%.1f 英寸", sqrt(widthIn * widthIn + heightIn * heightIn)),
            "刷新率" to String.format(Locale.US, "%.0f Hz", display.refreshRate)
        )
    }
}
