/*
 * Builds the settings screen from saved preferences and turns every control into a bus post. Seek
 * bars send their progress and colour bars the picked colour. Sample rows send a
 * RecommendedColorsBean or a history text, and switches send a Boolean after saving it. The
 * activity applies nothing itself. Its only incoming traffic is the bus subscription, which flips
 * the rainbow or flash switch without posting back, guarded by mFromBus; the subscription is
 * disposed in onDestroy.
 */
package com.zenviria.workshop.newui.home.led.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.zenviria.base.event.ExtendEvents;
import com.zenviria.base.event.ExtendSyncRxBus;
import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.OrderDaoOperate;
import com.zenviria.workshop.dao.TextDataMsgBean;
import com.zenviria.workshop.newui.Constants;
import com.zenviria.workshop.newui.home.led.BaseUIActivity;
import com.zenviria.workshop.newui.home.led.RecommendedColorsBean;
import com.zenviria.workshop.utils.SPUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Settings of the LED marquee. Every change is posted on ExtendSyncRxBus (codes in Constants) to
 * NewHomeActivity, which applies it; the switches are kept in preferences, and turned off when the
 * marquee posts 121 (rainbow off) or 122 (blinking off).
 */
public class NewSettingActivity extends BaseUIActivity {

    /**
     * Each pair becomes a sample row in its pen colour on its background colour; a tap posts the
     * bean itself.
     */
    private static final RecommendedColorsBean[] RECOMMENDED = {
            new RecommendedColorsBean(Color.YELLOW, Color.BLACK),
            new RecommendedColorsBean(Color.RED, Color.BLACK),
            new RecommendedColorsBean(Color.GREEN, Color.BLACK),
            new RecommendedColorsBean(Color.WHITE, Color.BLUE),
            new RecommendedColorsBean(Color.BLACK, Color.YELLOW),
            new RecommendedColorsBean(Color.WHITE, Color.RED),
            new RecommendedColorsBean(Color.CYAN, Color.BLACK),
            new RecommendedColorsBean(Color.MAGENTA, Color.WHITE),
    };

    private SwitchCompat mRainbow;
    private SwitchCompat mFlash;
    /** Set while a switch is turned by code, so its listener posts nothing back. */
    private boolean mFromBus;
    private Disposable mDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting);
        needToolbar(getString(R.string.led_setting_title));

        // The defaults apply only when nothing is stored under the key.
        bindSeekBar(R.id.led_setting_size, Constants.SP_FILE_NAME_FONT_SIZE, 500, Constants.SEND_SEEKBAR_FONT_SIZE);
        bindSeekBar(R.id.led_setting_speed, Constants.SP_FILE_NAME_FONT_SPEED, 15, Constants.SEND_SEEKBAR_FONT_SPEED);
        bindColorPicker(R.id.led_setting_pen_color, Constants.SEND_SEEKBAR_PEN_COLOR);
        bindColorPicker(R.id.led_setting_bg_color, Constants.SEND_SEEKBAR_BG_COLOR);
        // Both buttons post content 0; only the code differs.
        findViewById(R.id.led_setting_white).setOnClickListener(v -> post(Constants.TEXT_COLOR, 0));
        findViewById(R.id.led_setting_black).setOnClickListener(v -> post(Constants.TEXT_COLOR_107, 0));

        bindSwitch(R.id.led_setting_direction, Constants.yidongfangxian, Constants.yidongfangxianCode);
        bindSwitch(R.id.led_setting_led, Constants.ledMode, Constants.ledModeCode);
        mRainbow = bindSwitch(R.id.led_setting_rainbow, Constants.rainbow, Constants.rainbowCode);
        mFlash = bindSwitch(R.id.led_setting_flash, Constants.flash_mode, Constants.flash_modeCode);

        LinearLayout recommended = findViewById(R.id.led_setting_recommended);
        for (RecommendedColorsBean bean : RECOMMENDED) {
            TextView item = sample(getString(R.string.led_setting_sample), bean.mPenColor, bean.mBGColor);
            item.setOnClickListener(v -> post(Constants.TEXT_COLOR_110, bean));
            recommended.addView(item);
        }

        LinearLayout history = findViewById(R.id.led_setting_history);
        // One row per stored text, in query order. A tap posts the text string, not the bean.
        for (TextDataMsgBean bean : OrderDaoOperate.queryTextDataMsgBean()) {
            TextView item = sample(bean.getDataMsg(), Color.BLACK, Color.TRANSPARENT);
            item.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            item.setOnClickListener(v -> post(Constants.SEND_EDTEXT_MSG, bean.getDataMsg()));
            history.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // Observed on the main thread because setChecked touches views. Events with any other code
        // are ignored.
        mDisposable = ExtendSyncRxBus.getInstance().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event.getCode() == Constants.colseRainbowCode) {
                        setFromBus(mRainbow, (Boolean) event.getContent());
                    } else if (event.getCode() == Constants.colseshark) {
                        setFromBus(mFlash, (Boolean) event.getContent());
                    }
                }, throwable -> {
                });
    }

    private void post(int code, Object content) {
        ExtendSyncRxBus.getInstance().post(new ExtendEvents<>(code, content));
    }

    private void bindSeekBar(int id, String key, int defaultValue, int code) {
        SeekBar seekBar = findViewById(id);
        // Progress is restored before the listener is attached, so restoring posts nothing.
        seekBar.setProgress(SPUtils.getInt(Constants.SP_FILE_NAME, key, defaultValue));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Posts on every change during a drag, and for changes made by code too, since
                // fromUser is not checked. The value is not saved here.
                post(code, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void bindColorPicker(int id, int code) {
        SettingColorPickerView picker = findViewById(id);
        picker.setOnColorPickerChangeListener(new SettingColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(SettingColorPickerView picker, int color) {
                // Posts at every touch step, so receivers get a stream of colours during a drag.
                post(code, color);
            }

            @Override
            public void onStartTrackingTouch(SettingColorPickerView picker) {
            }

            @Override
            public void onStopTrackingTouch(SettingColorPickerView picker) {
            }
        });
    }

    private SwitchCompat bindSwitch(int id, String key, int code) {
        SwitchCompat switchView = findViewById(id);
        // Restored before the listener is attached, so the initial state is neither saved again
        // nor posted.
        switchView.setChecked(SPUtils.getBoolean(Constants.SP_FILE_NAME, key, false));
        switchView.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            // Saved even when mFromBus is set, so the preference follows changes that arrive over
            // the bus.
            SPUtils.saveValue(Constants.SP_FILE_NAME, key, isChecked);
            if (!mFromBus) {
                post(code, isChecked);
            }
        });
        return switchView;
    }

    private void setFromBus(SwitchCompat switchView, boolean checked) {
        // setChecked calls the listener only when the state actually changes. The flag is true
        // only for this call on the main thread, so user taps still post.
        mFromBus = true;
        switchView.setChecked(checked);
        mFromBus = false;
    }

    private TextView sample(String text, int textColor, int backgroundColor) {
        // With a null root the item's own layout_ attributes are dropped. History rows get
        // explicit params; recommended rows get LinearLayout's defaults.
        TextView item = (TextView) getLayoutInflater().inflate(R.layout.led_setting_item, null);
        item.setText(text);
        item.setTextColor(textColor);
        item.setBackgroundColor(backgroundColor);
        return item;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) {
            // Disposing stops the bus from delivering to a destroyed activity.
            mDisposable.dispose();
        }
    }
}
