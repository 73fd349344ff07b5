/*
 * Full-screen activity that shows the handwritten-character text as a scrolling marquee over a
 * coloured background, with controls for text size, scroll spacing, window brightness, a flashing
 * colour cycle, a picked background colour and screen recording. onCreate finds the views,
 * registers one shared click dispatcher and three seek-bar listeners, then applies the system
 * brightness. Two static Handler subclasses hold the activity only through weak references and
 * reschedule themselves: one cycles the background through mArrayLisy every 500 ms, the other
 * blinks a view every second while recording. Recording is started and stopped through
 * startRecorder(boolean), which pairs the inherited recorder calls with that blink handler.
 */
package com.zenviria.workshop.newui.home.handwriting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.led.AnimationUtil;
import com.zenviria.workshop.newui.home.led.BaseRecordActivity;
import com.zenviria.workshop.newui.home.led.setting.SettingColorPickerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Recording itself goes through the inherited startRecorder/stopRecorder and cancel; this class
 * keeps the camera icon, overlay and blink handler in step with them.
 */
public class HandwritingShowActivity extends BaseRecordActivity implements View.OnClickListener {

    private ImageView mIvRecording;
    private View mIncludeLayout;
    private View mTopLayout;
    private TextView mDefaultLight;
    private View mRLRecordingLayout;
    private View mViewBg;
    private ImageView mIvImageBG;
    private SeekBar mSeekBarProgress;
    private View mContentLayout;
    private HorizontalMarqueeView marqueeText;
    private SpannableStringBuilder spannableStringBuilder;
    /**
     * True while recording; onClick tests it before the view id, so any click on a registered view
     * stops recording instead of doing its usual action.
     */
    private boolean mIvRecordingFlag = false;
    private ImageView mPlayIcon;
    private WeakHandler weakHandler;
    private InnerHandler innerHandler;
    /**
     * Whether flash mode is on; toggled only by the mIvImageBG click branch.
     */
    private boolean mFlash = false;
    private View mTVTimeNumShowView;
    /**
     * Set true only for the duration of the default-light click, so the brightness seek bar
     * listener leaves that button's selected background in place when defaultBright moves the bar
     * itself.
     */
    private boolean mClick;

    /**
     * Static and shared by every instance; WeakHandler reads it by index and wraps at its size,
     * which is 11 after the static block runs.
     */
    public static ArrayList<Integer> mArrayLisy = new ArrayList();

    // Background colours cycled through by the flashing mode
    static {
        mArrayLisy.add(R.color.te_img_right);
        mArrayLisy.add(R.color.crimson);
        mArrayLisy.add(R.color.te_img_right_top);
        mArrayLisy.add(R.color.te_img_top);
        mArrayLisy.add(R.color.te_img_left_top);
        mArrayLisy.add(R.color.oldlace);
        mArrayLisy.add(R.color.te_img_left);
        mArrayLisy.add(R.color.te_img_left_bottom);
        mArrayLisy.add(R.color.te_img_center);
        mArrayLisy.add(R.color.custom_progress_purple_progress);
        mArrayLisy.add(R.color.lime);
    }

    private View beijingyans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handwriting_layout);

        mIncludeLayout = findViewById(R.id.include_layout);
        mIvRecording =  findViewById(R.id.mIvRecording);
        mDefaultLight = findViewById(R.id.default_light);
        marqueeText = findViewById(R.id.tvText);
        mTopLayout = findViewById(R.id.mTopLayout);

        mRLRecordingLayout = findViewById(R.id.mRLRecordingLayout);
        mContentLayout = findViewById(R.id.rl_content);
        mViewBg = findViewById(R.id.mViewBg);
        beijingyans = findViewById(R.id.beijingyans);

        String handPath = FileUtils.getHandPath(this);
        // The builder is only stored here; it is put into the marquee in onResume, which runs
        // after onCreate.
        spannableStringBuilder = HandViewUtils.getEditImg(this, new SpannableStringBuilder(FieldCharacterShapeActivity.textTip), handPath);
        marqueeText.setAnimDuration(3);
        marqueeText.setTextAnimDown();
        mIvImageBG = findViewById(R.id.mIvImageBG);
        SeekBar zitidaxiao = findViewById(R.id.zitidaxiao);
        SeekBar seep = findViewById(R.id.seep);

        mSeekBarProgress =  findViewById(R.id.progress);
        mPlayIcon = findViewById(R.id.play_icon);
        mTVTimeNumShowView = findViewById(R.id.mTVTimeNumShowView);

        // The recording overlay stays hidden until recording starts.
        mRLRecordingLayout.setVisibility(View.GONE);
        mDefaultLight.setOnClickListener(this);
        mContentLayout.setOnClickListener(this);
        mPlayIcon.setOnClickListener(this);
        mIvImageBG.setOnClickListener(this);
        beijingyans.setOnClickListener(this);
        mIvRecording.setOnClickListener(this);

        seep.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Spacing falls as progress rises: progress 50 gives (200 - 50) / 100 = 1.5,
                // progress 100 gives 1.0.
                marqueeText.setSpace((200 - progress) / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        zitidaxiao.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handleTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(!mClick){
                    mDefaultLight.setBackgroundResource(R.drawable.dialog_button_un_select_shape);
                }
                // User drags and programmatic setProgress calls both reach here, so the window
                // brightness always follows the bar.
                changeBright(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Runs after the listeners are attached, so moving the bar to the system value also
        // updates the window through the listener.
        defaultBright();
    }

    /**
     * Rebuilds the whole span from textTip with the new size instead of resizing the current text,
     * and replaces the stored builder so a later onResume shows the resized version.
     */
    private void handleTextSize(int progress) {
        String handPath = FileUtils.getHandPath(this);
        spannableStringBuilder = HandViewUtils.getEditImg(this, new SpannableStringBuilder(FieldCharacterShapeActivity.textTip)
                , handPath, progress);
        LogUtils.Sming(" handleTextSize "+progress);
        marqueeText.setText(spannableStringBuilder);
    }

    /**
     * Maps the 0–255 seek-bar scale to the window's 0–1 screenBrightness; -1 hands brightness back
     * to the system. Example: 128 gives 128 / 255 ≈ 0.502.
     */
    private void changeBright(int progress) {
        // 第一步：获得window对象
        Window localWindow = getWindow();
        // 第二步：获得WindowManager.LayoutParams
        android.view.WindowManager.LayoutParams localAttributes = localWindow.getAttributes();
        if (progress == -1) {
            localAttributes.screenBrightness = -1.0f;
        } else {
            // 第三步：计算屏幕亮度值
            if (progress <= 0) {
                // Zero and other negatives apart from -1 are raised to 1 (≈ 0.0039), so the window
                // brightness is never set to 0.
                progress = 1;
            }
            localAttributes.screenBrightness = (progress / 255.0f);// 设置当前屏幕亮度值，范围：0-255  -1 代表随系统
        }
        // 第四步：将WindowManager.LayoutParams添加到Window中
        localWindow.setAttributes(localAttributes);
    }

    /**
     * Both bars toggle together based on the bottom bar's visibility: when shown they slide out
     * (bottom down, top up), otherwise they slide back into place.
     */
    private void showBottomSheetIncludeLayout() {
        if (mIncludeLayout.getVisibility() == View.VISIBLE) {
            mIncludeLayout.setVisibility(View.GONE);
            mIncludeLayout.setAnimation(AnimationUtil.moveToViewBottom());


            mTopLayout.setVisibility(View.GONE);
            mTopLayout.setAnimation(AnimationUtil.moveToViewTop());

        } else {
            mIncludeLayout.setVisibility(View.VISIBLE);
            mIncludeLayout.setAnimation(AnimationUtil.moveToViewLocation());

            mTopLayout.setVisibility(View.VISIBLE);
            mTopLayout.setAnimation(AnimationUtil.moveToViewLocationTop());
        }
    }


    @Override
    protected boolean needFullScreen() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored span each time the activity returns to the foreground, including
        // the first build from onCreate.
        marqueeText.setText(spannableStringBuilder);
    }

    @Override
    public void onClick(View view) {
        if(mIvRecordingFlag){
            mIvRecording.setImageResource(R.drawable.ic_photo_camera_black_recording);
            mIvRecordingFlag = false;
            mRLRecordingLayout.setVisibility(View.GONE);
            startRecorder(false);
        }else  if(view.getId()== R.id.rl_content){
            // Tapping the content area toggles the control bars.
            showBottomSheetIncludeLayout();
        }else if(view.getId()== R.id.default_light){
            mClick = true;
            mDefaultLight.setBackgroundResource(R.drawable.dialog_button_select_shape);
            // mClick is raised around this call so the listener fired by setProgress does not
            // unselect the button just selected.
            defaultBright();
            mClick = false;
        }else if (view.getId() == R.id.play_icon){
            // The icon is swapped on every toggle: stopping shows the pause drawable, starting
            // shows the play drawable.
            if(marqueeText.isStart()){
                marqueeText.stopScroll();
                mPlayIcon.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
            }else{
                marqueeText.startScroll();
                mPlayIcon.setImageResource(R.drawable.ic_play_circle);
            }
        }else if(view.getId() == R.id.mIvImageBG){
            if(!mFlash){
                mIvImageBG.setImageResource(R.drawable.ic_lightbulb_outline_black_24dp);
                mFlash = true;
                if(weakHandler == null){
                    weakHandler = new WeakHandler(this);
                }
                // A zero delay starts the cycle at once; handleMessage then reposts itself every
                // 500 ms.
                weakHandler.sendEmptyMessageDelayed(0, 0);
            }else{
                mIvImageBG.setImageResource(R.drawable.ic_lightbulb_outline_24dp);
                // Turning flash off restores white and drops the handler, so the next enable
                // creates a new one whose index starts at 0 again.
                mViewBg.setBackgroundColor(Color.WHITE);
                mFlash = false;
                if(weakHandler != null){
                    weakHandler.removeCallbacksAndMessages(null);
                    weakHandler = null;
                }
            }
        } else if (view.getId() == R.id.beijingyans) {
            setShowBG();
        } else if (view.getId() == R.id.mIvRecording) {
            if (!mIvRecordingFlag) {
                mIvRecording.setImageResource(R.drawable.ic_photo_camera_black_24dp_red);
                mIvRecordingFlag = true;
                mRLRecordingLayout.setVisibility(View.VISIBLE);
                startRecorder(true);
                // Starting recording also toggles the control bars, which were visible for the
                // record button to be tapped.
                showBottomSheetIncludeLayout();
            } else {
                mIvRecording.setImageResource(R.drawable.ic_photo_camera_black_recording);
                mIvRecordingFlag = false;
                mRLRecordingLayout.setVisibility(View.GONE);
                startRecorder(false);
            }
        } else if (view.getId() == R.id.mRLRecordingLayout) {
            mIvRecording.setImageResource(R.drawable.ic_photo_camera_black_recording);
            mIvRecordingFlag = false;
            mRLRecordingLayout.setVisibility(View.GONE);
            startRecorder(false);
        }
    }

    @Override
    protected void cancel() {
        super.cancel();
        mIvRecording.setImageResource(R.drawable.ic_photo_camera_black_recording);
        mIvRecordingFlag = false;
        mRLRecordingLayout.setVisibility(View.GONE);
    }

    /**
     * Holds the activity weakly so queued colour messages do not keep a finished activity
     * reachable; curent_index belongs to this handler instance.
     */
    private static class WeakHandler extends Handler {

        private WeakReference<HandwritingShowActivity> reference;
        private int curent_index = 0;

        public WeakHandler(HandwritingShowActivity activity){
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each check stops the cycle without reposting once the activity or its background
            // view is gone.
            if(reference == null){return;}
            if(reference.get() == null){return;}
            if(reference.get().mViewBg == null){return;}
            int i = mArrayLisy.get(curent_index);
            // Resolves the colour resource id at index curent_index into a colour value.
            int color = reference.get().getResources().getColor(i);
            reference.get().mViewBg.setBackgroundColor(color);
            curent_index++;
            // Wraps after the last entry: with 11 colours the index runs 0 to 10 and then returns
            // to 0.
            if(curent_index >= mArrayLisy.size()){
                curent_index = 0;
            }
            // Reposts itself; the cycle ends only when onClick removes all callbacks and messages.
            sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * While recording, flips mTVTimeNumShowView between visible and gone once per second, giving a
     * blinking indicator.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<HandwritingShowActivity> mActivity;

        public InnerHandler(HandwritingShowActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HandwritingShowActivity wpActivity = mActivity.get();
            if (wpActivity != null) {
                if(wpActivity.mTVTimeNumShowView.getVisibility() == View.VISIBLE){
                    wpActivity.mTVTimeNumShowView.setVisibility(View.GONE);
                }else{
                    wpActivity.mTVTimeNumShowView.setVisibility(View.VISIBLE);
                }
            }
            // Reposts with what = 1; the first message from startRecorder has the default what of
            // 0, and stopping removes only what = 1, which is what every queued repost carries.
            sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * true starts the inherited recorder and the blink loop, creating the handler on first use;
     * false stops the recorder, clears queued blink messages and drops the handler so the next
     * start makes a new one.
     */
    private void startRecorder(boolean tag) {
        if (tag) {
            startRecorder();
            if (innerHandler == null) {
                innerHandler = new InnerHandler(this);
            }
            innerHandler.sendMessage(Message.obtain());
        } else {
            stopRecorder();
            if (innerHandler != null) {
                innerHandler.removeMessages(1);
                innerHandler = null;
            }
        }
    }

    /**
     * Opens a dialog with two colour pickers that both paint mViewBg directly; the close button
     * and touches outside both dismiss it.
     */
    private void setShowBG() {
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setCustomerContent(R.layout.pen_bg_layout)
                .setHeightAndWidthParent(getResources().getDimension(R.dimen.dp_100), getResources().getDimension(R.dimen.dp_100));
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(true);
        baseDialog.show();
        baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
            }
        });
        SettingColorPickerView mColorPickerViewPen = baseDialog.findViewById(R.id.mColorPickerViewPen);
        final SettingColorPickerView mColorPickerViewPenAlpha = baseDialog.findViewById(R.id.mColorPickerViewPenAlpha);

        SettingColorPickerView.OnColorPickerChangeListener mColorPickerChangeListener = new SettingColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(SettingColorPickerView picker, int color) {
                // A change on the main picker sets the second picker's range from 0 (fully
                // transparent) to the chosen colour; changes on the second picker skip this so its
                // own range is not reset while dragging.
                if (picker != mColorPickerViewPenAlpha) {
                    mColorPickerViewPenAlpha.setColors(0, color);
                }
                mViewBg.setBackgroundColor(color);
            }

            @Override
            public void onStartTrackingTouch(SettingColorPickerView picker) {

            }

            @Override
            public void onStopTrackingTouch(SettingColorPickerView picker) {
            }
        };
        mColorPickerViewPen.setOnColorPickerChangeListener(mColorPickerChangeListener);
        mColorPickerViewPenAlpha.setOnColorPickerChangeListener(mColorPickerChangeListener);
    }

    /**
     * Reads the system brightness (0–255) and applies it both to the seek bar and as an explicit
     * window value rather than -1.
     */
    private void defaultBright() {
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // If the setting is missing, brightness stays 0, which changeBright raises to 1.
            e.printStackTrace();
        }
        mSeekBarProgress.setProgress(brightness);
        changeBright(brightness);
    }


}
