/*
 * Shared string keys for intent extras, plus negative int ids for special entries, which
 * UnitMainActivity compares against to pick the screen to open.
 */
package com.zenviria.workshop.newui.home.unit.models;

public class UnitConstants {
    /**
     * Extra key for the int unit id sent to the calculator and detail screens.
     */
    public static final String unitDataBean = "unitDataBean";
    /**
     * Extra key for the entry's display name, sent on every branch of allOnClick.
     */
    public static final String unitDataBeanTitle = "unitDataBeanTitle";

    //计算器
    public static final int JI_SUAN_QI = -100;
    //科学计算器
    public static final int KEXUE_JI_SUAN_QI = -101;
    //世界时钟
    public static final int SHIJIE_SHIZHONG = -102;
    //体重指数
    public static final int TIZHONGZHISHU = -103;

    //进制换算
    public static final int jingzhizhuanhuan = -104;

    //日期计算
    public static final int riqijisuan = -105;
    //水平仪
    public static final int shuipingyi = -106;
    //量角器
    public static final int liangjiaoqi = -107;

    //秒表
    public static final int TimeShowActivity = -108;

    //尺子
    public static final int chizi = -109;
    /**
     * Ids run from -100 down to -117 with no gaps or repeats, so the next free value is -118.
     */
    public static final int guanxianqiangdu = -110;
    //帽子
    public static final int maozi = -111;
    //外衣
    public static final int waiyi = -112;
    //衬衫
    public static final int chengshan = -113;
    //裤子
    public static final int kuzi = -114;
    //内裤
    public static final int neiku = -115;
    //鞋子
    public static final int xiezi = -116;
    //手套
    public static final int shoutao = -117;
}
