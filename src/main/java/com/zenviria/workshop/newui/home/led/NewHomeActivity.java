/*
 * Runs a full-screen scrolling text display. It restores the text, colors, speed, direction and
 * effect flags from shared preferences, then applies setting changes that other screens post on
 * ExtendSyncRxBus; the subscriber in init runs on the main thread and maps each event code onto
 * marqueeView. Three handlers drive timed effects: one on the main looper blinks the text color,
 * WeakHandler cycles the background color, and InnerHandler blinks the recording timer view. An
 * SosThread receives this activity as its IFlashControl and switches the back camera torch through
 * openFlash and closeFlash. onCreate must find marqueeView before init runs, because initView
 * already pushes stored values into it.
 */
package com.zenviria.workshop.newui.home.led;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.event.ExtendEvents;
import com.zenviria.base.event.ExtendSyncRxBus;
import com.zenviria.workshop.R;
import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.dao.OrderDaoOperate;
import com.zenviria.workshop.dao.TextDataMsgBean;
import com.zenviria.workshop.newui.Constants;
import com.zenviria.workshop.newui.home.led.capture_screen.SosThread;
import com.zenviria.workshop.newui.home.led.setting.NewSettingActivity;
import com.zenviria.workshop.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewHomeActivity extends BaseRecordActivity implements View.OnClickListener, SosThread.IFlashControl {

    /**
     * Holds the bus subscription made in init. onDestroy clears it so no further events reach
     * marqueeView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Every text, color, speed, direction and typeface change goes to this view.
     */
    private MarqueeSurfaceView marqueeView;

    @Override
    protected boolean needFullScreen() {
        return true;
    }

    private View mContentLayout;
    private ImageView mIvImageBG;
    private ImageView mIVShowLight;
    /**
     * True while screen recording runs. onClick checks it first and turns any click into a
     * stop-recording action.
     */
    private boolean mIvRecordingFlag = false;
    private ImageView mIvRecording;
    private ImageView mPlayIcon;
    private View mTopLayout;

    private SeekBar mSeekBarProgress;
    private TextView mDefaultLight;

    private View mIncludeLayout;

    private View mRLRecordingLayout;

    private View mTVTimeNumShowView;
    /**
     * Created lazily when recording starts and dropped when it stops, so a new recording always
     * gets a fresh handler.
     */
    private InnerHandler innerHandler;
    private View ic_text;

    /**
     * Non-null only while the background color cycle is running. onClick creates it on start and
     * discards it on stop.
     */
    private WeakHandler weakHandler;
    /**
     * True only during the default_light click. It keeps the seek bar listener from unselecting
     * that button while defaultBright moves the progress.
     */
    private boolean mClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new_led);

        // Must be assigned before init(), because initView calls setSpeed, setTextColor and
        // setNewBackgroundColor on this view.
        marqueeView = findViewById(R.id.my_marquee);
        init();

        // A stored true maps to direction 1 and false to 0, the same mapping event 116 uses.
        boolean yidongfangxian = SPUtils.getBoolean("sp_file_name", "yidongfangxian", false);

        if (yidongfangxian) {
            mDirection = 1;
        } else {
            mDirection = 0;
        }

        boolean ledMode = SPUtils.getBoolean("sp_file_name", "ledMode", false);
        if (ledMode) {
            mIsLedEffect = true;
        } else {
            mIsLedEffect = false;
        }

        boolean rainbow = SPUtils.getBoolean("sp_file_name", "rainbow", false);
        if (rainbow) {
            mIsRainbowColor = true;
        } else {
            mIsRainbowColor = false;
        }

        // Drives blinking on the main thread. Each message_shark sets the text to the next
        // LedColorIds entry and re-posts itself after 1000 ms until stopShark is set. At that
        // point it sends message_stopShark, which restores mTextColor.
        myHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // When a color event has cleared isCanSendHander, a pending blink message is
                // dropped without being re-posted, so the blink loop ends without restoring the
                // color.
                if (!isCanSendHander) {
                    return;
                }
                if (msg.what == message_shark) {
                    // The modulo runs before indexing, so the counter wraps through the array.
                    // With 4 colors, counts 0,1,2,3,4 pick indices 0,1,2,3,0.
                    color_cnt = color_cnt % Constants.Color.LedColorIds.length;
                    marqueeView.setTextColor(Constants.Color.LedColorIds[color_cnt]);
                    color_cnt++;

                    // stopShark is static, so its value is shared by every instance of this
                    // activity.
                    if (stopShark) {
                        //发送停止闪烁的消息
                        if (myHandler != null) {
                            myHandler.sendEmptyMessage(message_stopShark);
                        }
                    } else {
                        //每隔1秒,循环发消息
                        if (myHandler != null) {
                            myHandler.sendEmptyMessageDelayed(message_shark, 1000);
                        }
                    }
                } else if (msg.what == message_stopShark) {
                    marqueeView.setTextColor(mTextColor); //初始字体颜色
                }
            }
        };

        // Runs after initView, so size, colors and speed are already the stored values rather than
        // the field defaults.
        marqueeView.initMarquee(mTextColor, size, mDirection, mSpeed, mIsRainbowColor, mBackgroundColor, mIsLedEffect);

        marqueeView.setFocusable(true);
        marqueeView.requestFocus();
        marqueeView.setTextAlpha(255);
        // Values 1 to 5 select a typeface; any other value keeps the view's current one.
        // showTextDialog stores position + 1 under the PEN_NUM key, so list position 0 corresponds
        // to 1 here.
        if (PEN_NUM == 1) {
            marqueeView.setTypeface(monospace1);
        } else if (PEN_NUM == 2) {
            marqueeView.setTypeface(monospace2);
        } else if (PEN_NUM == 3) {
            marqueeView.setTypeface(monospace3);
        } else if (PEN_NUM == 4) {
            marqueeView.setTypeface(monospace4);
        } else if (PEN_NUM == 5) {
            marqueeView.setTypeface(monospace5);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        marqueeView.setText(mTextContent);
        marqueeView.startScroll();
    }


    private float mTextSize = 100;
    /**
     * Defaults only until initView replaces them with the stored colors, or with black text on
     * white when nothing is stored.
     */
    private int mTextColor = Color.RED;
    private int mBackgroundColor = Color.BLUE;
    private int mDirection = 0;
    private int mSpeed = 15;

    /**
     * Message codes for the blink handler: message_shark advances one color, message_stopShark
     * restores the base text color.
     */
    private int message_shark = 0X00;//闪烁的消息
    private int color_cnt = 0;//闪烁颜色的索引

    private static boolean stopShark = false;//停止闪烁
    private int message_stopShark = 1;//停止闪烁的消息

    public Handler myHandler;
    /**
     * False by default, so blink messages do nothing until event 118 or 119 sets it true. Color
     * events set it back to false.
     */
    private boolean isCanSendHander;
    private boolean mIsRainbowColor = false;
    private boolean mIsLedEffect = false;
    private boolean mIsStopShark = false;

    @Override
    protected void onResume() {
        super.onResume();
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void cancel() {
        super.cancel();
        mIvRecording.setImageResource(R.drawable.ic_photo_camera_black_recording);
        mIvRecordingFlag = false;
        mRLRecordingLayout.setVisibility(View.GONE);
    }

    /**
     * initView runs first so the views and stored values exist before any bus event can touch
     * them. Work is subscribed on the io scheduler but observed on the main thread, so every
     * branch may change views directly.
     */
    private void init() {
        initView();
        Disposable subscribe = ExtendSyncRxBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ExtendEvents>() {
                    @Override
                    public void accept(ExtendEvents extendEvents) throws Exception {


                        // Code 102 carries a font size progress. The text is set again after the
                        // size change, and the progress is stored under the key initView reads
                        // into size.
                        if (extendEvents.getCode() == 102) {
                            //这个是文字大小
                            int progress = (int) extendEvents.getContent();
                            marqueeView.setTextSizeByProgress(progress);
                            marqueeView.setText(mTextContent);
                            SPUtils.saveValue("sp_file_name", "seekbar_progress_font_size", progress);
                        } else if (extendEvents.getCode() == 103) {
                            //这个是文字滚动速度
                            mSpeed = (int) extendEvents.getContent();
                            marqueeView.setSpeed(mSpeed);
                            System.out.println("  ledlog  mHorizontalTextView" + mSpeed);
                            SPUtils.saveValue("sp_file_name", "seekbar_progress_speed", mSpeed);
                        } else if (extendEvents.getCode() == 104) {
                            // Every color-changing code first disables the blink handler and calls
                            // stopAll, which ends blinking and rainbow before the new color is
                            // applied. The pen color is stored under SEND_SEEKBAR_PEN_COLOR_MSG,
                            // which initView reads back.
                            isCanSendHander = false;
                            stopAll();
                            ///这个是文字颜色
                            mTextColor = (int) extendEvents.getContent();
                            System.out.println("ledlog ==== SEND_SEEKBAR_PEN_COLOR===" + mTextColor);
                            marqueeView.setTextColor(mTextColor);
                            SPUtils.saveValue("sp_file_name", "SEND_SEEKBAR_PEN_COLOR_MSG", mTextColor);
                        } else if (extendEvents.getCode() == 105) {
                            // The background color is stored under SEND_SEEKBAR_BG_COLOR_MSG,
                            // which initView reads back at creation.
                            isCanSendHander = false;
                            stopAll();
                            ///这个是背景颜色
                            mBackgroundColor = (int) extendEvents.getContent();
                            System.out.println("ledlog ====SEND_SEEKBAR_BG_COLOR===" + mBackgroundColor);
                            marqueeView.setNewBackgroundColor(mBackgroundColor);
                            SPUtils.saveValue("sp_file_name", "SEND_SEEKBAR_BG_COLOR_MSG", mBackgroundColor);
                        } else if (extendEvents.getCode() == 106) {
                            // Code 106 is a preset of black text on white and code 107 its
                            // inverse. Neither writes preferences, so the next creation shows the
                            // last stored colors again.
                            System.out.println("ledlog ====TEXT_COLOR===");
                            isCanSendHander = false;
                            stopAll();
                            marqueeView.setNewBackgroundColor(Color.parseColor("#ffffff"));
                            mTextColor = Color.parseColor("#000000");
                            marqueeView.setTextColor(mTextColor);
                        } else if (extendEvents.getCode() == 107) {
                            System.out.println("ledlog ====TEXT_COLOR_107===");
                            isCanSendHander = false;
                            stopAll();
                            marqueeView.setNewBackgroundColor(Color.parseColor("#000000"));
                            mTextColor = Color.parseColor("#ffffff");
                            marqueeView.setTextColor(mTextColor);
                        } else if (extendEvents.getCode() == 100) {
                            // Code 100 only replaces the displayed text. Unlike the text entry
                            // panel, it saves nothing.
                            System.out.println("ledlog ====SEND_EDTEXT_MSG===");
                            //监听输入的文字，然后进行更新显示
                            mTextContent = (String) extendEvents.getContent();
                            marqueeView.setText(mTextContent);
                        } else if (extendEvents.getCode() == 110) {
                            // Code 110 carries a RecommendedColorsBean. Its background and pen
                            // colors are applied together, and the pen color also becomes
                            // mTextColor so blinking restores it.
                            isCanSendHander = false;
                            System.out.println("ledlog ====TEXT_COLOR_110===" + isCanSendHander);
                            stopAll();
                            RecommendedColorsBean extendEvents1 = (RecommendedColorsBean) extendEvents.getContent();
                            marqueeView.setNewBackgroundColor(extendEvents1.mBGColor);
                            mTextColor = extendEvents1.mPenColor;
                            marqueeView.setTextColor(mTextColor);
                        } else if (extendEvents.getCode() == 116) {
                            ///这是移动的方向
                            Boolean showYONGYE = (Boolean) extendEvents.getContent();
                            if (showYONGYE) {
                                mDirection = 1;
                            } else {
                                mDirection = 0;
                            }
                            marqueeView.setDirection(mDirection);
                        } else if (extendEvents.getCode() == 117) {
                            ///这是显示下面的  led效果
                            mIsLedEffect = (Boolean) extendEvents.getContent();
                            marqueeView.setIsLedEffect(mIsLedEffect);
                            //这个是显示RGB
                        } else if (extendEvents.getCode() == 118) {
                            // Code 118 toggles rainbow. If blinking was on, it is stopped and code
                            // 122 false is posted whether rainbow is being switched on or off. The
                            // shark field itself is left as it was.
                            isCanSendHander = true;
                            mIsRainbowColor = (Boolean) extendEvents.getContent();
                            marqueeView.setIsRainbowColor(mIsRainbowColor);
                            if (shark) {
                                ExtendSyncRxBus.getInstance().post(
                                        new ExtendEvents<>(122, false
                                        ));
                                stopShark = true;
                                myHandler.sendEmptyMessage(message_stopShark);
                            }
                        } else if (extendEvents.getCode() == 119) {
                            // Code 119 toggles blinking. Starting it sends the first message_shark
                            // at once; if rainbow was on, it posts 121 false and turns rainbow
                            // off, so the two effects never run together from here.
                            isCanSendHander = true;
                            //这个是闪烁
                            shark = (Boolean) extendEvents.getContent();
                            System.out.println("ledlog flash_modeCode---" + shark);

                            boolean rgb = mIsRainbowColor;
                            if (shark) {
                                stopShark = false;
                                myHandler.sendEmptyMessage(message_shark);

                                if (rgb) {
                                    ExtendSyncRxBus.getInstance().post(
                                            new ExtendEvents<>(121, false
                                            ));
                                    marqueeView.setIsRainbowColor(false);
                                    mIsRainbowColor = false;
                                }
                            } else {
                                // Setting stopShark makes any running loop stop on its next tick.
                                // The immediate stop message restores mTextColor right away.
                                stopShark = true;
                                myHandler.sendEmptyMessage(message_stopShark);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are discarded. Under RxJava rules, an error also ends this
                    // subscription, so no later bus events are handled.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
        disposables.add(subscribe);
    }


    /**
     * Posts codes 121 and 122 with false on the shared bus and turns rainbow off on the view. This
     * activity's own subscriber has no branch for 121 or 122, so it ignores those posts. Blinking
     * itself stops only because callers clear isCanSendHander first.
     */
    public void stopAll() {
        ExtendSyncRxBus.getInstance().post(
                new ExtendEvents<>(121, false
                ));

        ExtendSyncRxBus.getInstance().post(
                new ExtendEvents<>(122, false
                ));
        marqueeView.setIsRainbowColor(false);
    }

    /**
     * The text being shown. It comes from preferences or the default resource in initView, and is
     * replaced by code 100 and by the entry panel.
     */
    private String mTextContent;


    /**
     * Last blink state received from code 119. Code 118 reads it to decide whether blinking must
     * be stopped.
     */
    private boolean shark;//是否闪烁
    /**
     * Font size progress read in initView, with a default of 500. It is passed to initMarquee in
     * onCreate.
     */
    private int size;//文字大小


    /**
     * Looks up the views and wires click listeners. It then loads the text, speed and colors from
     * preferences into both the fields and marqueeView, and sets up text entry and the brightness
     * seek bar.
     */
    private void initView() {
        mViewBG = findViewById(R.id.mViewBg);
        mPlayIcon = findViewById(R.id.play_icon);
        mIvRecording = findViewById(R.id.mIvRecording);
        mTopLayout = findViewById(R.id.mTopLayout);

        mDefaultLight = findViewById(R.id.default_light);
        mSeekBarProgress = findViewById(R.id.progress);
        //录屏布局
        mRLRecordingLayout = findViewById(R.id.mRLRecordingLayout);

        mTVTimeNumShowView = findViewById(R.id.mTVTimeNumShowView);

        ic_text = findViewById(R.id.ic_text);
        //默认初始化设置成不可见
        mRLRecordingLayout.setVisibility(View.GONE);

        mIvImageBG = findViewById(R.id.mIvImageBG);
        mIVShowLight = findViewById(R.id.mIVShowLight);

        mContentLayout = findViewById(R.id.rl_content);

        mContentLayout.setOnClickListener(this);
        mIvImageBG.setOnClickListener(this);
        mIVShowLight.setOnClickListener(this);
        mPlayIcon.setOnClickListener(this);
        mDefaultLight.setOnClickListener(this);

        mIvRecording.setOnClickListener(this);
        mRLRecordingLayout.setOnClickListener(this);
        ic_text.setOnClickListener(this);

        //设置文字
        String edittext_msg = SPUtils.getString("sp_file_name", "edittext_msg", "");
        // With no stored text, the resource default is shown and saved as a one-item list through
        // OrderDaoOperate. This branch does not write edittext_msg, so it runs again on each
        // creation until the keyboard Done path stores a text.
        if (TextUtils.isEmpty(edittext_msg)) {
            mTextContent = getResources().getString(R.string.app_text_content);
            List<TextDataMsgBean> list = new ArrayList<>();
            TextDataMsgBean textDataMsgBean = new TextDataMsgBean();
            textDataMsgBean.setDataMsg(mTextContent);
            list.add(textDataMsgBean);
            OrderDaoOperate.saveTextDataMsgBean(list);
        } else {
            mTextContent = edittext_msg;
        }

        size = SPUtils.getInt("sp_file_name", "seekbar_progress_font_size", 500);
        mSpeed = SPUtils.getInt("sp_file_name", "seekbar_progress_speed", 15);
        marqueeView.setSpeed(mSpeed);

        int SEND_SEEKBAR_PEN_COLOR = SPUtils.getInt("sp_file_name", "SEND_SEEKBAR_PEN_COLOR_MSG", 0);
        int SEND_SEEKBAR_BG_COLOR = SPUtils.getInt("sp_file_name", "SEND_SEEKBAR_BG_COLOR_MSG", 0);
        // A stored 0 is treated as never set. Text then falls back to black and the background to
        // white.
        if (SEND_SEEKBAR_PEN_COLOR == 0) {
            ///这个是文字颜色
            mTextColor = Color.parseColor("#000000");
            marqueeView.setTextColor(mTextColor);
        } else {
            mTextColor = SEND_SEEKBAR_PEN_COLOR;
            marqueeView.setTextColor(SEND_SEEKBAR_PEN_COLOR);
        }
        if (SEND_SEEKBAR_BG_COLOR == 0) {
            ///这个是背景颜色
            mBackgroundColor = Color.parseColor("#ffffff");
            marqueeView.setNewBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            mBackgroundColor = SEND_SEEKBAR_BG_COLOR;
            marqueeView.setNewBackgroundColor(SEND_SEEKBAR_BG_COLOR);
        }


        mIncludeLayout = findViewById(R.id.include_layout);
        EditText editText = findViewById(R.id.et_show_msg);
        TextView mSure = findViewById(R.id.mSure);
        // The confirm button rejects empty input with a toast and leaves the panels open.
        // Otherwise it saves the text to the database (but not to edittext_msg), shows it, clears
        // the field and hides both panels.
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = editText.getText().toString();

                if (TextUtils.isEmpty(msg)) {

                    String null_context_text = getString(R.string.null_context_text);
                    ToastNativeLayoutUtils.toast(NewHomeActivity.this, null_context_text);
                    return;
                } else {
                    //更新数据
                    saveData(msg);
                }
                System.out.println("ledlog msg=" + msg);
                //监听输入的文字，然后进行更新显示
                mTextContent = msg;
                marqueeView.setText(mTextContent);
                editText.getText().clear();
                mIncludeLayout.setVisibility(View.GONE);
                mTopLayout.setVisibility(View.GONE);
            }
        });

        // Handles only the Done action, like the confirm button, but also writes edittext_msg so
        // the next creation restores this text. Returning false after success lets TextView run
        // its default Done handling; empty input and other actions return true and are consumed.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String msg = editText.getText().toString();
                    boolean empty = TextUtils.isEmpty(msg);

                    if (empty) {
                        String null_context_text = getString(R.string.null_context_text);
                        ToastNativeLayoutUtils.toast(NewHomeActivity.this, null_context_text);
                        return true;
                    } else {
                        //保存文本内容
                        saveData(msg);

                        SPUtils.saveValue("sp_file_name", "edittext_msg", msg);
                    }
                    //监听输入的文字，然后进行更新显示
                    mTextContent = msg;
                    marqueeView.setText(mTextContent);
                    editText.getText().clear();
                    mIncludeLayout.setVisibility(View.GONE);
                    mTopLayout.setVisibility(View.GONE);
                    return false;
                }
                return true;
            }
        });

        ImageView ivSetting = findViewById(R.id.iv_setting);
        ivSetting.setOnClickListener(this);
        // Any progress change, from the user or from setProgress, applies the window brightness.
        // The default-light button is unselected unless its own click caused the change.
        mSeekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!mClick) {
                    mDefaultLight.setBackgroundResource(R.drawable.dialog_button_un_select_shape);
                }
                changeBright(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Starts the seek bar and window at the current system brightness.
        defaultBright();
    }

    /**
     * Clears the reused list on the calling thread, then adds the new message and saves the list
     * on an io thread. Each call therefore hands OrderDaoOperate a list holding this message. The
     * emitter never emits or completes, so nothing is observed downstream.
     */
    private void saveData(@NonNull String msg) {
        list.clear();
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                TextDataMsgBean textDataMsgBean = new TextDataMsgBean();
                textDataMsgBean.setDataMsg(msg);
                list.add(textDataMsgBean);
                OrderDaoOperate.saveTextDataMsgBean(list);
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Reused buffer for saveData.
     */
    private List<TextDataMsgBean> list = new ArrayList<>();

    /**
     * SOS toggle state. Each click on mIVShowLight flips it and passes the new value to selectSos.
     */
    private boolean mIVShowLightFlag = false;

    /**
     * Switching on stops any earlier thread, turns the torch on and starts a new SosThread with
     * this activity as its IFlashControl. Switching off stops and drops the thread, then turns the
     * torch off.
     */
    private void selectSos(boolean b) {
        if (b) {
            if (mSosThread != null) {
                mSosThread.stopThread();
            }
            openFlash();
            mSosThread = new SosThread(this);
            mSosThread.start();
        } else {
            if (mSosThread != null) {
                mSosThread.stopThread();
                mSosThread = null;
            }
            closeFlash();
        }
    }

    private SosThread mSosThread;

    @Override
    public void openFlash() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String cameraId : cameraIdList) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);

                if (Boolean.TRUE.equals(flashAvailable) && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    // Found a suitable back-facing camera with a flash
                    cameraManager.setTorchMode(cameraId, true);  // Turn ON flash
                    Log.d("Flash", "Flash turned ON for camera: " + cameraId);
                    return;
                }
            }
            Log.e("Flash", "No camera with flash found!");
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void closeFlash() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String cameraId : cameraIdList) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);

                if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    // Found back-facing camera with flash
                    cameraManager.setTorchMode(cameraId, false);  // Turn OFF flash
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        //如果当前录屏标志位true，点击屏幕隐藏顶部layout事件拦截
        if (mIvRecordingFlag) {
            mIvRecording.setImageResource(R.drawable.ic_photo_camera_black_recording);
            mIvRecordingFlag = false;
            mRLRecordingLayout.setVisibility(View.GONE);
            startRecorder(mIvRecordingFlag);
            return;
        }
        int id = v.getId();
        // Toggles the background color cycle. Starting posts an immediate message to WeakHandler,
        // which then re-posts every 500 ms. Stopping removes its pending messages and discards it,
        // so the next start begins at the first color again.
        if (id == R.id.mIvImageBG) {
            if (!mFlash) {
                mIvImageBG.setImageResource(R.drawable.ic_lightbulb_outline_black_24dp);
                mFlash = true;
                if (weakHandler == null) {
                    weakHandler = new WeakHandler(this);
                }
                weakHandler.sendEmptyMessageDelayed(0, 0);
            } else {
                mIvImageBG.setImageResource(R.drawable.ic_lightbulb_outline_24dp);
                mFlash = false;
                if (weakHandler != null) {
                    weakHandler.removeCallbacksAndMessages(null);
                    weakHandler = null;
                }
            }
        } else if (id == R.id.mIVShowLight) {
            if (!mIVShowLightFlag) {
                mIVShowLight.setImageResource(R.drawable.ic_highlight_red);
                mIVShowLightFlag = true;
                selectSos(mIVShowLightFlag);

            } else {
                mIVShowLight.setImageResource(R.drawable.ic_highlight_black_24dp);
                mIVShowLightFlag = false;

                selectSos(mIVShowLightFlag);

            }
        } else if (id == R.id.ic_text) {
            showBottomSheetIncludeLayout();
            showTextDialog();
        } else if (id == R.id.rl_content) {
            showBottomSheetIncludeLayout();
        } else if (id == R.id.iv_setting) {
            showBottomSheetIncludeLayout();
            startActivity(new Intent(this, NewSettingActivity.class));
        } else if (id == R.id.play_icon) {
            // getISStop returning true means scrolling is stopped. The click then resumes it;
            // otherwise it pauses it, and the icon is swapped to match.
            boolean iSStop = marqueeView.getISStop();
            if (iSStop) {
                marqueeView.startScroll();
                mPlayIcon.setImageResource(R.drawable.ic_play_circle);
            } else {
                marqueeView.stopScroll();
                mPlayIcon.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
            }
        } else if (id == R.id.default_light) {
            // mClick brackets defaultBright so the seek bar listener keeps this button's selected
            // background.
            mClick = true;
            mDefaultLight.setBackgroundResource(R.drawable.dialog_button_select_shape);
            defaultBright();
            mClick = false;
        } else if (id == R.id.mIvRecording) {
            // Starting shows the recording overlay, starts recording and the timer blink, and
            // toggles the panels. Stopping resets the same state that cancel resets.
            if (!mIvRecordingFlag) {
                mIvRecording.setImageResource(R.drawable.ic_photo_camera_black_24dp_red);
                mIvRecordingFlag = true;
                mRLRecordingLayout.setVisibility(View.VISIBLE);
                startRecorder(mIvRecordingFlag);
                showBottomSheetIncludeLayout();

            } else {
                mIvRecording.setImageResource(R.drawable.ic_photo_camera_black_recording);
                mIvRecordingFlag = false;
                mRLRecordingLayout.setVisibility(View.GONE);
                startRecorder(mIvRecordingFlag);
            }

        } else if (id == R.id.mRLRecordingLayout) {
            //如果当前录屏标志位true
            mIvRecording.setImageResource(R.drawable.ic_photo_camera_black_recording);
            mIvRecordingFlag = false;
            mRLRecordingLayout.setVisibility(View.GONE);
            startRecorder(mIvRecordingFlag);
        }
    }

    /**
     * Opens a dialog listing the entries of mTextAdapterBeans. Picking one applies its typeface to
     * the dialog title and the marquee and stores position + 1 under PEN_NUM. The dialog closes on
     * its close icon, outside touch or back.
     */
    private void showTextDialog() {
        BaseDialog baseDialog = new BaseDialog(this)
                .setCustomerContent(R.layout.commodity_plus_num_layout)
                .setHeightAndWidthParent(getResources().getDimension(R.dimen.dp_100), getResources().getDimension(R.dimen.dp_100));
        TextView mTitle = baseDialog.getContainerView().findViewById(R.id.mTitle);
        View mIvCloseDialog = baseDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        RecyclerView recyclerView = baseDialog.getContainerView().findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        LEDTextAdapter ledTextAdapter = new LEDTextAdapter(this, mTextAdapterBeans);
        recyclerView.setAdapter(ledTextAdapter);

        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setCancelable(true);
        baseDialog.show();

        ledTextAdapter.setOn(new LEDTextAdapter.OnItemSelectListener() {
            @Override
            public void applyTypeface(TextAdapterBean textPenBean, int position) {
                mTitle.setTypeface(textPenBean.mTypeface);
                marqueeView.setTypeface(textPenBean.mTypeface);
                SPUtils.saveValue("sp_file_name", "PEN_NUM", position + 1);
            }

        });

        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
    }

    /**
     * Wraps the no-argument startRecorder and stopRecorder. Starting also sends an immediate
     * message to InnerHandler, which then blinks the timer view once a second. Stopping removes
     * the what 1 messages that InnerHandler re-posts and discards the handler.
     */
    private void startRecorder(boolean start) {
        if (start) {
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
     * Holds the activity only weakly, so queued messages do not keep it alive. Each message sets
     * the marquee background to the color at curent_index and re-posts after 500 ms. It is created
     * in onClick with the no-argument constructor, so it runs on the main thread's looper.
     */
    private static class WeakHandler extends Handler {

        private WeakReference<NewHomeActivity> reference;

        private int curent_index = 0;

        public WeakHandler(NewHomeActivity motionLayout) {
            reference = new WeakReference<>(motionLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected or marqueeView is null, the message is not
            // re-posted and the cycle ends.
            if (reference != null && reference.get() != null) {
                if (reference.get().marqueeView != null) {
                    int color = reference.get().getResources().getColor(mArrayLisy.get(curent_index));
                    reference.get().marqueeView.setNewBackgroundColor(color);
                    curent_index = curent_index + 1;
                    // Wraps the index. With the 11 colors in mArrayLisy, index 10 is shown and
                    // then becomes 11, which resets it to 0.
                    if (curent_index >= mArrayLisy.size()) {
                        curent_index = 0;
                    }
                    sendEmptyMessageDelayed(0, 500);
                }
            }
        }
    }

    /**
     * Color resource ids cycled by WeakHandler in this order. The list is static and shared by
     * every instance.
     */
    public static ArrayList<Integer> mArrayLisy = new ArrayList<>();

    static {
        mArrayLisy.add(R.color.te_img_right);//默认第一个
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


    /**
     * Reads the system brightness setting. If it can't be read, 0 is used, which changeBright
     * raises to 1. changeBright is called directly because setProgress does not notify the
     * listener when the value is unchanged.
     */
    private void defaultBright() {
        //获取当前屏幕亮度
        int nowBright;
        try {
            nowBright = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            nowBright = 0;
        }
        //设置当前屏幕亮度
        mSeekBarProgress.setProgress(nowBright);
        changeBright(nowBright);
    }

    /**
     * 调节亮度
     *
     * @param progress
     */
    private void changeBright(int progress) {
        // -1 leaves the window at the system brightness. Any other value is clamped up to 1 and
        // divided by 255: progress 128 gives 128/255 ≈ 0.502, and progress 0 gives 1/255 ≈ 0.004.
        Window localWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        if (progress == -1) {
            localLayoutParams.screenBrightness = -1;
        } else {
            int gradeInt = progress <= 0 ? 1 : progress;
            float gradeFloat = gradeInt / 255F;
            localLayoutParams.screenBrightness = gradeFloat;
        }
        localWindow.setAttributes(localLayoutParams);
    }

    /**
     * Toggles the timer view between visible and gone on each message, then re-posts itself as
     * what 1 after 1000 ms. The loop ends only when startRecorder(false) removes the what 1
     * messages.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<NewHomeActivity> mActivity;

        public InnerHandler(NewHomeActivity extend) {
            mActivity = new WeakReference<>(extend);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            NewHomeActivity extend = mActivity.get();
            if (extend != null) {
                if (extend.mTVTimeNumShowView.getVisibility() == View.VISIBLE) {
                    extend.mTVTimeNumShowView.setVisibility(View.GONE);
                } else {
                    extend.mTVTimeNumShowView.setVisibility(View.VISIBLE);
                }
            }
            sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void showBottomSheetIncludeLayout() {
        // Uses the bottom panel's visibility to decide, and moves the top bar with it, so both
        // show or hide together with slide animations. mSure and the Done action hide both
        // directly.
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

    private View mViewBG;

    private boolean mFlash = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        myHandler = null;
        if (mSosThread != null) {
            selectSos(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void checkPermission() {
    }


}
