/*
 * Lets the user build a QR code from typed text and restyle it with a background colour, a module
 * colour, a border value from a seek bar and an optional centre logo picked from the gallery, then
 * share or save the picture. The four style fields backColor, codeColor, bold and selectedImage
 * are the shared state. Each handler that changes one of them re-runs the same RxQRCode builder
 * chain over the current text and all current settings, into erweima_image. Sharing writes a PNG
 * into the app cache and hands a FileProvider URI to a chooser. Saving writes into the public DCIM
 * folder, and before Android R it first checks the storage permission.
 */
package com.zenviria.workshop.newui.home.qrcode

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView

import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.zenviria.base.BaseDialog
import com.zenviria.base.LogUtils
import com.zenviria.workshop.R
import com.zenviria.workshop.newui.BaseToolBarActivity
import com.zenviria.workshop.newui.home.qrcode.scaner.RxQRCode
import com.zenviria.workshop.ui.fragment.handle_write.ViewUtils
import com.zenviria.workshop.widget.seekbar.IndicatorSeekBar
import com.zenviria.workshop.widget.seekbar.OnSeekChangeListener
import com.zenviria.workshop.widget.seekbar.SeekParams

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

import pub.devrel.easypermissions.EasyPermissions

/**
 * Keeps the style state between callbacks so any single change can be redrawn together with every
 * other current setting.
 */
class CodeToolActivity : BaseToolBarActivity() {

    private lateinit var xiazai: LinearLayout
    private lateinit var fenxiangerweima: LinearLayout
    private lateinit var tijianlog: TextView
    private lateinit var indicatorSeekBar_Code: IndicatorSeekBar
    private lateinit var shanchulog: TextView
    private lateinit var erweima_beijingse: TextView
    private lateinit var shujudian_beijingse: TextView
    private lateinit var et_qr_code: EditText
    /**
     * Starts white, so the first render before any colour is picked uses a white background.
     */
    var backColor = Color.WHITE
    /**
     * Starts black and is replaced only by the module colour picker's positive button.
     */
    var codeColor = Color.BLACK
    /**
     * Null means no logo. Every rebuild branches on this to decide whether codeLogo is added to
     * the chain.
     */
    var selectedImage: Bitmap? = null
    private lateinit var erweima_image: ImageView
    /**
     * Passed to codeBorder. It stays 1 until the seek bar is first moved, then holds the bar's
     * progress.
     */
    var bold = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_tool)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        needToolbar(getString(R.string.creat_qr))
        xiazai = findViewById(R.id.xiazai)
        fenxiangerweima = findViewById(R.id.fenxiangerweima)
        tijianlog = findViewById(R.id.tijianlog)
        indicatorSeekBar_Code = findViewById(R.id.indicatorSeekBar_Code)
        shanchulog = findViewById(R.id.shanchulog)
        erweima_beijingse = findViewById(R.id.erweima_beijingse)
        shujudian_beijingse = findViewById(R.id.shujudian_beijingse)
        et_qr_code = findViewById(R.id.et_qr_code)
        erweima_image = findViewById(R.id.erweima_image)

        // Must run after the lateinit views above are assigned, because its listeners and its
        // initial render read them. Reading one earlier would throw
        // UninitializedPropertyAccessException.
        initEvent()
    }

    private fun initEvent() {
        // Looks up the same id as the et_qr_code field, so both names refer to one EditText. The
        // handlers here use this local, while onActivityResult uses the field.
        val etQrCode: EditText = findViewById(R.id.et_qr_code)
        val ivCreateQrCode: ImageView = findViewById(R.id.iv_create_qr_code)
        val ivQrCode: ImageView = findViewById(R.id.iv_qr_code)
        val ivBarCode: ImageView = findViewById(R.id.iv_bar_code)
        val ivCreateBarCode: ImageView = findViewById(R.id.iv_create_bar_code)
        val etBarCode: EditText = findViewById(R.id.et_bar_code)
        val llCode: LinearLayout = findViewById(R.id.ll_code)
        val nestedScrollView: NestedScrollView = findViewById(R.id.nestedScrollView)
        val llBarCode: LinearLayout = findViewById(R.id.ll_bar_code)
        val llQrRoot: LinearLayout = findViewById(R.id.ll_qr_root)
        val llQr: LinearLayout = findViewById(R.id.ll_qr)
        val llBarRoot: LinearLayout = findViewById(R.id.ll_bar_root)
        val llBar: LinearLayout = findViewById(R.id.ll_bar)

        fenxiangerweima.setOnClickListener {
            // Takes the picture currently shown in erweima_image, so the share reflects the latest
            // rebuild.
            val bitmap = ViewUtils.getCodeViewBitmap(erweima_image)
            // getImageToShare returns null after showing a toast if writing fails, and in that
            // case no chooser is opened.
            val uri = getImageToShare(bitmap!!)
            if (uri != null) {
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fenxiangtu))
                    // Matches the PNG format that getImageToShare writes.
                    type = "image/png"
                }
                startActivity(
                    Intent.createChooser(
                        shareIntent,
                        getString(R.string.fenxiantupiandao)
                    )
                )
            }
        }

        tijianlog.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            // Request code 1000 is the one onActivityResult checks before reading the picked image
            // as a logo.
            startActivityForResult(intent, 1000)
        }

        shanchulog.setOnClickListener {
            // Drops the logo first, so this rebuild and later ones take the no-logo branch while
            // keeping the colours and border.
            selectedImage = null
            RxQRCode.builder(etQrCode.text.toString()).backColor(backColor).codeColor(codeColor)
                .codeSide(1080)
                .codeBorder(bold).into(erweima_image)
        }
        indicatorSeekBar_Code.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                // The progress becomes the border value. A rebuild runs on every seeking callback
                // rather than only on release, so the preview follows the drag.
                bold = seekParams.progress
                if (selectedImage != null) {
                    RxQRCode.builder(etQrCode.text.toString()).backColor(backColor)
                        .codeColor(codeColor)
                        .codeSide(1080).codeLogo(selectedImage).codeBorder(bold)
                        .into(erweima_image)
                } else {


                    RxQRCode.builder(etQrCode.text.toString()).backColor(backColor)
                        .codeColor(codeColor)
                        .codeSide(1080).codeBorder(bold)
                        .into(erweima_image)
                }
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {}

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {}
        })
        erweima_beijingse.setOnClickListener {
            // The positive callback receives the chosen colour as an int. Cancelling leaves
            // backColor and the picture unchanged.
            val builder = ColorPickerDialogBuilder.with(
                this
            ).setTitle(getString(R.string.yanseshezhi))
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(16)
                .setPositiveButton(
                    getString(R.string.queding)
                ) { _, selectedColor, _ ->
                    backColor = selectedColor
                    // Branches on selectedImage so a colour change does not drop an existing logo.
                    if (selectedImage != null) {
                        RxQRCode.builder(etQrCode.text.toString()).backColor(backColor)
                            .codeColor(codeColor)
                            .codeSide(1080).codeLogo(selectedImage).codeBorder(bold)
                            .into(erweima_image)

                    } else {
                        RxQRCode.builder(etQrCode.text.toString()).backColor(backColor)
                            .codeColor(codeColor)
                            .codeSide(1080).codeBorder(bold)
                            .into(erweima_image)
                    }
                }.setNegativeButton(
                    getString(R.string.quexiao)
                ) { di, i -> }.build()
            builder.show()
            // The buttons are looked up only after show(), because an AlertDialog creates them
            // when it is shown and getButton returns null before that.
            val positiveButton = builder.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton = builder.getButton(AlertDialog.BUTTON_NEGATIVE)

            positiveButton.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.clr_000000
                )
            )
            negativeButton.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.clr_000000
                )
            )

        }
        // Same dialog flow as the background picker, but the chosen colour goes to codeColor.
        shujudian_beijingse.setOnClickListener {
            val builder = ColorPickerDialogBuilder.with(
                this
            ).setTitle(getString(R.string.yanseshezhi))
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(16)
                .setPositiveButton(
                    getString(R.string.queding)
                ) { _, selectedColor, _ ->
                    codeColor = selectedColor
                    // Keeps the logo when one is set, as in the other rebuilds.
                    if (selectedImage != null) {
                        RxQRCode.builder(etQrCode.text.toString()).backColor(backColor)
                            .codeColor(codeColor)
                            .codeSide(1080).codeLogo(selectedImage).codeBorder(bold)
                            .into(erweima_image)

                    } else {
                        RxQRCode.builder(etQrCode.text.toString()).backColor(backColor)
                            .codeColor(codeColor)
                            .codeSide(1080).codeBorder(bold)
                            .into(erweima_image)
                    }
                }.setNegativeButton(
                    getString(R.string.quexiao)
                ) { di, i -> }.build()
            builder.show()
            val positiveButton = builder.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton = builder.getButton(AlertDialog.BUTTON_NEGATIVE)

            positiveButton.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.clr_000000
                )
            )
            negativeButton.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.clr_000000
                )
            )
        }

        etQrCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Rebuilds after every edit with the full text. Empty text is passed on unchanged, and
            // how it is handled is up to RxQRCode.
            override fun afterTextChanged(s: Editable) {
                if (selectedImage != null) {
                    RxQRCode.builder(etQrCode.text.toString()).backColor(backColor)
                        .codeColor(codeColor)
                        .codeSide(1080).codeLogo(selectedImage).codeBorder(bold)
                        .into(erweima_image)
                } else {


                    RxQRCode.builder(etQrCode.text.toString()).backColor(backColor)
                        .codeColor(codeColor)
                        .codeSide(1080).codeBorder(bold)
                        .into(erweima_image)
                }
            }
        })

        // Logs the starting text before the first render.
        LogUtils.Sming(" et_qr_code.text.toString() " + etQrCode.text)
        // Initial render with the default colours, border 1 and no logo. It runs once, after all
        // listeners are attached.
        RxQRCode.builder(etQrCode.text.toString()).backColor(backColor)
            .codeColor(codeColor)
            .codeSide(1080).codeBorder(bold)
            .into(erweima_image)
        xiazai.setOnClickListener {
            saveNewBitmap(erweima_image)
        }
    }

    /**
     * Saves the shown code picture to the gallery, asking for storage permission first when the
     * platform needs it.
     */
    private fun saveNewBitmap(holder: ImageView) {
        val bitmap = ViewUtils.getCodeViewBitmap(holder)
        // Appends the current epoch milliseconds, so repeated saves get distinct names unless two
        // happen within the same millisecond.
        val fileName = "code_" + System.currentTimeMillis()
        // From Android R on, the permission check is skipped and the file is written directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saveImageToGallery(bitmap!!, fileName)
        } else {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                saveImageToGallery(bitmap!!, fileName)
            } else {
                // Without the permission, an explanation dialog is shown instead of saving, so no
                // file is written in this call.
                val dialog: BaseDialog = BaseDialog(this)
                    .setCustomerContent(
                        R.layout.need_rermissions_layout
                    )
                val mTvGotoDoor = dialog!!.findViewById<View>(R.id.tv_goto_door)
                val mIvCloseDialog = dialog.findViewById<View>(R.id.mIvCloseDialog)
                val mTvFinishExit = dialog.findViewById<TextView>(R.id.tv_finish_exit)
                val quanxianshuoming = dialog.findViewById<TextView>(R.id.quanxianshuoming_tips)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)
                dialog.show()
                quanxianshuoming.setText(R.string.quanxianshuoming_tips1)
                //不去授权
                mTvFinishExit.setOnClickListener { dialog.dismiss() }
                //关闭对话框
                mIvCloseDialog.setOnClickListener { dialog.dismiss() }
                //去授权
                mTvGotoDoor.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        // Asks for the write permission with request code 1001 after the user
                        // chooses to grant it in the dialog.
                        EasyPermissions.requestPermissions(
                            this@CodeToolActivity,
                            getString(R.string.permissions_msg),
                            1001,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    }
                })
            }
        }
    }

    /**
     * Writes the bitmap to a fixed cache path and returns a content URI for it, or null if any
     * step throws.
     */
    protected fun getImageToShare(bitmap: Bitmap): Uri? {
        val imagePath = File(cacheDir, "images")
        var uri: Uri? = null
        try {
            imagePath.mkdirs()
            // The file name is fixed, so each share overwrites the previous shared image.
            val file = File(imagePath, "shared_image.png")
            val fileOutputStream = FileOutputStream(file)
            // PNG is lossless, so Bitmap.compress ignores the quality value 90 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            // The authority must match the provider declared for the app, and that provider's
            // paths must cover the images folder under cacheDir, or getUriForFile throws and the
            // catch shows the message.
            uri = FileProvider.getUriForFile(this, "com.zenviria.workshop.fileprovider", file)
        } catch (e: Exception) {
            Toast.makeText(this, "" + e.message, Toast.LENGTH_LONG).show()
        }
        return uri
    }

    /**
     * Writes fileName.png into the public DCIM folder, then registers it through
     * MediaStore.insertImage. Any exception is logged and reported with the msg1 toast instead of
     * the success toast.
     */
    fun saveImageToGallery(bitmap: Bitmap, fileName: String) {
        LogUtils.Sming(" saveImageToGallery   " + fileName)
        val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val imageFile = File(picturesDir, "$fileName.png")
        try {
            val fos = FileOutputStream(imageFile)
            // Quality 100 has no effect for PNG, which is always lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            // Gives the file's path and fileName as the title so the image is added to the system
            // media store.
            MediaStore.Images.Media.insertImage(
                this.contentResolver,
                imageFile.absolutePath,
                fileName,
                null
            )
            Toasty.success(
                this,
                getString(R.string.baocunchenggong)
            ).show()
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.Sming(" saveImageToGallery   " + e)
            Toast.makeText(
                this,
                getString(R.string.msg1),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Handles the gallery pick started with request code 1000 and ignores every other result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 从相册选择图片
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            try {
                val uri: Uri? = data!!.data
                if (uri != null) {
                    val imageStream = contentResolver.openInputStream(uri)
                    // The picked image is decoded at full size and becomes the logo. If decoding
                    // fails, decodeStream returns null, so selectedImage becomes null and later
                    // rebuilds use the no-logo branch.
                    selectedImage = BitmapFactory.decodeStream(imageStream)
                    // Uses the et_qr_code field, which is the same EditText as the local etQrCode
                    // in initEvent, so the logo is applied to the current text.
                    RxQRCode.builder(et_qr_code.text.toString()).backColor(backColor)
                        .codeColor(codeColor)
                        .codeSide(1080).codeLogo(selectedImage).codeBorder(bold)
                        .into(erweima_image)
                }
            } catch (e: FileNotFoundException) {
                // Only a missing file is caught here, and in that case the previous logo and
                // picture stay as they were.
                e.printStackTrace()
            }
        }
    }
}
