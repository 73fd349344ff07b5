/*
 * Base activity for the photo-editing screens. It checks read permission, opens a single-image
 * picker, turns the returned media into a file path, and hands that path to the subclass through
 * chooseImagePath. It also shares a bitmap through a FileProvider URI and saves one to the public
 * DCIM folder. The helpers are created in onCreate and must exist before startChooseImage runs.
 * The fields viewBitmap and name carry a pending save across the storage permission request 1001
 * until onPermissionsGranted finishes it.
 */
package com.zenviria.workshop.newui.laboratory.photoditer;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.ImageFileCompressEngine;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.ImageFileCropEngine;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.MeOnMediaEditInterceptListener;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.MeOnPermissionDeniedListener;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.MeOnPermissionDescriptionListener;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.PermissionDialogUtils;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.WenShiBieUtils;
import com.zenviria.workshop.ui.fragment.handle_write.ViewUtils;
import com.zenviria.workshop.utils.GlideEngine;
import com.zenviria.workshop.utils.JsonUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.MediaUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 选择照片抽象基类 , 关于 PS 图片编辑功能
 */
public abstract class BaseChooseImageActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    protected GlideEngine imageEngine;
    // 相册UI样式
    protected PictureSelectorStyle selectorStyle;
    // 图片选择的回调
    protected ActivityResultLauncher<Intent> launcherResult;
    // 图片压缩的引
    protected ImageFileCompressEngine imageFileCompressEngine;
    protected MeOnPermissionDescriptionListener meOnPermissionDescriptionListener;
    protected MeOnPermissionDeniedListener meOnPermissionDeniedListener;
    protected ImageFileCropEngine imageFileCropEngine;
    protected MeOnMediaEditInterceptListener meOnMediaEditInterceptListener;
    /**
     * Along with viewBitmap, holds the save target set by savedDCIM, so a save can finish later in
     * onPermissionsGranted once request 1001 is granted.
     */
    protected String name;
    protected Bitmap viewBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectorStyle = new PictureSelectorStyle();
        imageEngine = GlideEngine.createGlideEngine();
        // registerForActivityResult must be called before the activity reaches STARTED; doing it
        // in onCreate meets that rule.
        launcherResult = createActivityResultLauncher();

        // 图片压缩的引
        imageFileCompressEngine = new ImageFileCompressEngine();
        // 缺少权限的时候的弹出对话框，
        meOnPermissionDescriptionListener = new MeOnPermissionDescriptionListener();
        // 权限被拒绝的回调
        meOnPermissionDeniedListener = new MeOnPermissionDeniedListener();
        // 自定义剪切页面的引擎
        imageFileCropEngine = new ImageFileCropEngine();
        // 选择图片之后编辑操作的拦截回调
        meOnMediaEditInterceptListener = new MeOnMediaEditInterceptListener(WenShiBieUtils.getSandboxPath(this), WenShiBieUtils.buildOptions(selectorStyle, this));

    }


    /**
     * The view must already be laid out: a width or height of 0 makes Bitmap.createBitmap throw.
     * ARGB_8888 takes 4 bytes per pixel, e.g. 1080x1920 is about 8.3 MB.
     */
    public Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * 回调的执行
     */
    private ActivityResultLauncher<Intent> createActivityResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                int resultCode = result.getResultCode();
                LogUtils.Sming(" onActivityResult createActivityResultLauncher  ");
                // Only RESULT_OK with a non-null Intent goes on to parse the selection; a cancel
                // is only logged.
                if (resultCode == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        int requestCode = data.getIntExtra("wen_zi_shi_bie_code", -1);
                        LogUtils.Sming(" onActivityResult createActivityResultLauncher  requestCode  " + requestCode);
                        ArrayList<LocalMedia> localMedias = PictureSelector.obtainSelectorList(data);
                        // PictureSelector's forResult sends no code back, so the picker's
                        // result arrives without the extra (-1) and is accepted when it carries
                        // a non-empty selection; 80936 is this screen's picker code.
                        if (80936 == requestCode || (requestCode == -1 && localMedias != null && !localMedias.isEmpty())) {
                            analyticalSelectResults(localMedias);
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.Sming("  onActivityResult PictureSelector Cancel ");
                }
            }
        });
    }

    /**
     * For each item whose width or height is 0, fills in the real size from the file, choosing the
     * image or video helper by MIME type. It then posts the path lookup and the subclass callback
     * to the UI thread. With the single-selection picker used here, one item normally arrives.
     */
    private void analyticalSelectResults(ArrayList<LocalMedia> result) {
        for (LocalMedia media : result) {
            if (media.getWidth() == 0 || media.getHeight() == 0) {
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(this, media.getPath());
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(this, media.getPath());
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                }
            }
            // The toast and chooseImagePath run on the UI thread; runOnUiThread runs the block at
            // once when already on that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.Sming(" result  " + JsonUtils.toJson(result));

                    String path = resolveMediaPath(media);
                    LogUtils.Sming(" result path " + path);
                    // An empty or null path from resolveMediaPath counts as a failed pick: a
                    // warning is shown and the subclass is not called.
                    if (TextUtils.isEmpty(path)) {
                        Toasty.warning(BaseChooseImageActivity.this, getString(R.string.photo_editor_select_fail)).show();
                        return;
                    }

                    chooseImagePath(path);
                }
            });
        }
    }

    /**
     * The first non-empty candidate wins, in this order: available path, compressed path (only if
     * flagged compressed), cropped path (only if flagged cut), original path, real path, sandbox
     * path. Null media returns null.
     */
    private String resolveMediaPath(LocalMedia media) {
        if (media == null) {
            return null;
        }

        String path = media.getAvailablePath();
        if (TextUtils.isEmpty(path) && media.isCompressed()) {
            path = media.getCompressPath();
        }
        if (TextUtils.isEmpty(path) && media.isCut()) {
            path = media.getCutPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = media.getPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = media.getRealPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = media.getSandboxPath();
        }
        return path;
    }

    /**
     * 选择图片后，以图片路径回调给子类
     *
     * @param path 选中图片的路径
     */
    protected abstract void chooseImagePath(String path);

    /**
     * 开启选择照片
     */
    protected void startChooseImage() {
        // The library picks the read permissions for the current API level. If they are held, the
        // gallery opens at once; otherwise a permission dialog is shown, and the gallery opens
        // later from onPermissionsGranted.
        String[] permissionArray = PermissionConfig.getReadPermissionArray(this, SelectMimeType.ofImage());
        LogUtils.Sming(" 需要的权限是 ： readPermissionArray  " + Arrays.toString(permissionArray));
        if (EasyPermissions.hasPermissions(this, permissionArray)) {
            startOpenPhoneImage();
        } else {
            PermissionDialogUtils.getWenZiShiBiePermission(this, permissionArray, getString(R.string.why6));
        }
    }

    /**
     * EasyPermissions 回调处理权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what routes the outcome to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // 1001 is the storage request sent from savedDCIM and finishes the pending save; a grant
        // with any other code is taken as the read permission and opens the gallery.
        if (requestCode == 1001) {
            saveImageToGallery(viewBitmap, name);
            return;
        }
        LogUtils.Sming(" onPermissionsGranted -> opening gallery ");
        startOpenPhoneImage();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtils.Sming(" onPermissionsDenied ");
        // Every denial shows the same warning, whichever request code it came from.
        Toasty.warning(BaseChooseImageActivity.this, getString(R.string.permissions_msg)).show();
    }

    private void startOpenPhoneImage() {
        LogUtils.Sming(" startOpenPhoneImage  --- ");
        // Images only, single selection returned on the first tap, with time axis, paging and
        // zoomable full-screen preview. forResult sends the outcome to launcherResult, which is
        // handled in createActivityResultLauncher.
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).setSelectorUIStyle(selectorStyle)
                .setImageEngine(imageEngine).setCompressEngine(imageFileCompressEngine)
                .setPermissionDescriptionListener(meOnPermissionDescriptionListener)
                .setPermissionDeniedListener(meOnPermissionDeniedListener).isPageSyncAlbumCount(true).setCustomLoadingListener(WenShiBieUtils.getCustomLoadingListener())
                .setQueryFilterListener(media -> false).setSelectionMode(SelectModeConfig.SINGLE).isDirectReturnSingle(true).isDisplayTimeAxis(true).isPageStrategy(true).isPreviewFullScreenMode(true).isPreviewZoomEffect(true).isPreviewImage(true).setGridItemSelectAnimListener((contentView, selectDone) -> {
                    AnimatorSet animatorSet = new AnimatorSet();
                    // Selecting scales the grid cell from 1 to 1.12 on both axes over 350 ms;
                    // deselecting runs the reverse, 1.12 back to 1.
                    animatorSet.playTogether(ObjectAnimator.ofFloat(contentView, "scaleX", selectDone ? 1f : 1.12f, selectDone ? 1.12f : 1f), ObjectAnimator.ofFloat(contentView, "scaleY", selectDone ? 1f : 1.12f, selectDone ? 1.12f : 1f));
                    animatorSet.setDuration(350);
                    animatorSet.start();
                }).setSelectAnimListener(contentView -> {
                    Animation animation = AnimationUtils.loadAnimation(this, com.luck.picture.lib.R.anim.ps_anim_modal_in);
                    contentView.startAnimation(animation);
                    return animation.getDuration();// 返回长整型的动画时长
                }).forResult(launcherResult);

    }


    /**
     * With isBiaoQian the bitmap first gets extra height and a label built from the app name and
     * txt_add_account. The result is written to the cache and offered through a chooser as
     * image/png.
     */
    protected void shareBitmap(Bitmap bitmap, String txt_add_account, boolean isBiaoQian) {
        if (isBiaoQian) {
            bitmap = ViewUtils.addHeightToBitmap(bitmap);
            ViewUtils.addTextToBitmapShow(bitmap, getString(R.string.by_app) + getString(R.string.app_name), Color.parseColor("#000000"), txt_add_account);
        }
        Uri imageUri = getImageToShare(bitmap);
        // 创建Intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fenxiangtu));
        shareIntent.setType("image/png");

        // 启动分享页面
        startActivity(Intent.createChooser(shareIntent, getString(R.string.fenxiantupiandao)));
    }


    // 将Bitmap保存到本地并返回Uri
    protected Uri getImageToShare(Bitmap bitmap) {
        // Always writes to cache/images/shared_image.png, so each share replaces the last file.
        // The authority string must match a FileProvider declared for this app with a path that
        // covers that folder.
        File imagePath = new File(getCacheDir(), "images");
        try {
            imagePath.mkdirs();
            File file = new File(imagePath, "shared_image.png");
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the 90 quality hint is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            return FileProvider.getUriForFile(this, "com.zenviria.workshop.fileprovider", file);
        } catch (Exception e) {
            // On any failure the exception message is shown, and the method returns null instead
            // of a URI.
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return null;
    }


    /**
     * 保存截屏图片到相册，低版本缺少存储权限时先弹出权限说明对话框
     */
    protected void savedDCIM(Bitmap bitmap, String txt_add_account, boolean isBiaoQian) {
        // The bitmap, labelled or not, is stored in the fields before the permission check, so a
        // grant of request 1001 can finish the save later.
        viewBitmap = bitmap;
        // 添加标签文字
        if (isBiaoQian) {
            viewBitmap = ViewUtils.addHeightToBitmap(viewBitmap);
            ViewUtils.addTextToBitmapShow(viewBitmap, getString(R.string.by_app) + getString(R.string.app_name), Color.parseColor("#000000"), txt_add_account);
        }
        // The millisecond timestamp gives each save its own file name unless two saves fall in the
        // same millisecond.
        name = "handWrite_" + System.currentTimeMillis();
        // From Android 11 (R) the save proceeds without asking for WRITE_EXTERNAL_STORAGE. Below
        // that, the permission must already be held; otherwise an explanation dialog is shown
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saveImageToGallery(viewBitmap, name);
        } else {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                saveImageToGallery(viewBitmap, name);
            } else {
                BaseDialog baseDialog = new BaseDialog(this).setCustomerContent(R.layout.need_rermissions_layout);
                View tvGotoFrom = baseDialog.findViewById(R.id.tv_goto_door);
                View ivCloseDialog = baseDialog.findViewById(R.id.mIvCloseDialog);
                TextView finishExit = baseDialog.findViewById(R.id.tv_finish_exit);
                TextView quanxianshuoming_tips = baseDialog.findViewById(R.id.quanxianshuoming_tips);
                baseDialog.setCanceledOnTouchOutside(true);
                baseDialog.setCancelable(true);
                baseDialog.show();
                quanxianshuoming_tips.setText(R.string.quanxianshuoming_tips1);

                finishExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseDialog.dismiss();
                    }
                });
                ivCloseDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseDialog.dismiss();
                    }
                });
                tvGotoFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseDialog.dismiss();
                        // Code 1001 must match the check in onPermissionsGranted, which resumes
                        // the save from viewBitmap and name.
                        EasyPermissions.requestPermissions(BaseChooseImageActivity.this, BaseChooseImageActivity.this.getString(R.string.permissions_msg), 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                });
            }
        }
    }

    /**
     * Writes a full-quality PNG into the public DCIM folder, then passes the file to
     * MediaStore.Images.Media.insertImage. The success toast appears only after both steps; any
     * exception along the way is logged and shows the msg1 toast instead.
     */
    public void saveImageToGallery(Bitmap bitmap, String name) {
        LogUtils.Sming(" saveImageToGallery   " + name);
        // 获取公共相册目录
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(directory, name + ".png");
        try {
            // 将Bitmap保存到文件
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            MediaStore.Images.Media.insertImage(BaseChooseImageActivity.this.getContentResolver(), file.getAbsolutePath(), name, null);
            Toasty.success(this, getString(R.string.baocunchenggong)).show();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.Sming(" saveImageToGallery   " + e.toString());
            Toast.makeText(this, getString(R.string.msg1), Toast.LENGTH_SHORT).show();
        }
    }


}
