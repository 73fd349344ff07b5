/*
 * Builds lists of UnitDataBean entries, one list per group. Each public getter creates a new list
 * and fills each bean through one of two private helpers. A bean gets a random mid-tone background
 * color, a localized name and description, a drawable, a numeric ID and a click type. Each getter
 * also appends its new list to the shared static allUnitDataBeans, which getAllUnit returns and
 * findUnit scans. Search therefore covers only groups whose getters have already run, and calling
 * a getter again appends another set of beans with fresh colors. Localized text is read through
 * MyApplication.instance, so that field must be set before any getter runs.
 */
package com.zenviria.workshop.newui.home.uitls;

import android.graphics.Color;
import android.text.TextUtils;

import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Static-only holder: it keeps no per-instance state, and every member is reached through the
 * class name.
 */
public class AllDataUtils {
    /**
     * Shared across all callers for the life of the process. It starts empty and grows only
     * through the addAll at the end of each group getter. Nothing here removes entries, so its
     * contents depend on which getters have run and how often.
     */
    static ArrayList<UnitDataBean> allUnitDataBeans = new ArrayList<>();

    /**
     * Returns the live static list itself, not a snapshot. Changes a caller makes to it are seen
     * by findUnit, and entries added by later getter calls show up in a list the caller already
     * holds.
     */
    public static List<UnitDataBean> getAllUnit() {
        return allUnitDataBeans;
    }

    /**
     * Case-sensitive substring search over every bean collected so far, keeping their insertion
     * order. For example, if a name contains "ab", the query "b" matches it but "B" does not.
     */
    public static ArrayList<UnitDataBean> findUnit(CharSequence findStr) {
        // An empty or null query returns null rather than an empty list. Callers must tell this
        // apart from the no-match case, which returns an empty list.
        if (TextUtils.isEmpty(findStr)) {
            return null;
        }
        // A new list is built on each call, so the caller owns the result. Changing it does not
        // touch the shared list.
        ArrayList<UnitDataBean> result = new ArrayList<>();
        for (UnitDataBean bean : allUnitDataBeans) {
            // A bean matches on its name or on its description. The null check lets a bean without
            // a description still match on its name. For most entries the description is the same
            // string as the name, so only entries given a separate _des string can be found by
            // text that is not in the name.
            if (bean.getUnitName().contains(findStr) || ((bean.getDes() != null) && bean.getDes().contains(findStr))) {
                result.add(bean);
            }
        }
        // Beans keep the order of allUnitDataBeans, so results follow the order in which the group
        // getters were first called.
        return result;
    }

    /**
     * Group of a single entry. As with every group getter, the return value is the group's own
     * fresh list, while the same bean objects are also appended to the shared list.
     */
    public static List<UnitDataBean> getRecipeUnit() {
        ArrayList<UnitDataBean> recipeUnitBeans = new ArrayList<>();
        // Argument order for initUniDateBean is: target list, color, display name, drawable, unit
        // ID, description, resource folder name, resource name. Here the name string is passed
        // again as the description.
        initUniDateBean(recipeUnitBeans, AllDataUtils.generateRandomColor(), getString(R.string.recipe), R.drawable.recipe, 74, getString(R.string.recipe), "drawable", "recipe");
        // This addAll is what makes the group visible to findUnit and getAllUnit. A second call
        // adds a second bean with the same ID and a different color.
        allUnitDataBeans.addAll(recipeUnitBeans);
        return recipeUnitBeans;
    }

    /**
     * Builds its group the same way as getRecipeUnit, in the order listed. The IDs are not
     * consecutive by position (73 is followed by 89), so list index and unit ID must not be
     * treated as the same thing.
     */
    public static List<UnitDataBean> getMoreErUnit() {
        ArrayList<UnitDataBean> moreErUnit = new ArrayList<>();
        // generateRandomColor is called once per entry, so entries in one group almost always get
        // different colors, and the colors change between calls to this getter.
        initUniDateBean(moreErUnit, AllDataUtils.generateRandomColor(), getString(R.string.moerbiaomiannongdu), R.drawable.moerbiaomiannongdu, 68, getString(R.string.moerbiaomiannongdu), "drawable", "moerbiaomiannongdu");
        initUniDateBean(moreErUnit, AllDataUtils.generateRandomColor(), getString(R.string.moernengliang), R.drawable.moernengliang, 69, getString(R.string.moernengliang), "drawable", "moernengliang");
        initUniDateBean(moreErUnit, AllDataUtils.generateRandomColor(), getString(R.string.moernongdu), R.drawable.moernongdu, 70, getString(R.string.moernongdu), "drawable", "moernongdu");
        initUniDateBean(moreErUnit, AllDataUtils.generateRandomColor(), getString(R.string.rerong), R.drawable.rerong, 71, getString(R.string.rerong), "drawable", "rerong");
        initUniDateBean(moreErUnit, AllDataUtils.generateRandomColor(), getString(R.string.moertijii), R.drawable.moertijii, 72, getString(R.string.moertijii), "drawable", "moertijii");
        initUniDateBean(moreErUnit, AllDataUtils.generateRandomColor(), getString(R.string.moerzhiliang), R.drawable.moerzhiliang, 73, getString(R.string.moerzhiliang), "drawable", "moerzhiliang");
        initUniDateBean(moreErUnit, AllDataUtils.generateRandomColor(), getString(R.string.wuzhideliang), R.drawable.wuzhideliang, 89, getString(R.string.wuzhideliang), "drawable", "wuzhideliang");
        // Appended after the local list is complete, so the shared list gets this group as one
        // contiguous block.
        allUnitDataBeans.addAll(moreErUnit);
        return moreErUnit;
    }

    /**
     * Unlike the other groups, it fills beans through initUniDateBeanSize, so each bean carries
     * click type "size" instead of "unit". Its IDs run from -111 down to -117, all negative.
     */
    public static List<UnitDataBean> getSizeAssistant() {
        ArrayList<UnitDataBean> sizeArr = new ArrayList<>();
        // Same argument layout as initUniDateBean; only the fixed click type set inside the helper
        // differs.
        initUniDateBeanSize(sizeArr, AllDataUtils.generateRandomColor(), getString(R.string.maozi), R.drawable.maozi, -111, getString(R.string.maozi), "drawable", "maozi");
        initUniDateBeanSize(sizeArr, AllDataUtils.generateRandomColor(), getString(R.string.waiyi), R.drawable.waiyi, -112, getString(R.string.waiyi), "drawable", "waiyi");
        initUniDateBeanSize(sizeArr, AllDataUtils.generateRandomColor(), getString(R.string.chengshan), R.drawable.chengshan, -113, getString(R.string.chengshan), "drawable", "chengshan");
        initUniDateBeanSize(sizeArr, AllDataUtils.generateRandomColor(), getString(R.string.kuzi), R.drawable.kuzi, -114, getString(R.string.kuzi), "drawable", "kuzi");
        initUniDateBeanSize(sizeArr, AllDataUtils.generateRandomColor(), getString(R.string.neiku), R.drawable.neiku, -115, getString(R.string.neiku), "drawable", "neiku");
        initUniDateBeanSize(sizeArr, AllDataUtils.generateRandomColor(), getString(R.string.xiezi), R.drawable.xiezi, -116, getString(R.string.xiezi), "drawable", "xiezi");
        initUniDateBeanSize(sizeArr, AllDataUtils.generateRandomColor(), getString(R.string.shoutao), R.drawable.shoutao, -117, getString(R.string.shoutao), "drawable", "shoutao");
        // Adds the size beans to the same shared list as the unit beans. findUnit therefore
        // returns both kinds mixed together, and callers tell them apart by click type.
        allUnitDataBeans.addAll(sizeArr);
        return sizeArr;
    }


    /**
     * Copies each argument into a new bean through its setters, then sets click type "size" and
     * appends the bean to the given list. Apart from that constant it does the same as
     * initUniDateBean, so a field added to one helper must be added to the other. The id value is
     * stored exactly as given, negative or not.
     */
    private static void initUniDateBeanSize(ArrayList<UnitDataBean> elecUnit, int color, String unit, int unitresbg, int id, String des, String filename, String resname) {
        UnitDataBean unitDataBean = new UnitDataBean();
        unitDataBean.setUnitBGColor(color);
        unitDataBean.setUnitName(unit);
        unitDataBean.setUnitBGRes(unitresbg);
        unitDataBean.setUnitID(id);
        unitDataBean.setDes(des);
        unitDataBean.setResFatherName(filename);
        unitDataBean.setResName(resname);
        // This constant is the only way, within this code, to tell size entries from unit entries.
        unitDataBean.setClickType("size");
        elecUnit.add(unitDataBean);
    }


    /**
     * List order differs from ID order: 65 sits between 55 and 56, and 75, 76 and 101 come last.
     * This group's first entry alone gets a separate _des string, so it is the only one here whose
     * description can match a search differently from its name.
     */
    public static List<UnitDataBean> getGuangxueUnit() {
        ArrayList<UnitDataBean> guangxueUnit = new ArrayList<>();
        // The description comes from the guangzhaoqiangdu_des string, not from the name string,
        // unlike the rest of this group.
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.guangzhaoqiangdu), R.drawable.guangzhaoqiangdu, 15, getString(R.string.guangzhaoqiangdu_des), "drawable", "guangzhaoqiangdu");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.fusejiliang), R.drawable.fusejiliang, 45, getString(R.string.fusejiliang), "drawable", "fusejiliang");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.fusheqiangdu), R.drawable.fusheqiangdu, 46, getString(R.string.fusheqiangdu), "drawable", "fusheqiangdu");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.fuselv), R.drawable.fuselv, 47, getString(R.string.fuselv), "drawable", "fuselv");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.guangneng), R.drawable.guangneng, 50, getString(R.string.guangneng), "drawable", "guangneng");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.guangnengmidu), R.drawable.guangnengmidu, 51, getString(R.string.guangnengmidu), "drawable", "guangnengmidu");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.guangpuguangpuliangmidu), R.drawable.guangpuguangpuliangmidu, 52, getString(R.string.guangpuguangpuliangmidu), "drawable", "guangpuguangpuliangmidu");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.guangpufuselv), R.drawable.guangpufuselv, 53, getString(R.string.guangpufuselv), "drawable", "guangpufuselv");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.guangshixiaoleng), R.drawable.guangshixiaoleng, 54, getString(R.string.guangshixiaoleng), "drawable", "guangshixiaoleng");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.guangtongliang), R.drawable.guangtongliang, 55, getString(R.string.guangtongliang), "drawable", "guangtongliang");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.liangdu), R.drawable.liangdu, 65, getString(R.string.liangdu), "drawable", "liangdu");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.jiliangmianjiji), R.drawable.jiliangmianjiji, 56, getString(R.string.jiliangmianjiji), "drawable", "jiliangmianjiji");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.pinglv), R.drawable.pinglv, 75, getString(R.string.pinglv), "drawable", "pinglv");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.paoguangliang), R.drawable.paoguangliang, 76, getString(R.string.paoguangliang), "drawable", "paoguangliang");
        initUniDateBean(guangxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.zhaodu), R.drawable.zhaodu, 101, getString(R.string.zhaodu), "drawable", "zhaodu");
        // Appends the whole group to the shared list before returning, like every other group
        // getter.
        allUnitDataBeans.addAll(guangxueUnit);
        return guangxueUnit;
    }

    /**
     * Builds its group with initUniDateBean in the listed order. Here too, unit IDs are not
     * contiguous with list position.
     */
    public static List<UnitDataBean> getDianxueUnit() {
        ArrayList<UnitDataBean> dianxueUnit = new ArrayList<>();
        // The name, drawable, ID and resource name all use the same identifier, dianlihushe, with
        // ID 30.
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.dianlihushe), R.drawable.dianlihushe, 30, getString(R.string.dianlihushe), "drawable", "dianlihushe");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.dianliumidu), R.drawable.dianliumidu, 31, getString(R.string.dianliumidu), "drawable", "dianliumidu");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.dianoujiju), R.drawable.dianoujiju, 33, getString(R.string.dianoujiju), "drawable", "dianoujiju");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.diandao), R.drawable.diandao, 34, getString(R.string.diandao), "drawable", "diandao");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.diandaolv), R.drawable.diandaolv, 35, getString(R.string.diandaolv), "drawable", "diandaolv");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.dianhe), R.drawable.dianhe, 36, getString(R.string.dianhe), "drawable", "dianhe");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.dianliu), R.drawable.dianliu, 37, getString(R.string.dianliu), "drawable", "dianliu");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.dianrong), R.drawable.dianrong, 38, getString(R.string.dianrong), "drawable", "dianrong");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.dianya), R.drawable.dianya, 39, getString(R.string.dianya), "drawable", "dianya");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.dianzu), R.drawable.dianzu, 40, getString(R.string.dianzu), "drawable", "dianzu");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.miandianhemidu), R.drawable.miandianhemidu, 67, getString(R.string.miandianhemidu), "drawable", "miandianhemidu");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.dianlihushe), R.drawable.dianlihushe, 30, getString(R.string.dianlihushe), "drawable", "dianlihushe");
        initUniDateBean(dianxueUnit, AllDataUtils.generateRandomColor(), getString(R.string.dianliumidu), R.drawable.dianliumidu, 31, getString(R.string.dianliumidu), "drawable", "dianliumidu");
        // The whole local list, in the order built above, is appended to the shared list.
        allUnitDataBeans.addAll(dianxueUnit);
        return dianxueUnit;
    }

    /**
     * Mixes positive and negative IDs in one group: 32, 107, 2 and -104.
     */
    public static List<UnitDataBean> getDianNaoUnit() {
        ArrayList<UnitDataBean> diannaoUnit = new ArrayList<>();
        initUniDateBean(diannaoUnit, AllDataUtils.generateRandomColor(), getString(R.string.diannaoxingneng), R.drawable.diannaoxingneng, 32, getString(R.string.diannaoxingneng), "drawable", "diannaoxingneng");
        initUniDateBean(diannaoUnit, AllDataUtils.generateRandomColor(), getString(R.string.zitidaxiaocss), R.drawable.zitidaxiaocss, 107, getString(R.string.zitidaxiaocss), "drawable", "zitidaxiaocss");
        // The string resource is jingzhi but the drawable and resource name are jinzhi. The two
        // identifiers differ, so a change must keep each one matching its own resource.
        initUniDateBean(diannaoUnit, AllDataUtils.generateRandomColor(), getString(R.string.jingzhi), R.drawable.jinzhi, 2, getString(R.string.jingzhi_des), "drawable", "jinzhi");
        // A negative ID with click type "unit", which shows that the sign of an ID does not on its
        // own mark a size entry.
        initUniDateBean(diannaoUnit, AllDataUtils.generateRandomColor(), getString(R.string.jingzhizhuanhuan), R.drawable.jingzhizhuanhuang, -104, getString(R.string.jingzhizhuanhuan_des), "drawable", "jingzhizhuanhuang");
        allUnitDataBeans.addAll(diannaoUnit);
        return diannaoUnit;
    }

    /**
     * Largest group. The first eight entries take separate _des strings for their descriptions,
     * and the rest reuse the name string. The IDs start out of order (3, 7, 8, 9, 4, 10, ...) and
     * then mostly increase.
     */
    public static List<UnitDataBean> getPowerUnit() {
        ArrayList<UnitDataBean> powerUnit = new ArrayList<>();
        // The description comes from nengliang_des, so findUnit can match this entry on text found
        // only in that description.
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.nengliang), R.drawable.nengliang, 3, getString(R.string.nengliang_des), "drawable", "nengliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.power), R.drawable.power, 7, getString(R.string.power_des), "drawable", "power");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.yanli), R.drawable.yanli, 8, getString(R.string.yanli_des), "drawable", "yanli");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.shudu), R.drawable.shudu, 9, getString(R.string.shudu_des), "drawable", "shudu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.ranyouxiaohao), R.drawable.ranyouxiaohao, 4, getString(R.string.ranyouxiaohao_des), "drawable", "ranyouxiaohao");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.wendu), R.drawable.wendu, 10, getString(R.string.wendu_des), "drawable", "wendu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.niuju), R.drawable.niuju, 12, getString(R.string.niuju_des), "drawable", "niuju");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.volume), R.drawable.volume, 13, getString(R.string.volume_des), "drawable", "volume");
        // From here on, each entry passes its name string as the description too, so search
        // results depend only on the name.
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.birerong), R.drawable.birerong, 17, getString(R.string.birerong), "drawable", "birerong");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.birezhu), R.drawable.birezhu, 18, getString(R.string.birezhu), "drawable", "birezhu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.birong), R.drawable.birong, 19, getString(R.string.birong), "drawable", "birong");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.biaomiannengliang), R.drawable.biaomiannengliang, 20, getString(R.string.biaomiannengliang), "drawable", "biaomiannengliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.biaomianzhangli), R.drawable.biaomianzhangli, 21, getString(R.string.biaomianzhangli), "drawable", "biaomianzhangli");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.cichangqiangdu), R.drawable.cichangqiangdu, 22, getString(R.string.cichangqiangdu), "drawable", "cichangqiangdu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.chidaolv), R.drawable.chidaolv, 23, getString(R.string.chidaolv), "drawable", "chidaolv");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.chidongsi), R.drawable.chidongsi, 24, getString(R.string.chidongsi), "drawable", "chidongsi");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.chiju), R.drawable.chiju, 25, getString(R.string.chiju), "drawable", "chiju");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.citonglinag), R.drawable.citonglinag, 26, getString(R.string.citonglinag), "drawable", "citonglinag");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.chitonglangmidu), R.drawable.chitonglangmidu, 27, getString(R.string.chitonglangmidu), "drawable", "chitonglangmidu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.cuihuahuodu), R.drawable.cuihuahuodu, 28, getString(R.string.cuihuahuodu), "drawable", "cuihuahuodu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.dengxiaojiliang), R.drawable.dengxiaojiliang, 29, getString(R.string.dengxiaojiliang), "drawable", "dengxiaojiliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.dongliangchongliang), R.drawable.dongliangchongliang, 41, getString(R.string.dongliangchongliang), "drawable", "dongliangchongliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.dongtainiandu), R.drawable.dongtainiandu, 42, getString(R.string.dongtainiandu), "drawable", "dongtainiandu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.eryanghuantanpaifang), R.drawable.eryanghuantanpaifang, 43, getString(R.string.eryanghuantanpaifang), "drawable", "eryanghuantanpaifang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.fangsexinghuodu), R.drawable.fangsexinghuodu, 44, getString(R.string.fangsexinghuodu), "drawable", "fangsexinghuodu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.geirexishu), R.drawable.geirexishu, 48, getString(R.string.geirexishu), "drawable", "geirexishu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.guanxingju), R.drawable.guanxingju, 49, getString(R.string.guanxingju), "drawable", "guanxingju");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.jiasudu), R.drawable.jiasudu, 57, getString(R.string.jiasudu), "drawable", "jiasudu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.jiaodongliang), R.drawable.jiaodongliang, 58, getString(R.string.jiaodongliang), "drawable", "jiaodongliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.jiaojiashudu), R.drawable.jiaojiashudu, 59, getString(R.string.jiaojiashudu), "drawable", "jiaojiashudu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.jueduirezu), R.drawable.jueduirezu, 61, getString(R.string.jueduirezu), "drawable", "jueduirezu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.li), R.drawable.li, 62, getString(R.string.li), "drawable", "li");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.liju), R.drawable.liju, 63, getString(R.string.liju), "drawable", "liju");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.litijiao), R.drawable.litijiao, 64, getString(R.string.litijiao), "drawable", "litijiao");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.midu), R.drawable.midu, 66, getString(R.string.midu), "drawable", "midu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.redaolv), R.drawable.redaolv, 77, getString(R.string.redaolv), "drawable", "redaolv");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.rediandao), R.drawable.rediandao, 78, getString(R.string.rediandao), "drawable", "rediandao");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.rejuyuanxishur), R.drawable.rejuyuanxishur, 79, getString(R.string.rejuyuanxishur), "drawable", "rejuyuanxishur");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.rerongliang), R.drawable.rerongliang, 80, getString(R.string.rerongliang), "drawable", "rerongliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.retongliang), R.drawable.retongliang, 81, getString(R.string.retongliang), "drawable", "retongliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.rongjinengliangmidu), R.drawable.rongjinengliangmidu, 82, getString(R.string.rongjinengliangmidu), "drawable", "rongjinengliangmidu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.sudu2), R.drawable.sudu2, 83, getString(R.string.sudu2), "drawable", "sudu2");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.tijirerong), R.drawable.tijirerong, 84, getString(R.string.tijirerong), "drawable", "tijirerong");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.tijiretongliang), R.drawable.tijiretongliang, 85, getString(R.string.tijiretongliang), "drawable", "tijiretongliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.tidianhemidu), R.drawable.tidianhemidu, 86, getString(R.string.tidianhemidu), "drawable", "tidianhemidu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.tijiliuliang), R.drawable.tijiliuliang, 87, getString(R.string.tijiliuliang), "drawable", "tijiliuliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.wendutidu), R.drawable.wendutidu, 88, getString(R.string.wendutidu), "drawable", "wendutidu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.xishoujiliang), R.drawable.xishoujiliang, 90, getString(R.string.xishoujiliang), "drawable", "xishoujiliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.xishuixishu), R.drawable.xishuixishu, 91, getString(R.string.xishuixishu), "drawable", "xishuixishu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.xiandianhemidu), R.drawable.xiandianhemidu, 92, getString(R.string.xiandianhemidu), "drawable", "xiandianhemidu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.xiuloulv), R.drawable.xiuloulv, 93, getString(R.string.xiuloulv), "drawable", "xiuloulv");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.yaqiang), R.drawable.yaqiang, 94, getString(R.string.yaqiang), "drawable", "yaqiang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.yincheng), R.drawable.yincheng, 96, getString(R.string.yincheng), "drawable", "yincheng");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.youdangliang), R.drawable.youdangliang, 97, getString(R.string.youdangliang), "drawable", "youdangliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.youhao), R.drawable.youhao, 98, getString(R.string.youhao), "drawable", "youhao");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.yundongniandu), R.drawable.yundongniandu, 99, getString(R.string.yundongniandu), "drawable", "yundongniandu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.zaoshengji), R.drawable.zaoshengji, 100, getString(R.string.zaoshengji), "drawable", "zaoshengji");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.zhiwuzhongliang), R.drawable.zhiwuzhongliang, 102, getString(R.string.zhiwuzhongliang), "drawable", "zhiwuzhongliang");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.zhilaingzhonglaing2), R.drawable.zhilaingzhonglaing2, 103, getString(R.string.zhilaingzhonglaing2), "drawable", "zhilaingzhonglaing2");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.zhiliangnengliangmidu), R.drawable.zhiliangnengliangmidu, 104, getString(R.string.zhiliangnengliangmidu), "drawable", "zhiliangnengliangmidu");
        initUniDateBean(powerUnit, AllDataUtils.generateRandomColor(), getString(R.string.zhuansu), R.drawable.zhuansu, 106, getString(R.string.zhuansu), "drawable", "zhuansu");
        // After this line the shared list also holds the whole group, in this order.
        allUnitDataBeans.addAll(powerUnit);
        return powerUnit;
    }


    /**
     * Mixes several descriptive _des entries with ones that reuse the name, and includes the
     * negative IDs -100 and -101.
     */
    public static List<UnitDataBean> getConversionUnit() {
        ArrayList<UnitDataBean> conversionUnit = new ArrayList<>();
        initUniDateBean(conversionUnit, AllDataUtils.generateRandomColor(), getString(R.string.changdu), R.drawable.changdu, 5, getString(R.string.changdu_des), "drawable", "changdu");
        // Uses ID 0, so a check such as "ID greater than zero" would leave this entry out.
        initUniDateBean(conversionUnit, AllDataUtils.generateRandomColor(), getString(R.string.mianji), R.drawable.mianji, 0, getString(R.string.mianji_des), "drawable", "mianji");
        initUniDateBean(conversionUnit, AllDataUtils.generateRandomColor(), getString(R.string.shijian), R.drawable.shijian, 11, getString(R.string.shijian_des), "drawable", "shijian");
        initUniDateBean(conversionUnit, AllDataUtils.generateRandomColor(), getString(R.string.jisuanqi), R.drawable.jisuanqi, -100, getString(R.string.jisuanqi_des), "drawable", "jisuanqi");
        initUniDateBean(conversionUnit, AllDataUtils.generateRandomColor(), getString(R.string.kexuejisuanqi), R.drawable.kexuejisuanqi, -101, getString(R.string.kexuejisuanqi_des), "drawable", "kexuejisuanqi");
        initUniDateBean(conversionUnit, AllDataUtils.generateRandomColor(), getString(R.string.zhongliang), R.drawable.zhongliang, 6, getString(R.string.zhongliang_des), "drawable", "zhongliang");
        // The same name, drawable, ID 14 and description are also built by getHuobiUnit. If both
        // getters run, the shared list holds two separate beans with ID 14, and findUnit returns
        // both.
        initUniDateBean(conversionUnit, AllDataUtils.generateRandomColor(), getString(R.string.huobi), R.drawable.huobi, 14, getString(R.string.huobi_des), "drawable", "huobi");
        initUniDateBean(conversionUnit, AllDataUtils.generateRandomColor(), getString(R.string.jiaodu), R.drawable.jiaodu, 16, getString(R.string.jiaodu), "drawable", "jiaodu");
        initUniDateBean(conversionUnit, AllDataUtils.generateRandomColor(), getString(R.string.zhiliangliuliang), R.drawable.zhiliangliuliang, 105, getString(R.string.zhiliangliuliang), "drawable", "zhiliangliuliang");
        // The conversion group is appended to the shared list.
        allUnitDataBeans.addAll(conversionUnit);
        return conversionUnit;
    }

    /**
     * Resolves a string resource through the application context, in the current locale. This is
     * why every getter needs MyApplication.instance to be non-null when it runs.
     */
    private static String getString(int id) {
        // The text is read when the getter runs. Beans already built keep the text they were
        // given, even if the app locale changes later.
        return MyApplication.instance.getApplicationContext().getString(id);
    }

    /**
     * Copies each argument into a new bean through its setters, then sets click type "unit" and
     * appends the bean to the given list. The list is modified in place, and its name
     * conversionUnit is only a parameter name: every non-size group passes its own list here. A
     * bean's fields are fixed at build time, so nothing updates them afterwards.
     */
    private static void initUniDateBean(ArrayList<UnitDataBean> conversionUnit, int color, String unit, int unitresbg, int i, String des, String filename, String resnvame) {
        UnitDataBean unitDataBean = new UnitDataBean();
        unitDataBean.setUnitBGColor(color);
        unitDataBean.setUnitName(unit);
        unitDataBean.setUnitBGRes(unitresbg);
        unitDataBean.setUnitID(i);
        unitDataBean.setDes(des);
        unitDataBean.setResFatherName(filename);
        unitDataBean.setResName(resnvame);
        // Every bean built through this helper gets this click type, whatever group it belongs to.
        unitDataBean.setClickType("unit");
        conversionUnit.add(unitDataBean);
    }

    // Opaque color with each channel in the mid range 64..191
    public static int generateRandomColor() {
        // A new Random instance is created on each call, so the colors cannot be reproduced from a
        // seed.
        Random random = new Random();

        int alpha = 255;
        // nextInt(128) returns 0..127, and adding 64 shifts that to the range in the existing
        // comment. For example, 0 gives 64 and 127 gives 191.
        int red = random.nextInt(128) + 64;
        int green = random.nextInt(128) + 64;
        int blue = random.nextInt(128) + 64;

        // Packs the channels into one ARGB int. For example, red 64, green 128 and blue 191 give
        // 0xFF4080BF, with the alpha of 255 as the top byte 0xFF.
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Builds a one-entry group with the same fields that getConversionUnit uses for its huobi
     * entry. It differs only in a freshly chosen color.
     */
    public static List<UnitDataBean> getHuobiUnit() {
        ArrayList<UnitDataBean> converHuobi = new ArrayList<>();
        initUniDateBean(converHuobi, AllDataUtils.generateRandomColor(), getString(R.string.huobi), R.drawable.huobi, 14, getString(R.string.huobi_des), "drawable", "huobi");
        // Appending here is independent of getConversionUnit, so search can find more than one
        // huobi bean.
        allUnitDataBeans.addAll(converHuobi);
        return converHuobi;
    }
}
