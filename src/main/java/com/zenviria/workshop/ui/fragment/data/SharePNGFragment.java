/*
 * Shows the entries stored under one unique time as a list inside a scroll view, then turns that
 * whole scroll view into a PNG to save or share. newInstance puts the time, title and colour into
 * static fields before the fragment is built, and initListener reads them to fill the toolbar,
 * title and list. Saving captures the scroll view, passes it with a text line through
 * ViewUtils.addTextToBitmapShow and writes it to the public DCIM folder. When the storage
 * permission is still needed, the bitmap and file name wait in fields until
 * onRequestPermissionsResult saves them. Sharing writes the capture to the app cache and sends it
 * as a FileProvider URI through a chooser.
 */
package com.zenviria.workshop.ui.fragment.data;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.BaseFragment;
import com.zenviria.base.LogUtils;
import com.zenviria.base.weight.MultipleStatusView;
import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListItemBean;
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt;
import com.zenviria.workshop.ui.adapter.SharePNGAdapter;
import com.zenviria.workshop.ui.fragment.handle_write.ViewUtils;
import com.zenviria.workshop.ui.view.TitleTipTextView;
import com.zenviria.workshop.utils.TimeConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that
 * EasyPermissions.onRequestPermissionsResult can report grants and denials back to
 * onPermissionsGranted and onPermissionsDenied.
 */
public class SharePNGFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * These three are static, so every instance shares them; they are written only by newInstance,
     * and a later newInstance call replaces them for any fragment still showing.
     */
    public static String mTitleName;
    public static String mUniqueTime;
    public static int getmColor;
    /**
     * Set in initListener and read by both capture paths, so saving or sharing only works after
     * initListener has run.
     */
    private NestedScrollView mNestedScrollView;
    private boolean isNeedGo;

    @Override
    public int getLayoutId() {
        return R.layout.share_png_layout;
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public MultipleStatusView getMultipleStatusView() {
        return null;
    }

    @Override
    public LifecycleObserver getPresenter() {
        return null;
    }

    /**
     * Does all of the screen setup: it relies on getView() returning the inflated layout, and on
     * the static fields already set by newInstance.
     */
    @Override
    public void initListener() {
        Toolbar toolbar = getView().findViewById(R.id.mToolBarAddList);
        TextView tv_time = getView().findViewById(R.id.tv_time);
        // A null or empty time hides the time line instead of passing it to TimeConverter.
        if (TextUtils.isEmpty(mUniqueTime)) {
            tv_time.setVisibility(View.GONE);
        } else {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(TimeConverter.convertTime(mUniqueTime));
        }
        // The toolbar becomes the activity's action bar before its title and icon are set; the
        // back arrow pops this fragment off the stack.
        _mActivity.setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.fenxiangtiaomu));
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });

        TitleTipTextView mTitleTipTextView = getView().findViewById(R.id.mTitleTipTextView);

        mNestedScrollView = getView().findViewById(R.id.mNestedScrollView);

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.mRecyclerView);
        LinearLayout mLayoutBG = (LinearLayout) getView().findViewById(R.id.mLayoutBG);
        RelativeLayout mLayout = (RelativeLayout) getView().findViewById(R.id.mLayout);
        ((TextView) getView().findViewById(R.id.laizi)).setText(String.format("%s %s", getString(R.string.laizi), getString(R.string.app_name)));

        mTitleTipTextView.setText(mTitleName);
        // mTitleName may be null or empty when newInstance got none; the tip view is then hidden
        // rather than showing blank text.
        if (TextUtils.isEmpty(mTitleName)){
            mTitleTipTextView.setVisibility(View.GONE);
        }else{
            mTitleTipTextView.setVisibility(View.VISIBLE);
            mTitleTipTextView.setText(mTitleName);
            mTitleTipTextView.setColor();
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(6);
        // The rows come from findByName called with the unique time, and the same DAO object is
        // handed to the adapter.
        LifeListItemBeanDaoDt mLifeListItemBeanDaoDt = new LifeListItemBeanDaoDt();
        List<LifeListItemBean> mLifeListItemBeanUtils = mLifeListItemBeanDaoDt.findByName(mUniqueTime);
        SharePNGAdapter mSharePNGAdapter = new SharePNGAdapter(getActivity(), mLifeListItemBeanUtils, mLifeListItemBeanDaoDt);
        recyclerView.setAdapter(mSharePNGAdapter);

        // Save goes through savedDCIM, which may first ask for storage permission; share below
        // asks for none because it writes only to the app cache.
        getView().findViewById(R.id.baocun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedDCIM();
            }
        });
        getView().findViewById(R.id.sharePNG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture gets the app credit line in black (#000000) with an empty last
                // argument, whereas the save path passes mTitleName there.
                Bitmap bitmap = ViewUtils.captureNestedScrollView(mNestedScrollView);
                ViewUtils.addTextToBitmapShow(bitmap, getString(R.string.by_app) + getString(R.string.app_name), Color.parseColor("#" + "000000"), "");
                // getImageToShare returns null when the cache write fails, after showing the error
                // text in a toast.
                Uri uri = getImageToShare(bitmap);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fenxiangtu));
                // The MIME type matches the PNG written by getImageToShare; createChooser lets the
                // user pick the receiving app each time.
                shareIntent.setType("image/png");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.fenxiantupiandao)));
            }
        });
    }

    /**
     * Hold the pending bitmap and file name between a permission request and
     * onRequestPermissionsResult, which saves whatever these fields hold when the result arrives.
     */
    private Bitmap bmp;
    private String name;

    /**
     * The file name is Memo_ followed by the current millisecond count, so repeated saves normally
     * get distinct names; it goes into the name field before the branch so the permission callback
     * can reuse it.
     */
    private void savedDCIM() {
        Bitmap bitmap = ViewUtils.captureNestedScrollView(mNestedScrollView);
        ViewUtils.addTextToBitmapShow(bitmap, getString(R.string.by_app) + getString(R.string.app_name), Color.parseColor("#" + "000000"), mTitleName);
        name = "Memo_" + System.currentTimeMillis();
        // With the permission held, or from API 30 where it grants nothing, the image is saved at
        // once. Otherwise it is kept in bmp and saved from onRequestPermissionsResult after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                || EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveImageToGallery(bitmap, name);
        } else {
            // 授权后在权限回调中保存
            bmp = bitmap;
            // An explanation dialog comes before the system prompt; closing it through either
            // close control only dismisses it, leaving bmp set but nothing saved.
            BaseDialog dialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.need_rermissions_layout);
            View tv_goto_door = dialog.findViewById(R.id.tv_goto_door);
            View mIvCloseDialog = dialog.findViewById(R.id.mIvCloseDialog);
            TextView tv_finish_exit = (TextView) dialog.findViewById(R.id.tv_finish_exit);
            TextView quanxianshuoming_tips = (TextView) dialog.findViewById(R.id.quanxianshuoming_tips);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            quanxianshuoming_tips.setText(R.string.quanxianshuoming_tips1);
            tv_finish_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Only this button starts the system request, using REQUEST_WRITE_EXTERNAL_STORAGE so
            // onRequestPermissionsResult picks the result up.
            tv_goto_door.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    EasyPermissions.requestPermissions(SharePNGFragment.this, getString(R.string.permissions_msg), REQUEST_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            });
        }
    }

    /**
     * Shared by both request paths; onRequestPermissionsResult acts only on results carrying this
     * code.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1001; // 请求码


    /**
     * Requires write, read and camera permissions together; without all three it stores the bitmap
     * and name and requests them, and the result handler then checks only the first entry, the
     * write permission.
     */
    public void saveImageToGallery1(Bitmap bitmap, String name) {
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            saveImageToGallery(bitmap, name);
        } else {
            // 未获取权限，请求权限
            bmp = bitmap;
            this.name = name;
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_msg), REQUEST_WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }


    /**
     * Results go both to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied,
     * and to the check below, which does the actual saving.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 回调结果交给EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Only the first result is inspected, so after the three-permission request a write
            // grant is enough to save even if read or camera was refused. An empty result array,
            // as after a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，调用保存图片的方法
                saveImageToGallery(bmp, name);
            } else {
                // 权限被拒绝
                Toast.makeText(getActivity(), getString(R.string.msg1), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Left empty: saving after a grant is done in onRequestPermissionsResult.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    // EasyPermissions回调，当权限被拒绝时调用
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 处理权限被拒绝的情况
        StringBuffer stringBuffer = new StringBuffer();
        // Joins the denied permission names into one buffer, each followed by a newline.
        for (String p : perms) {
            stringBuffer.append(p);
            stringBuffer.append("\n");
        }
        stringBuffer.replace(stringBuffer.length() - 2, stringBuffer.length(), "");
    }

    /**
     * Writes the bitmap as name + ".png" into the public DCIM directory, then asks MediaStore to
     * insert a copy so the gallery lists it. Any exception on the way, including a null bitmap or
     * a refused write, ends in a log line and the msg1 toast.
     */
    public void saveImageToGallery(Bitmap bitmap, String name) {
        String sd = Environment.DIRECTORY_DCIM;
        File sdDirFile = Environment.getExternalStoragePublicDirectory(sd);
        File file = new File(sdDirFile, name + ".png");
        // The quality value 100 passed to compress below is ignored for PNG, which is lossless.
        try {
            // 获取写入文件的输出流
            OutputStream outputStream = new FileOutputStream(file);
            // 将 Bitmap 压缩为 PNG 格式，并写入输出流
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            // 关闭流
            outputStream.flush();
            outputStream.close();

            // 复制到相册
            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), file.getAbsolutePath(), name, null);

            // Reached only if both the file write and insertImage returned without an exception.
            Toast.makeText(getActivity(), getString(R.string.baocunchenggong), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.Sming(" saveImageToGallery   " + e.toString());
            Toast.makeText(getActivity(), getString(R.string.msg1), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Every share overwrites the same cache/images/shared_image.png, so only the latest capture
     * exists there. The authority string must match a FileProvider declared in the manifest whose
     * paths cover this cache folder, or getUriForFile throws IllegalArgumentException and null is
     * returned.
     */
    private Uri getImageToShare(Bitmap bitmap) {
        File imagePath = new File(getActivity().getCacheDir(), "images");
        Uri uri = null;
        try {
            // The result is ignored; mkdirs returns false when the folder already exists, and
            // writing goes on either way.
            imagePath.mkdirs();
            File file = new File(imagePath, "shared_image.png");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            uri = FileProvider.getUriForFile(getActivity(), "com.zenviria.workshop.fileprovider", file);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return uri;
    }

    /**
     * Stores the arguments in the static fields before creating the instance, since initListener
     * reads them from there rather than from fragment arguments.
     */
    public static ISupportFragment newInstance(String uniqueTime, String mTitleName, int getmColor) {
        SharePNGFragment.mUniqueTime = uniqueTime;
        SharePNGFragment.mTitleName = mTitleName;
        SharePNGFragment.getmColor = getmColor;
        return new SharePNGFragment();
    }

}
