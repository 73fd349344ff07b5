/*
 * String keys naming each image workshop tool. The main screen tags each tool row with one key. On
 * a tap it compares the key with equals to choose which tool screen to open.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop;

/**
 * 图片工坊 - 工具类型常量
 */
public final class ImageToolType {
    private ImageToolType() {}

    public static final String COMPRESS = "COMPRESS";   // 图片压缩
    public static final String NINE_GRID = "NINE_GRID"; // 九宫格拆分
    public static final String LONG_SPLIT = "LONG_SPLIT"; // 长图切条
    public static final String WATERMARK = "WATERMARK"; // 图片水印
    public static final String PRIVACY_BLUR = "PRIVACY_BLUR"; // 隐私模糊
    public static final String IMAGE_TO_PDF = "IMAGE_TO_PDF"; // 图片转PDF
    public static final String OCR = "OCR"; // 提取文本（OCR）
    public static final String ANNOTATE = "ANNOTATE"; // 标注
}
