/*
 * Key names only, shared by the pages that read and write these settings. A group comment gives
 * the value type its keys hold. A read must pass SharedPreferencesUtils.get a default of that
 * type, because the getter is chosen from the default, and asking for a type other than the stored
 * one makes the platform throw ClassCastException.
 */
package com.zenviria.workshop.newui.home.hz.utils;

/**
 * Keys of the tone generator and piano settings in SharedPreferencesUtils' file.
 */
public class SharedPreferenceConstants {
    //频率(字符串)
    public static final String SEEK_PARAMS_PROGRESS = "seek_params_progress";
    public static final String SEEK_PARAMS_PROGRESS_TWO_ONE = "seek_params_progress_two_one";
    public static final String SEEK_PARAMS_PROGRESS_TWO_TWO = "seek_params_progress_two_two";
    public static final String SEEK_PARAMS_PROGRESS_TWO_THREE = "seek_params_progress_two_three";
    //音量(int)
    public static final String VOICE_PROGRESS = "voice_progress";
    public static final String VOICE_PROGRESS_TWO_ONE = "voice_progress_two_one";
    public static final String VOICE_PROGRESS_TWO_TWO = "voice_progress_two_two";
    public static final String VOICE_PROGRESS_TWO_THREE = "voice_progress_two_three";
    public static final String VOICE_PROGRESS_FORTH = "voice_progress_forth";
    //波形(int)
    public static final String WAVE = "wave";
    public static final String WAVE_NEW = "wave_new";
    public static final String WAVE_THREE = "wave_three";
    public static final String WAVE_TWO_ONE = "wave_two_one";
    public static final String WAVE_TWO_TWO = "wave_two_two";
    public static final String WAVE_TWO_THREE = "wave_two_three";
    //钢琴(int)
    public static final String THEME_TYPE = "theme_type";
    public static final String PIANO_TYPE = "piano_type";
}
