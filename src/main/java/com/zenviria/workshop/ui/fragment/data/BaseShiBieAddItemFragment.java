/*
 * Lets a subclass pick one image from the gallery, run Chinese text recognition on it and receive
 * the text through onHandleResult. onAttach builds the picker engines, the activity-result
 * launcher and the ML Kit recognizer, and registers an observer whose onDone adds 3 to a stored
 * use counter. startClickWenziShibie checks read permission first. Non-VIP users then spend one
 * counter unit per use or are offered the ad dialog, while VIP users go straight to the picker.
 * The picker result comes back through launcherResult to analyticalSelectResults, which fills in
 * missing sizes, logs the file and opens the recognition dialog, whose text is passed to
 * onHandleResult. onDestroyView removes the observer.
 */
package com.zenviria.workshop.ui.fragment.data;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.zenviria.base.BaseFragment;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.AdInitUtils;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.ad.ObserverManager;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.ImageFileCompressEngine;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.ImageFileCropEngine;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.MeOnMediaEditInterceptListener;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.MeOnPermissionDeniedListener;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.MeOnPermissionDescriptionListener;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.PermissionDialogUtils;
import com.zenviria.workshop.ui.fragment.data.wenzishibie.WenShiBieUtils;
import com.zenviria.workshop.utils.DialogUtils;
import com.zenviria.workshop.utils.GlideEngine;
import com.zenviria.workshop.utils.JsonUtils;
import com.zenviria.workshop.utils.SPUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.interfaces.OnGridItemSelectAnimListener;
import com.luck.picture.lib.interfaces.OnQueryFilterListener;
import com.luck.picture.lib.interfaces.OnSelectAnimListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.MediaUtils;
import com.luck.picture.lib.utils.PictureFileUtils;

import java.util.ArrayList;
import java.util.Arrays;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseShiBieAddItemFragment extends BaseFragment {


    /**
     * Tag for the Log.i lines in analyticalSelectResults.
     */
    private static final String TAG = "Sming_BaseWenZiShiBieActivity";
    /**
     * Built in onAttach and handed to the recognition dialog for each picked image.
     */
    protected TextRecognizer recognizer;

    /**
     * registerForActivityResult has to be called before the fragment is created, and running it in
     * onAttach meets that. The engines built here must exist before onClickWenziShibie reads them.
     */
    @Override
    public void onAttach(
            final Context context) {
        super.onAttach(context);
        // Each onDone reads the counter (0 if unset) and saves it plus 3. For example, after the
        // ad dialog has set it to 2, a following onDone leaves 5.
        onObserverListener = new ObserverManager.OnObserverListener() {
            @Override
            public void onDone() {
                int wenzishibiedechishu = SPUtils.getInt(SPUtils.fileName, SPUtils.wenzishibiedechishu, 0);
                wenzishibiedechishu += 3;
                SPUtils.saveValue(SPUtils.fileName, SPUtils.wenzishibiedechishu, wenzishibiedechishu);
            }
        };
        // Registered on every attach and removed in onDestroyView.
        ObserverManager.getInstance().registerObserver(onObserverListener);
        selectorStyle = new PictureSelectorStyle();
        imageEngine = GlideEngine.createGlideEngine();
        launcherResult = createActivityResultLauncher();
        imageFileCompressEngine = new ImageFileCompressEngine();
        meOnPermissionDescriptionListener = new MeOnPermissionDescriptionListener();
        meOnPermissionDeniedListener = new MeOnPermissionDeniedListener();
        imageFileCropEngine = new ImageFileCropEngine();
        // selectorStyle is passed into the crop options, so it has to be created before this line.
        meOnMediaEditInterceptListener = new MeOnMediaEditInterceptListener(WenShiBieUtils.getSandboxPath(getActivity()), WenShiBieUtils.buildOptions(selectorStyle, getContext()));
        ChineseTextRecognizerOptions options =
                new ChineseTextRecognizerOptions.Builder().build();
        recognizer = TextRecognition.getClient(options);
    }

    /**
     * Without the read permission, only the permission dialog is shown. For a non-VIP user with a
     * counter of 3, the picker opens and 2 is saved. With a counter of 0, the ad dialog is shown
     * if the channel allows ads; otherwise the picker opens without charging. A VIP user never
     * touches the counter.
     */
    public void startClickWenziShibie() {
        String[] selectPermissionArray = PermissionConfig.getReadPermissionArray(getContext(), SelectMimeType.ofImage());
        LogUtils.Sming(" 需要的权限是 ： readPermissionArray  " + Arrays.toString(selectPermissionArray));
        if (EasyPermissions.hasPermissions(getContext(), selectPermissionArray)) {
            if (!UserManager.getInstance().isVip()) {
                int pen_alpha = SPUtils.getInt(SPUtils.fileName, SPUtils.wenzishibiedechishu, 0);
                LogUtils.Sming(" 需要的权限是 ： pen_alpha  " + pen_alpha);
                if (pen_alpha > 0) {
                    onClickWenziShibie(getContext());
                    // The unit is spent once the picker has been launched, whether or not an image
                    // is picked later.
                    SPUtils.saveValue(SPUtils.fileName, SPUtils.wenzishibiedechishu, pen_alpha -= 1);
                    return;
                }
                if (AdInitUtils.isCanShowAd(MyApplication.instance.getChannel())) {
                    DialogUtils.showWenZiADTipDialog(getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Overwrites the counter with 2 rather than adding to it, before the
                            // reward screen starts.
                            SPUtils.saveValue(SPUtils.fileName, SPUtils.wenzishibiedechishu, 2);
                            getContext().startActivity(new Intent(getContext(), MediationRewardActivity.class));
                        }
                    });
                } else {
                    onClickWenziShibie(getContext());
                }
                return;
            }
            onClickWenziShibie(getContext());
        } else {
            PermissionDialogUtils.getWenZiShiBiePermission(getActivity(), selectPermissionArray, getContext().getString(R.string.why5));
        }
    }

    /**
     * Set in onAttach and read each time the picker is built.
     */
    protected PictureSelectorStyle selectorStyle;
    protected GlideEngine imageEngine;

    private void onClickWenziShibie(Context context) {
        // Single selection (mode 1). The result comes back through launcherResult, whose callback
        // takes it as code 80934.
        PictureSelector.create(context)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(selectorStyle)
                .setImageEngine(imageEngine)
                .setCompressEngine(imageFileCompressEngine)
                .setEditMediaInterceptListener(meOnMediaEditInterceptListener)
                .setPermissionDescriptionListener(meOnPermissionDescriptionListener)
                .setPermissionDeniedListener(meOnPermissionDeniedListener)
                .isPageSyncAlbumCount(true)
                .setCustomLoadingListener(WenShiBieUtils.getCustomLoadingListener())
                .setQueryFilterListener(new OnQueryFilterListener() {
                    @Override
                    public boolean onFilter(LocalMedia media) {
                        return false;
                    }
                })
                .setSelectionMode(1)
                .isDisplayTimeAxis(true)
                .isPageStrategy(true)
                .isPreviewFullScreenMode(true)
                .isPreviewZoomEffect(true)
                .isPreviewImage(true)
                .setGridItemSelectAnimListener(new OnGridItemSelectAnimListener() {
                    // Selecting scales the cell from 1 to 1.12 and deselecting scales it back from
                    // 1.12 to 1, on both axes together over 350 ms.
                    @Override
                    public void onSelectItemAnim(View contentView, boolean selected) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView, "scaleX",
                                selected ? 1f : 1.12f, selected ? 1.12f : 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView, "scaleY",
                                selected ? 1f : 1.12f, selected ? 1.12f : 1f);
                        animatorSet.playTogether(scaleX, scaleY);
                        animatorSet.setDuration(350);
                        animatorSet.start();
                    }
                })
                .setSelectAnimListener(new OnSelectAnimListener() {
                    // Returns the animation's length so the library knows how long it runs.
                    @Override
                    public long onSelectAnim(View contentView) {
                        Animation animation =
                                AnimationUtils.loadAnimation(getActivity(), com.luck.picture.lib.R.anim.ps_anim_modal_in);
                        contentView.startAnimation(animation);
                        return animation.getDuration();
                    }
                })
                .forResult(launcherResult);
    }

    /**
     * Registered in onAttach and passed to forResult, so the picker's result arrives in the
     * callback below.
     */
    protected ActivityResultLauncher<Intent> launcherResult;

    private ActivityResultLauncher<Intent> createActivityResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only RESULT_OK with a non-null intent is processed; a cancel is just
                        // logged, and any other code is ignored.
                        int resultCode = result.getResultCode();
                        LogUtils.Sming(" onActivityResult createActivityResultLauncher  ");
                        if (resultCode == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                // The code comes from an extra. PictureSelector's forResult
                                // sends none back, and this launcher only opens the picker, so
                                // a missing extra counts as 80934.
                                int requestCode = data.getIntExtra("wen_zi_shi_bie_code", 80934);
                                LogUtils.Sming(" onActivityResult createActivityResultLauncher  requestCode  " + requestCode);
                                // The picker's code.
                                if (80934 == requestCode) {
                                    // Reads the selected media list from the same result intent.
                                    ArrayList<LocalMedia> result1 = PictureSelector.obtainSelectorList(result.getData());
                                    analyticalSelectResults(result1);
                                }
                            }
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            LogUtils.Sming("  onActivityResult PictureSelector Cancel ");
                        }
                    }
                });
    }

    protected MeOnPermissionDescriptionListener meOnPermissionDescriptionListener;

    protected MeOnPermissionDeniedListener meOnPermissionDeniedListener;

    protected MeOnMediaEditInterceptListener meOnMediaEditInterceptListener;

    protected ImageFileCropEngine imageFileCropEngine;

    protected ImageFileCompressEngine imageFileCompressEngine;


    /**
     * 处理选择结果
     */
    private void analyticalSelectResults(ArrayList<LocalMedia> result) {
        for (LocalMedia media : result) {
            if (media.getWidth() == 0 || media.getHeight() == 0) {
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(getActivity(), media.getPath());
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(getActivity(), media.getPath());
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                }
            }
            Log.i(TAG, "文件名: " + media.getFileName());
            Log.i(TAG, "是否压缩:" + media.isCompressed());
            Log.i(TAG, "压缩:" + media.getCompressPath());
            Log.i(TAG, "初始路径:" + media.getPath());
            Log.i(TAG, "绝对路径:" + media.getRealPath());
            Log.i(TAG, "是否裁剪:" + media.isCut());
            Log.i(TAG, "裁剪路径:" + media.getCutPath());
            Log.i(TAG, "是否开启原图:" + media.isOriginal());
            Log.i(TAG, "原图路径:" + media.getOriginalPath());
            Log.i(TAG, "沙盒路径:" + media.getSandboxPath());
            Log.i(TAG, "水印路径:" + media.getWatermarkPath());
            Log.i(TAG, "视频缩略图:" + media.getVideoThumbnailPath());
            Log.i(TAG, "原始宽高: " + media.getWidth() + "x" + media.getHeight());
            Log.i(TAG, "裁剪宽高: " + media.getCropImageWidth() + "x" + media.getCropImageHeight());
            Log.i(TAG, "文件大小: " + PictureFileUtils.formatAccurateUnitFileSize(media.getSize()));
            Log.i(TAG, "文件时长: " + media.getDuration());
            // runOnUiThread runs the block at once when already on the main thread and posts it
            // otherwise.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.Sming(" result  " + JsonUtils.toJson(result));
                    LogUtils.Sming(" result  " + media.getSandboxPath());
                    // Prefers the sandbox copy and falls back to the real path when that is null
                    // or empty, as TextUtils.isEmpty covers both.
                    String last = media.getSandboxPath();
                    if (TextUtils.isEmpty(last)) {
                        last = media.getRealPath();
                    }
                    // Text the dialog returns through onTip goes straight to the subclass.
                    PermissionDialogUtils.showWenZiShiBieDialog(getActivity(), recognizer, last, new PermissionDialogUtils.TipCallback() {
                        @Override
                        public void onTip(String content) {
                            onHandleResult(content);
                        }
                    });
                }
            });
        }
    }

    /**
     * Subclass hook that receives each piece of text the recognition dialog passes to onTip.
     */
    protected abstract void onHandleResult(String targetText);

    /**
     * Removes the observer registered in onAttach, so later onDone calls stop raising the counter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverManager.getInstance().removeObserver(onObserverListener);
    }

    /**
     * Created in onAttach and shared with onDestroyView, which uses the same instance to
     * unregister.
     */
    private ObserverManager.OnObserverListener onObserverListener;
}
