/*
 * Shared names and numbers for the UI layer. These are SPUtils file and key names, int codes that
 * say which display setting is being sent, fragment type indices, and the color palettes offered
 * for text and LED display. As members of an interface, every field is implicitly public static
 * final. The arrays in the nested Color class are public static but their contents can still be
 * changed.
 */
package com.zenviria.workshop.newui;

public interface Constants {
    String  yidongfangxian = "yidongfangxian";
    /**
     * Holds the same string as yidongfangxian, so both names address the same stored key.
     */
    String  yidongfangxian_new = "yidongfangxian";

    /**
     * Fragment type indices run from 0 to 3.
     */
    int  FRAGMENT_HOME_TYPE = 0;

    int  FRAGMENT_WATER_VOICE_TYPE = 1;
    int  FRAGMENT_NATURE_TYPE = 2;
    int  FRAGMENT_BABY_TYPE = 3;

    String  ledMode =  "ledMode";
    String  main_order =  "main_order";
    String  tip_look_ad =  "tip_look_ad";
    String  rainbow =  "rainbow";
    String  flash_mode =  "flash_mode";
    String  show_first_time =  "show_first_time";
    /**
     * 接收EditText里面的文本，并立刻发送并展示
     */
    int SEND_EDTEXT_MSG = 100;
    /**
     * The int codes in this interface range from 100 to 122 with gaps and are declared out of
     * order (102 to 105 come further down), so check the whole list before choosing a new value.
     */
    int SEND_SEEKBAR_PROGRESS = 101;
    int TEXT_COLOR = 106;
    int TEXT_COLOR_107 = 107;
    int TEXT_COLOR_110 = 110;
    int yidongfangxianCode = 116;
    int ledModeCode = 117;
    int rainbowCode = 118;
    int flash_modeCode = 119;
    int colseRainbowCode = 121;
    int colseshark = 122;

    /**
     * 接收SeekBar里面的进度，设置字体大小
     */
    int SEND_SEEKBAR_FONT_SIZE = 102;
    /**
     * 接收SeekBar里面的进度，设置字体滚动速度
     */
    int SEND_SEEKBAR_FONT_SPEED = 103;
    /**
     * 接收SeekBar里面的进度，设置画笔的颜色
     */
    int SEND_SEEKBAR_PEN_COLOR = 104;
    /**
     * 接收SeekBar里面的进度，设置屏幕背景的颜色
     */
    int SEND_SEEKBAR_BG_COLOR = 105;
    /**
     * 显示文本的画笔颜色
     */
    String SEND_SEEKBAR_PEN_COLOR_MSG = "SEND_SEEKBAR_PEN_COLOR_MSG";
    /**
     * 显示文本的背景颜色
     */
    String SEND_SEEKBAR_BG_COLOR_MSG = "SEND_SEEKBAR_BG_COLOR_MSG";
    String PEN_NUM = "PEN_NUM";


    /**
     * Palettes of android.graphics.Color ARGB ints; the class name is written out in full because
     * this nested class hides the name Color.
     */
    class Color {
        /**
         * 画笔的颜色集合
         */
        static public int[] ColorIds = new int[]{
                android.graphics.Color.BLUE,
                android.graphics.Color.GREEN,
                android.graphics.Color.RED,
                android.graphics.Color.WHITE,
                android.graphics.Color.YELLOW,
                android.graphics.Color.MAGENTA,
        };

        /**
         * Holds five colors against six in ColorIds, so an index that is valid for one array
         * cannot be reused for the other.
         */
        static public int[] LedColorIds = new int[]{
                android.graphics.Color.BLUE,
                android.graphics.Color.GREEN,
                android.graphics.Color.RED,
                android.graphics.Color.YELLOW,
                android.graphics.Color.LTGRAY,
        };

        static public int[] LedRainBowColorIds = new int[]{
                android.graphics.Color.BLUE,
                android.graphics.Color.GREEN,
                android.graphics.Color.RED,
                android.graphics.Color.DKGRAY,
                android.graphics.Color.CYAN,
                android.graphics.Color.GRAY,
        };
    }

    String type_writer_progress_size ="type_writer_progress_size";
    String type_writer_progress_time ="type_writer_progress_time";

    /**
     * SP_FILE_NAME is the file passed to SPUtils in this code, together with keys such as
     * tip_look_ad.
     */
    String  SP_SHOW_PAY="show_pay";
    String Choose_TYPE ="Choose_TYPE";
    String SP_FILE_NAME = "sp_file_name";

    String FIRST_START = "first_start";
    String FIRST_START_Num = "first_start_num";
   String SP_FILE_NAME_EDITTEXT_MSG = "edittext_msg";
    String SP_FILE_NAME_EDITTEXT_MSG_NEw = "SP_FILE_NAME_EDITTEXT_MSG_NEw";
    String  gexinghua_data = "gexinghua_data";
   String SP_FILE_NAME_SEEKBAR_PROGRESS = "seekbar_progress";
    String SP_FILE_NAME_FONT_SIZE = "seekbar_progress_font_size";
   String SP_FILE_NAME_FONT_SPEED = "seekbar_progress_speed";
   String   tiao_guo = "tiao_guo";


}
