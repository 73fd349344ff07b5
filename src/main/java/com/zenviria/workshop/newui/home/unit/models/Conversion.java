/*
 * Holds one conversion category: an id drawn from the int constants below, a label resource, and
 * the list of units that belong to it. Instances are plain holders, and their only logic is
 * getUnitById, a linear search over the stored list.
 */
package com.zenviria.workshop.newui.home.unit.models;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * A conversion is the original format for which there is a list of units that a quantity can be
 * converted to.
 * */
public final class Conversion {

  @Retention(RetentionPolicy.SOURCE)
  @IntDef({AREA, COOKING, STORAGE, ENERGY, FUEL, LENGTH, MASS, POWER, PRESSURE, SPEED, TEMPERATURE,
      TIME, TORQUE, VOLUME, CURRENCY, guangzhaoqiangdu, jiaodu, birerong, birezhu, birong, biaomiannengliang, biaomianzhangli,
      cichangqiangdu, chidaolv, chidongsi,chiju,citonglinag, chitonglangmidu, cuihuahuodu, dengxiaojiliang, dianlihushe,
      dianliumidu, diannaoxingneng, dianoujiju,diandao, diandaolv, dianhe, dianliu,dianrong,dianya, dianzu,
      dongliangchongliang, dongtainiandu,eryanghuantanpaifang, fangsexinghuodu,fusejiliang, fusheqiangdu, fuselv, geirexishu, guanxingju,
      guangneng, guangnengmidu, guangpuguangpuliangmidu, guangpufuselv, guangshixiaoleng, guangtongliang, jiliangmianjiji, jiasudu,jiaodongliang,jiaojiashudu,
      jueduirezu,li, liju,litijiao, liangdu, midu, miandianhemidu, moerbiaomiannongdu, moernengliang, moernongdu, rerong,
      moertijii, moerzhiliang, recipe, pinglv, paoguangliang, redaolv, rediandao, rejuyuanxishur, rerongliang, retongliang,
      rongjinengliangmidu, sudu2, tijirerong, tijiretongliang, tidianhemidu, tijiliuliang, wendutidu, wuzhideliang, xishoujiliang,
      xishuixishu, xiandianhemidu,xiuloulv, yaqiang, yincheng, youdangliang, youhao, yundongniandu, zaoshengji, zhaodu,
      zhiwuzhongliang, zhilaingzhonglaing2, zhiliangnengliangmidu, zhiliangliuliang, zhuansu, zitidaxiaocss
  })
  public @interface id {
  }

  /**
   * Ids are plain ints compared by value; the first fifteen run from 0 to 14 without gaps.
   */
  public static final int AREA = 0;
  public static final int COOKING = 1;
  public static final int STORAGE = 2;
  public static final int ENERGY = 3;

  public static final int FUEL = 4;
  public static final int LENGTH = 5;
  public static final int MASS = 6;
  public static final int POWER = 7;
  public static final int PRESSURE = 8;
  public static final int SPEED = 9;
  public static final int TEMPERATURE = 10;
  public static final int TIME = 11;
  public static final int TORQUE = 12;
  public static final int VOLUME = 13;
  public static final int CURRENCY = 14;

  /**
   * The remaining ids are neither contiguous nor in declaration order: no constant takes 60 or 95,
   * and rerong is 71 although it is declared after rejuyuanxishur (79). Code must not treat an id
   * as an array index or assume that the highest id plus one equals the number of categories.
   */
  public static final int guangzhaoqiangdu = 15;
  public static final int jiaodu = 16;
  public static final int birerong = 17;
  public static final int birezhu = 18;
  public static final int birong = 19;
  public static final int biaomiannengliang = 20;
  public static final int biaomianzhangli = 21;
  public static final int cichangqiangdu = 22;
  public static final int chidaolv = 23;
  public static final int chidongsi = 24;
  public static final int chiju = 25;
  public static final int citonglinag = 26;
  public static final int chitonglangmidu = 27;
  public static final int cuihuahuodu = 28;
  public static final int dengxiaojiliang = 29;
  public static final int dianlihushe = 30;
  public static final int dianliumidu = 31;
  public static final int diannaoxingneng = 32;
  public static final int dianoujiju = 33;
  public static final int diandao = 34;
  public static final int diandaolv = 35;
  public static final int dianhe = 36;
  public static final int dianliu = 37;
  public static final int dianrong = 38;
  public static final int dianya = 39;
  public static final int dianzu = 40;
  public static final int dongliangchongliang = 41;
  public static final int dongtainiandu = 42;
  public static final int eryanghuantanpaifang = 43;
  public static final int fangsexinghuodu = 44;
  public static final int fusejiliang = 45;
  public static final int fusheqiangdu = 46;
  public static final int fuselv = 47;
  public static final int geirexishu = 48;
  public static final int guanxingju = 49;
  public static final int guangneng = 50;
  public static final int guangnengmidu = 51;
  public static final int guangpuguangpuliangmidu = 52;
  public static final int guangpufuselv = 53;
  public static final int guangshixiaoleng = 54;
  public static final int guangtongliang = 55;
  public static final int jiliangmianjiji = 56;
  public static final int jiasudu = 57;
  public static final int jiaodongliang = 58;
  public static final int jiaojiashudu = 59;
  public static final int jueduirezu = 61;
  public static final int li = 62;
  public static final int liju = 63;
  public static final int litijiao = 64;
  public static final int liangdu = 65;
  public static final int midu = 66;
  public static final int miandianhemidu = 67;
  public static final int moerbiaomiannongdu = 68;
  public static final int moernengliang = 69;
  public static final int moernongdu = 70;
  public static final int moertijii = 72;
  public static final int moerzhiliang = 73;

  /**
   * Numbering resumes at 74 here because 71 is held by rerong further down.
   */
  public static final int recipe = 74;
  public static final int pinglv = 75;
  public static final int paoguangliang = 76;
  public static final int redaolv = 77;
  public static final int rediandao = 78;
  public static final int rejuyuanxishur = 79;
  public static final int rerong = 71;
  public static final int rerongliang = 80;
  public static final int retongliang = 81;
  public static final int rongjinengliangmidu = 82;
  public static final int sudu2 = 83;
  public static final int tijirerong = 84;
  public static final int tijiretongliang = 85;
  public static final int tidianhemidu = 86;
  public static final int tijiliuliang = 87;
  public static final int wendutidu = 88;
  public static final int wuzhideliang = 89;
  public static final int xishoujiliang = 90;
  public static final int xishuixishu = 91;
  public static final int xiandianhemidu = 92;
  public static final int xiuloulv = 93;
  public static final int yaqiang = 94;
  public static final int yincheng = 96;
  public static final int youdangliang = 97;
  public static final int youhao = 98;
  public static final int yundongniandu = 99;
  public static final int zaoshengji = 100;
  public static final int zhaodu = 101;
  public static final int zhiwuzhongliang = 102;
  public static final int zhilaingzhonglaing2 = 103;
  public static final int zhiliangnengliangmidu = 104;
  public static final int zhiliangliuliang = 105;
  public static final int zhuansu = 106;
  public static final int zitidaxiaocss = 107;



  /**
   * Stores the caller's list itself, not a copy, so later changes to that list show through
   * getUnits and getUnitById.
   */
  private List<Unit> units;
  /**
   * Category id, one of the constants above.
   */
  private int id;
  /**
   * String resource id for the category label; the caller resolves it, not this class.
   */
  private int labelResource;

  /**
   * Constructs a new Conversion, a wrapping structure with a list of units to provide the
   * available options.
   * */
  public Conversion(@id int id, int labelResource, List<Unit> units) {
    this.id = id;
    this.labelResource = labelResource;
    // There is no null check, so a null list is stored and later makes getUnitById throw
    // NullPointerException.
    this.units = units;
  }

  /**
   *  Return the id of an original quantity, for example {@link #AREA} or {@link #CURRENCY}
   * */
  @id
  public int getId() {
    return id;
  }

  /**
   * Return the string resource identifier that contains a label to describe what the original
   * quantity represents.
   * */
  public int getLabelResource() {
    return labelResource;
  }

  /**
   * Return the list of units that the original quantity may be converted to
   * */
  public List<Unit> getUnits() {
    return units;
  }

  /**
   * Scans in list order and returns the first unit whose id matches, so with duplicate ids the
   * earlier unit wins; for unit ids [0, 2, 5], getUnitById(2) returns the second unit. The
   * parameter shadows the field id, so the loop compares against the argument, not this
   * conversion's own id.
   */
  public Unit getUnitById(int id) {
    for (int i = 0; i < units.size(); i++) {
      if (units.get(i).getId() == id) {
        return units.get(i);
      }
    }
    // Reached for an empty list or an id with no match, for example getUnitById(3) on [0, 2, 5].
    throw new IllegalArgumentException("Invalid unit id supplied");
  }

}
