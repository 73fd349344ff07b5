/*
 * Lets the user choose a sound set and a visual theme for the on-screen keyboard, and opens the
 * keyboard screen. Each choice is stored as a small int in shared preferences, under PIANO_TYPE
 * for the sound and THEME_TYPE for the theme. onCreate connects two cards to radio-button dialogs,
 * and the two label views show the stored choices as text. Each dialog reads the stored int to
 * check the matching button and writes a new int as soon as the selection changes. It then
 * refreshes its label when one of its close buttons dismisses it.
 */
package com.zenviria.workshop.newui.laboratory.piano;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.home.hz.utils.SharedPreferenceConstants;
import com.zenviria.workshop.newui.home.hz.utils.SharedPreferencesUtils;

public class PianoSettingActivity extends BaseTooBarUIActivity {

    /**
     * Sound-set codes stored under PIANO_TYPE; each code equals the number of the radio button
     * that selects it, so radioButton3 stores typePiano = 3.
     */
    public static final int typePiano = 3;
    public static final int typeMusicBox = 2;
    public static final int typeGuitar = 1;
    public static final int typePiano2 = 4;

    /**
     * Theme codes stored under THEME_TYPE; they overlap numerically with the sound codes but live
     * under a separate key, so the two never collide.
     */
    public static final int theme1 = 1;
    public static final int theme2 = 2;
    public static final int theme3 = 3;
    public static final int theme4 = 4;
    /**
     * Sound-set codes continue the same numbering as typePiano2, giving six sound sets in the
     * range 1 to 6.
     */
    public static final int typeSine = 5;
    public static final int typeVibraphone = 6;
    /**
     * Label on the sound card, rewritten by setTipText from the stored PIANO_TYPE.
     */
    private TextView voiceName;
    /**
     * Label on the theme card, rewritten by setThemeTipText from the stored THEME_TYPE.
     */
    private TextView voiceTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting_pianoli);
        needToolbar(getString(R.string.xunigangqingjianpan));
        voiceName = findViewById(R.id.activity_main_setting_pianoli_vioce_name);
        View voiceCard = findViewById(R.id.cardView_voice_setting);
        View themeCard = findViewById(R.id.cardView_theme_setting);
        voiceTheme = findViewById(R.id.activity_main_setting_pianoli_theme);
        voiceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceSettingDialog();
            }
        });
        themeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThemeSettingDialog();
            }
        });

        final TextView btnStartUse = findViewById(R.id.qidongxunijianpan);

        // On recreation the fragment manager restores the settings fragment itself, so replacing
        // it again would throw away the restored instance for a new one.
        if (savedInstanceState == null) {
            // Load the settings fragment by default
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();
        }
        btnStartUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PianoSettingActivity.this, PianoMainActivity.class));
            }
        });


        Preferences.selectedSoundSet(this);
        // Fills both labels from stored values at creation; with nothing stored, both reads fall
        // back to 1, so the sound label shows guitar and the theme label shows theme 1.
        setTipText();
        LogUtils.Sming(" selectedTheme  " + Preferences.selectedTheme(this));
        setThemeTipText();
    }

    private void setThemeTipText() {
        // At most one branch below matches because the codes are distinct; a stored value outside
        // 1 to 4 leaves the label with whatever text it already had.
        int type = (int) SharedPreferencesUtils.get(this, SharedPreferenceConstants.THEME_TYPE, 1);
        if (type == theme1) voiceTheme.setText(getText(R.string.soundset_theme_1));
        if (type == theme2) voiceTheme.setText(getText(R.string.soundset_theme_2));
        if (type == theme3) voiceTheme.setText(getText(R.string.soundset_theme_3));
        if (type == theme4) voiceTheme.setText(getText(R.string.soundset_theme_4));
    }

    private void showThemeSettingDialog() {
        // Builds a fresh dialog on every card tap, so each opening re-reads the stored theme
        // rather than keeping state from an earlier opening.
        final BaseDialog dialog = new BaseDialog(this).setCustomerContent(R.layout.piano_theme_setting_layout);
        View btn = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        View btn_goto_door = dialog.getContainerView().findViewById(R.id.tv_goto_door);
        View btn_finish_exit = dialog.getContainerView().findViewById(R.id.tv_finish_exit);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();

        RadioGroup radioGroup = dialog.getContainerView().findViewById(R.id.radioGroup);

        // Despite its name, this holds a stored theme code, not a view id; it is translated to a
        // button below.
        int checkedRadioButtonId = (int) SharedPreferencesUtils.get(this, SharedPreferenceConstants.THEME_TYPE, 1);
        RadioButton radioButton1 = dialog.getContainerView().findViewById(R.id.radioButton1);
        RadioButton radioButton2 = dialog.getContainerView().findViewById(R.id.radioButton2);
        RadioButton radioButton3 = dialog.getContainerView().findViewById(R.id.radioButton3);
        RadioButton radioButton4 = dialog.getContainerView().findViewById(R.id.radioButton4);
        // Buttons are checked before the change listener is attached, so this preselection does
        // not trigger a write back to preferences.
        if (checkedRadioButtonId == theme1) radioButton1.setChecked(true);
        if (checkedRadioButtonId == theme2) radioButton2.setChecked(true);
        if (checkedRadioButtonId == theme3) radioButton3.setChecked(true);
        if (checkedRadioButtonId == theme4) radioButton4.setChecked(true);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked view id back to a theme code and saves it at once; there is no
                // pending value, so closing the dialog by any button keeps the last pick.
                if (checkedId == R.id.radioButton1)
                    SharedPreferencesUtils.put(PianoSettingActivity.this, SharedPreferenceConstants.THEME_TYPE, theme1);
                else if (checkedId == R.id.radioButton2)
                    SharedPreferencesUtils.put(PianoSettingActivity.this, SharedPreferenceConstants.THEME_TYPE, theme2);
                else if (checkedId == R.id.radioButton3)
                    SharedPreferencesUtils.put(PianoSettingActivity.this, SharedPreferenceConstants.THEME_TYPE, theme3);
                else if (checkedId == R.id.radioButton4)
                    SharedPreferencesUtils.put(PianoSettingActivity.this, SharedPreferenceConstants.THEME_TYPE, theme4);
            }
        });

        // All three buttons refresh the theme label before dismissing, because the label is only
        // updated here and in onCreate, not when the selection changes.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setThemeTipText();
                dialog.dismiss();
            }
        });
        btn_finish_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setThemeTipText();
                dialog.dismiss();
            }
        });
        btn_goto_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setThemeTipText();
                dialog.dismiss();
            }
        });
    }

    private void setTipText() {
        // The fallback of 1 equals typeGuitar, so a first run shows the guitar sound; a stored
        // value outside 1 to 6 matches no branch and leaves the label unchanged.
        int type = (int) SharedPreferencesUtils.get(this, SharedPreferenceConstants.PIANO_TYPE, 1);
        if (type == typePiano) voiceName.setText(getText(R.string.soundset_piano));
        if (type == typeGuitar) voiceName.setText(getText(R.string.soundset_guitar));
        if (type == typeMusicBox) voiceName.setText(getText(R.string.soundset_musicbox));
        if (type == typePiano2) voiceName.setText(getText(R.string.soundset_piano2));
        if (type == typeSine) voiceName.setText(getText(R.string.soundset_sine));
        if (type == typeVibraphone) voiceName.setText(getText(R.string.soundset_vibraphone));
    }

    private void showVoiceSettingDialog() {
        // Same structure as the theme dialog, but with six buttons driving PIANO_TYPE and the
        // sound label.
        final BaseDialog dialog = new BaseDialog(this).setCustomerContent(R.layout.piano_voice_setting_layout);
        View btn = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        View btn_goto_door = dialog.getContainerView().findViewById(R.id.tv_goto_door);
        View btn_finish_exit = dialog.getContainerView().findViewById(R.id.tv_finish_exit);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();

        RadioGroup radioGroup = dialog.getContainerView().findViewById(R.id.radioGroup);

        // Holds a stored sound code, not a view id; for example, a stored 5 (typeSine) checks
        // radioButton5 below.
        int checkedRadioButtonId = (int) SharedPreferencesUtils.get(this, SharedPreferenceConstants.PIANO_TYPE, 1);
        RadioButton radioButton1 = dialog.getContainerView().findViewById(R.id.radioButton1);
        RadioButton radioButton2 = dialog.getContainerView().findViewById(R.id.radioButton2);
        RadioButton radioButton3 = dialog.getContainerView().findViewById(R.id.radioButton3);
        RadioButton radioButton4 = dialog.getContainerView().findViewById(R.id.radioButton4);
        RadioButton radioButton5 = dialog.getContainerView().findViewById(R.id.radioButton5);
        RadioButton radioButton6 = dialog.getContainerView().findViewById(R.id.radioButton6);
        // Preselection runs before the listener is registered, so opening the dialog never
        // rewrites the stored sound code.
        if (checkedRadioButtonId == typeGuitar) radioButton1.setChecked(true);
        if (checkedRadioButtonId == typeMusicBox) radioButton2.setChecked(true);
        if (checkedRadioButtonId == typePiano) radioButton3.setChecked(true);
        if (checkedRadioButtonId == typePiano2) radioButton4.setChecked(true);
        if (checkedRadioButtonId == typeSine) radioButton5.setChecked(true);
        if (checkedRadioButtonId == typeVibraphone) radioButton6.setChecked(true);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Saves the code immediately on each change; picking radioButton6 stores
                // typeVibraphone = 6, which setTipText later shows as the vibraphone label.
                if (checkedId == R.id.radioButton1) {
                    SharedPreferencesUtils.put(PianoSettingActivity.this, SharedPreferenceConstants.PIANO_TYPE, typeGuitar);
                } else if (checkedId == R.id.radioButton2)
                    SharedPreferencesUtils.put(PianoSettingActivity.this, SharedPreferenceConstants.PIANO_TYPE, typeMusicBox);
                else if (checkedId == R.id.radioButton3)
                    SharedPreferencesUtils.put(PianoSettingActivity.this, SharedPreferenceConstants.PIANO_TYPE, typePiano);
                else if (checkedId == R.id.radioButton4)
                    SharedPreferencesUtils.put(PianoSettingActivity.this, SharedPreferenceConstants.PIANO_TYPE, typePiano2);
                else if (checkedId == R.id.radioButton5)
                    SharedPreferencesUtils.put(PianoSettingActivity.this, SharedPreferenceConstants.PIANO_TYPE, typeSine);
                else if (checkedId == R.id.radioButton6)
                    SharedPreferencesUtils.put(PianoSettingActivity.this, SharedPreferenceConstants.PIANO_TYPE, typeVibraphone);
            }
        });

        // Each close path calls setTipText first so the card label reflects the code written while
        // the dialog was open.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTipText();
                dialog.dismiss();
            }
        });
        btn_finish_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTipText();
                dialog.dismiss();
            }
        });
        btn_goto_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTipText();
                dialog.dismiss();
            }
        });
    }
}
