/*
 * Renders the text typed into an edit field as an image through RxBarCode, redrawing it on every
 * text change and whenever a background or foreground color is picked from a color wheel dialog.
 * The two colors live in fields that every render path reads, so a picked color carries into later
 * renders. The rendered layout can be captured as a bitmap and then either written to the app
 * cache and offered through a send chooser, or saved as a PNG under DCIM and registered with the
 * media store. Below Android 11 that save needs write-storage permission first. A seek bar stores
 * its progress in a field, and another view opens the system image picker.
 */
package com.zenviria.workshop.newui.home.qrcode

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.zenviria.base.BaseDialog
import com.zenviria.base.LogUtils
import com.zenviria.workshop.R
import com.zenviria.workshop.newui.BaseToolBarActivity
import com.zenviria.transmission.ToastNativeLayoutUtils
import com.zenviria.workshop.newui.home.qrcode.scaner.RxBarCode
import com.zenviria.workshop.ui.fragment.handle_write.ViewUtils
import com.zenviria.workshop.widget.seekbar.IndicatorSeekBar
import com.zenviria.workshop.widget.seekbar.OnSeekChangeListener
import com.zenviria.workshop.widget.seekbar.SeekParams

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.FileOutputStream

import pub.devrel.easypermissions.EasyPermissions

/**
 * State is the views bound in onCreate plus three mutable fields; every lateinit view must be
 * bound before initEvent runs, because its listeners and the initial render read them.
 */
class TiaoXingmaActivity : BaseToolBarActivity() {
    private lateinit var fenxiangerweima: LinearLayout
    private lateinit var tijianlog: TextView
    private lateinit var xiazai: LinearLayout
    private lateinit var indicatorSeekBar_Code: IndicatorSeekBar
    private lateinit var shanchulog: TextView
    private lateinit var erweima_beijingse: TextView
    private lateinit var shujudian_beijingse: TextView
    private lateinit var erweima_image: ImageView
    private lateinit var erweima_image_layout: LinearLayout
    private lateinit var numberCode: TextView
    private lateinit var et_qr_code: android.widget.EditText

    /**
     * Background color passed to every render; starts white and changes only through the first
     * color dialog's positive button.
     */
    var backColor = Color.WHITE
    /**
     * Foreground color for every render; starts black and changes only through the second color
     * dialog.
     */
    var codeColor = Color.BLACK
    /**
     * Overwritten with the seek bar's progress on each onSeeking callback.
     */
    var bold = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tiaoxingma_code_tool)
        // Locks the screen to portrait before the toolbar and views are set up.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        needToolbar(getString(R.string.shengchengtiaoxingma))
        fenxiangerweima = findViewById(R.id.fenxiangerweima)
        erweima_image_layout = findViewById(R.id.erweima_image_layout)

        xiazai = findViewById(R.id.xiazai)
        tijianlog = findViewById(R.id.tijianlog)
        indicatorSeekBar_Code = findViewById(R.id.indicatorSeekBar_Code)
        shanchulog = findViewById(R.id.shanchulog)
        erweima_beijingse = findViewById(R.id.erweima_beijingse)
        shujudian_beijingse = findViewById(R.id.shujudian_beijingse)
        et_qr_code = findViewById(R.id.et_qr_code)
        erweima_image = findViewById(R.id.erweima_image)
        numberCode = findViewById(R.id.numberCode)

        // Must follow the findViewById calls, since reading an unbound lateinit property throws
        // UninitializedPropertyAccessException.
        initEvent()


    }

    private fun initEvent() {

        fenxiangerweima.setOnClickListener {

            // Captures the whole erweima_image_layout rather than the ImageView alone; the !!
            // throws if getCodeViewBitmap returns null.
            val codeViewBitmap = ViewUtils.getCodeViewBitmap(erweima_image_layout)
            val imageToShare = getImageToShare(codeViewBitmap!!)
            // getImageToShare returns null after a write failure it has already shown as a toast,
            // so the chooser starts only with a content URI.
            if (imageToShare != null) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, imageToShare)
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fenxiangtu))
                // The MIME type matches the PNG that getImageToShare writes.
                intent.type = "image/png"
                startActivity(Intent.createChooser(intent, getString(R.string.fenxiantupiandao)))

            }
        }
        tijianlog.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            // Request code 1000 identifies this pick in any result callback.
            startActivityForResult(intent, 1000)
        }

        indicatorSeekBar_Code.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                // Called repeatedly while dragging, so bold always holds the latest progress.
                bold = seekParams.progress

            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {

            }

        })
        erweima_beijingse.setOnClickListener {
            // The positive-button lambda's second parameter is named backColor and shadows the
            // field, so the assignment inside it must use this.backColor.
            val dialogs = ColorPickerDialogBuilder.with(this)
                .setTitle(getString(R.string.yanseshezhi))
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(16)
                .setPositiveButton(getString(R.string.queding)) { colorDialog: DialogInterface?, backColor: Int, integers: Array<Int?>? ->

                    this.backColor = backColor

                    // The picked color is stored before this check, so with empty text nothing is
                    // drawn now, but the next render triggered by typing uses the new background.
                    if (TextUtils.isEmpty(et_qr_code.text.toString())) {
                        ToastNativeLayoutUtils.toast(
                            this,
                            getString(R.string.tiaoxingma_neirong_isnull)
                        )
                        return@setPositiveButton
                    }
                    // Redraws at 1080 by 300 with the new background and the current foreground.
                    val builder = RxBarCode.builder(et_qr_code.text.toString())
                        .backColor(this.backColor)
                        .codeColor(codeColor)
                        .codeWidth(1080)
                        .codeHeight(300)
                    builder.into(erweima_image)
                }.setNegativeButton(
                    getString(R.string.quexiao)
                ) { dialog: DialogInterface?, which: Int -> }.build()

            // getButton is called after show because an AlertDialog creates its buttons on show;
            // before that these calls would return null.
            dialogs.show()
            dialogs.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.clr_000000
                )
            )
            dialogs.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.clr_000000
                )
            )

        }

        shujudian_beijingse.setOnClickListener {
            val dialogs = ColorPickerDialogBuilder.with(this)
                .setTitle(getString(R.string.yanseshezhi))
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(16)
                .setPositiveButton(getString(R.string.queding)) { colorDialog: DialogInterface?, codeColor1: Int, integers: Array<Int?>? ->

                    this.codeColor = codeColor1
                    // Renders the field's current text with the stored background and the newly
                    // picked foreground.
                    val builder = RxBarCode.builder(et_qr_code.text.toString())
                        .backColor(backColor)
                        .codeColor(this.codeColor)
                        .codeWidth(1080)
                        .codeHeight(300)
                    builder.into(erweima_image)
                }.setNegativeButton(getString(R.string.quexiao)) { dialog: DialogInterface?, which: Int -> }
                .build()
            dialogs.show()
            dialogs.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.clr_000000
                )
            )
            dialogs.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.clr_000000
                )
            )
        }
        et_qr_code.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable) {

                // Reads the field again instead of s; once the text is empty the placeholder
                // drawable replaces the render and the method returns before building.
                if (TextUtils.isEmpty(et_qr_code.text.toString())) {
                    erweima_image.setImageResource(R.mipmap.tiaoxingma)
                    return
                }
                val builder = RxBarCode.builder(et_qr_code.text.toString())
                    .backColor(backColor)
                    .codeColor(codeColor )
                    .codeWidth(1080)
                    .codeHeight(300)

                builder.into(erweima_image)
                // Mirrors the rendered text in the label beneath the image.
                numberCode.text = et_qr_code.text.toString()
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        LogUtils.Sming(" et_qr_code.text.toString() " + et_qr_code.text.toString())
        // Runs once during setup with whatever the field holds at that point and the default white
        // and black colors, because the watcher fires only on later edits.
        val builder = RxBarCode.builder(et_qr_code.text.toString())
            .backColor(backColor )
            .codeColor(codeColor )
            .codeWidth(1080)
            .codeHeight(300)
        builder.into(erweima_image)



        xiazai.setOnClickListener {
            // Passes the layout, not the ImageView, so the saved PNG matches the shared one.
            saveNewBitmap(erweima_image_layout)

        }

    }


    private fun saveNewBitmap(ivQrCode: View) {
        val bitmap = ViewUtils.getCodeViewBitmap(ivQrCode)
        val fileName = "code_" + System.currentTimeMillis()
        // From API 30 (VERSION_CODES.R) the save goes straight ahead with no permission check;
        // below that, WRITE_EXTERNAL_STORAGE must already be granted or the explanation dialog is
        // shown.
        if (SDK_INT >= VERSION_CODES.R) {
            saveImageToGallery(bitmap!!, fileName)
            return
        }

        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            //有权限
            saveImageToGallery(bitmap!!, fileName)
        } else {
            //没有权限
            val dialog = BaseDialog(this)
                .setCustomerContent(R.layout.need_rermissions_layout)
            // Of the dialog's controls, only tv_goto_door starts a permission request;
            // mIvCloseDialog and tv_finish_exit just dismiss it.
            val viewById: View = dialog.findViewById(R.id.tv_goto_door)
            val mIvCloseDialog: View = dialog.findViewById(R.id.mIvCloseDialog)
            val tv_finish_exit: TextView = dialog.findViewById(R.id.tv_finish_exit)
            val quanxianshuoming_tips: TextView =
                dialog.findViewById(R.id.quanxianshuoming_tips)

            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
            quanxianshuoming_tips.setText(R.string.quanxianshuoming_tips1)
            tv_finish_exit.setOnClickListener {
                dialog.dismiss()
            }
            mIvCloseDialog.setOnClickListener { dialog.dismiss() }

            viewById.setOnClickListener {
                dialog.dismiss()
                // Closes the explanation first and then requests the permission with code 1001;
                // this handler requests only and saves nothing itself.
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.permissions_msg),
                    1001,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }


    }

    protected fun getImageToShare(bitmap: Bitmap): Uri? {
        // Every share writes to the same cache path, so each new share overwrites the previous
        // image.
        val imagefolder = File(cacheDir, "images")
        var uri: Uri? = null
        try {
            imagefolder.mkdirs()
            val file = File(imagefolder, "shared_image.png")
            val outputStream = FileOutputStream(file)
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
            outputStream.flush()
            outputStream.close()
            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // covers the cache path; the catch below turns that into a toast and a null return.
            uri = FileProvider.getUriForFile(
                this, "com.zenviria.workshop.fileprovider", file
            )
        } catch (e: Exception) {
            Toast.makeText(this, "" + e.message, Toast.LENGTH_LONG).show()
        }
        return uri
    }

    fun saveImageToGallery(bitmap: Bitmap, fileName: String) {
        LogUtils.Sming(" saveImageToGallery   $fileName")
        val directory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        )
        // The name is "code_" plus the current milliseconds and ".png", placed at the top level of
        // DCIM.
        val file = File(directory, "$fileName.png")

        try {
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()

            // Registers the written file with MediaStore, using fileName as the title and no
            // description; the returned URI is ignored.
            MediaStore.Images.Media.insertImage(
                contentResolver,
                file.absolutePath,
                fileName,
                null
            )

            Toasty.success(this, getString(R.string.baocunchenggong)).show()
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.Sming(" saveImageToGallery   $e")
            // Any write or insert failure is logged and shown as a short toast instead of the
            // success message.
            Toast.makeText(this, getString(R.string.msg1), Toast.LENGTH_SHORT).show()
        }
    }

}
