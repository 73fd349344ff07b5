/*
 * Wraps Android SharedPreferences with static typed getters and savers that open a preferences
 * file by name through the application context from MyApplication. The class also holds the string
 * constants used as file names and keys. Each call looks the file up again instead of keeping an
 * editor or SharedPreferences instance. Writes go through apply(), which updates the in-memory
 * values at once, writes to disk in the background and reports no result to the caller.
 */
package com.zenviria.workshop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenviria.workshop.MyApplication;

public class SPUtils {

    /**
     * Holds the same value as sp_file_name and fileName, so all three refer to the one preferences
     * file that clear() empties.
     */
    public static final String SP_FILE_NAME = "sp_file_name";

    public static String huabuyanseshezhi = "huabuyanseshezhi";

    public static String three_show = "three_show";

    public static String two_show = "two_show";

    public static String more_er_show = "more_er_show";
    /**
     * Returns b when the key is absent. SharedPreferences throws ClassCastException if the key was
     * stored with another type, and the same holds for the other getters.
     */
    public static boolean getBoolean(String spFileName, String key, boolean b) {

        return MyApplication.Companion.getContext().getSharedPreferences(spFileName, Context.MODE_PRIVATE).getBoolean(key, b);
    }


    public static long getLong(String spFileName, String key, long l) {
        return MyApplication.Companion.getContext().getSharedPreferences(spFileName, Context.MODE_PRIVATE).getLong(key, l);
    }

    /**
     * The saveValue overloads differ only in the typed put call. Each one opens a fresh editor and
     * applies it, so consecutive saves become separate background commits.
     */
    public static void saveValue(String spFileName, String key, String value) {
        SharedPreferences.Editor editor = MyApplication.Companion.getContext().getSharedPreferences(spFileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveValue(String spFileName, String key, boolean value) {
        SharedPreferences.Editor editor = MyApplication.Companion.getContext().getSharedPreferences(spFileName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void saveValue(String spFileName, String key, int value) {
        SharedPreferences.Editor editor = MyApplication.Companion.getContext().getSharedPreferences(spFileName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveValue(String spFileName, String key, float value) {
        SharedPreferences.Editor editor = MyApplication.Companion.getContext().getSharedPreferences(spFileName, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static String wigget_msg = "wigget_msg";

    public static String first_show = "first_show";
    public static String show_pay = "show_pay";
    public static String buzaitip = "buzaitip";
    public static String count = "count";
    /**
     * The int default is widened to float when passed to getFloat, so a default of 1 comes back as
     * 1.0f when the key is missing.
     */
    public static float getFloat(String spFileName, String key, int defaultValue) {



        return MyApplication.Companion.getContext().getSharedPreferences(spFileName, Context.MODE_PRIVATE).getFloat(key, defaultValue);

    }

    /**
     * Returns defaultValue, which may be null, when the key is absent.
     */
    public static String getString(String fileName, String key, String defaultValue) {

        return MyApplication.Companion.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static int getInt(String fileName, String key, int defaultValue) {
        return MyApplication.Companion.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static String pen_color = "pen_color";
    public static String pen_type = "pen_type";
    public static String pen_alpha = "pen_alpha";
    public static String pen_width = "pen_width";
    public static String pen_daxiao = "pen_daxiao";
    public static String ad_count_app = "ad_count_app";

    public static String ad_count_main = "ad_count_main";
    public static String ad_count = "ad_count";
    public static String sp_file_name = "sp_file_name";
    /**
     * The stored key differs from the field name: need_data maps to the key need_data_new.
     */
    public static String need_data = "need_data_new";
    public static String need_title = "need_title";
    public static String change_data = "change_data";
    /**
     * Dian_xue maps to the key unit_data7, not to its own name.
     */
    public static String Dian_xue = "unit_data7";

    public static String guang_xue = "guang_xue";
    public static String is_liebiao_mode="is_liebiao_mode";
    public static String need_tag = "need_tag";
    public static String show_success_data = "show_success_data";
    public static String show_dialog = "show_dialog";
    public static String other_show = "other_show";

    public static String is_nan = "is_nan";

    public static String lastSelectedColor = "lastSelectedColor";
    /**
     * 是否禁止开屏广告
     */
    public static String no_kaiping_ad = "no_kaiping_ad";
    public static String recipe = "recipe";
    public static String wenzishibiedechishu = "wenzishibiedechishu";
    public static String fileName = "sp_file_name";



    /**
     * Uses the caller's context instead of the application context, and a null context makes the
     * call do nothing. Only the file named by SP_FILE_NAME is cleared, and the clear is applied in
     * the background.
     */
    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

}
