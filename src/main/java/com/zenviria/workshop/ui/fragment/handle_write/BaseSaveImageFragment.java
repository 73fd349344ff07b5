/*
 * Shares or saves a bitmap after first stamping it with the app-name caption and the caller's
 * text. shareBitmap writes the result as a PNG into the app cache, wraps it in a FileProvider
 * content URI and opens a send chooser. savedDCIM keeps the decorated bitmap and a timestamped
 * name in fields, then saves it to the public DCIM folder through saveImageToGallery. Below
 * Android 11 it does this only when WRITE_EXTERNAL_STORAGE is already granted; otherwise it shows
 * a dialog that can request the permission.
 */
package com.zenviria.workshop.ui.fragment.handle_write;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.BaseFragment;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseSaveImageFragment extends BaseFragment {

    /**
     * Decorated bitmap from the last savedDCIM call; kept in a field so it outlives the permission
     * dialog.
     */
    protected Bitmap viewBitmap;
    /**
     * Image name from the last savedDCIM call, "handWrite_" plus the current milliseconds.
     */
    protected String name;

    @Override
    public void lazyLoad() {
    }

    protected void shareBitmap(Bitmap mViewBitmap, String mContent, boolean addBy) {
        // addHeightToBitmap returns a bitmap that replaces the parameter, so the caption below is
        // drawn on the enlarged copy.
        if (addBy) {
            mViewBitmap = ViewUtils.addHeightToBitmap(mViewBitmap);
        }
        ViewUtils.addTextToBitmapShow(mViewBitmap, getString(R.string.by_app) + getString(R.string.app_name), Color.parseColor("#000000"), mContent);
        // If writing fails, getImageToShare shows a toast and returns null, and the intent is
        // still sent.
        Uri bitmapUri = getImageToShare(mViewBitmap);
        //保存好后，开始分享
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fenxiangtu));
        // Matches the PNG format written by getImageToShare.
        shareIntent.setType("image/png");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.fenxiantupiandao)));
    }

    protected Uri getImageToShare(Bitmap bitmap) {
        // The app cache needs no storage permission; FileProvider lets other apps read the file
        // through a content URI.
        File imagesFolder = new File(getActivity().getCacheDir(), "images");
        Uri uri = null;
        try {
            imagesFolder.mkdirs();
            // The name is fixed, so each share overwrites the previous image.
            File file = new File(imagesFolder, "shared_image.png");
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            stream.close();
            // The authority string must match the provider declared in the app manifest, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(getActivity(), "com.zenviria.workshop.fileprovider", file);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return uri;
    }

    /**
     * 保存到相册
     */
    protected void savedDCIM(Bitmap mViewBitmap, String mContent, boolean addBy) {
        // Set first so that viewBitmap holds the original when addBy is false.
        this.viewBitmap = mViewBitmap;
        if (addBy) {
            this.viewBitmap = ViewUtils.addHeightToBitmap(mViewBitmap);
        }
        ViewUtils.addTextToBitmapShow(viewBitmap, getString(R.string.by_app) + getString(R.string.app_name), Color.parseColor("#000000"), mContent);
        // Millisecond timestamps give each save its own file name, so saves do not overwrite one
        // another.
        this.name = "handWrite_" + System.currentTimeMillis();
        // From Android 11 WRITE_EXTERNAL_STORAGE grants no extra write access, so the check is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saveImageToGallery(this.viewBitmap, name);
            return;
        }
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveImageToGallery(this.viewBitmap, name);
        } else {
            BaseDialog dialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.need_rermissions_layout);
            View mTvGotoOpenDoor = dialog.findViewById(R.id.tv_goto_door);
            View mIvCloseDialog = dialog.findViewById(R.id.mIvCloseDialog);
            TextView mTvFinishExit = (TextView) dialog.findViewById(R.id.tv_finish_exit);
            TextView mTvMessageTips = (TextView) dialog.findViewById(R.id.quanxianshuoming_tips);
            // Dismissing by back or outside touch simply closes the dialog without saving.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            //动态设置信息
            mTvMessageTips.setText(R.string.quanxianshuoming_tips1);
            //暂时关闭
            mTvFinishExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //关闭弹窗
            mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //去授权
            mTvGotoOpenDoor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Only requests the permission with request code 1001; nothing is saved here,
                    // and the result goes to the fragment's permission callbacks.
                    EasyPermissions.requestPermissions(BaseSaveImageFragment.this, getString(R.string.permissions_msg), 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            });
        }
    }

    /**
     * 将图片保存到相册
     */
    public void saveImageToGallery(Bitmap bmp, String imageName) {
        LogUtils.Sming(" saveImageToGallery   " + imageName);
        // 保存到公共 DCIM 目录
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File imageFile = new File(dcimDir, imageName + ".png");
        // 保存到相册
        try {
            OutputStream fos = new FileOutputStream(imageFile);
            // 可以选择压缩质量（0-100）
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // 将图片插入到媒体库
            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), imageFile.getAbsolutePath(), imageName, null);
            Toasty.success(getActivity(), getString(R.string.baocunchenggong)).show();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.Sming(" saveImageToGallery   " + e.toString());
            // Any failure, including a missing permission, ends here with a short toast.
            Toast.makeText(getActivity(), getString(R.string.msg1), Toast.LENGTH_SHORT).show();
        }
    }
}
