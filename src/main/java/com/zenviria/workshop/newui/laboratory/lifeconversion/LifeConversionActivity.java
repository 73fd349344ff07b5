/*
 * Converts one number into several derived quantities, chosen by the current tab: kcal into
 * exercise amounts, grams of gold into 两/钱/ounces, kilograms into 斤/两, and square metres into
 * square feet/坪. On the kcal tab a free-text mode can also parse a meal description into a calorie
 * total. Each text watcher turns its input into a double and passes it to updateResults, which
 * rebuilds resultContainer through the tab's add*Results method and addResultItem. currentTab and
 * currentInputMode are the shared state: selectTab and switchInputMode change them and clear the
 * inputs. Share and save both draw cardResult into a bitmap and write it out as a PNG.
 */
package com.zenviria.workshop.newui.laboratory.lifeconversion;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 生活换算器页面
 * 提供热量换算运动量、黄金单位换算等功能
 * 以及智能饮食热量识别
 */
public class LifeConversionActivity extends BaseTooBarUIActivity {

    // 功能选项卡索引
    private static final int TAB_CALORIE = 0;      // 热量换算
    private static final int TAB_GOLD = 1;         // 黄金换算
    private static final int TAB_WEIGHT = 2;       // 斤两换算
    private static final int TAB_AREA = 3;         // 面积换算

    // 热量/运动量换算常量
    private static final double KCAL_PER_RUN_KM = 60.0;       // 每公里跑步消耗kcal
    private static final double KCAL_PER_WALK_MIN = 4.0;      // 每分钟步行消耗kcal
    private static final double KCAL_PER_SWIM_MIN = 10.0;     // 每分钟游泳消耗kcal
    private static final double KCAL_PER_BIKE_KM = 30.0;      // 每公里骑车消耗kcal
    private static final double KCAL_PER_JUMP_ROPE_MIN = 12.0; // 每分钟跳绳消耗kcal
    private static final double KCAL_PER_YOGA_MIN = 3.5;      // 每分钟瑜伽消耗kcal
    private static final double KCAL_PER_STAIRS_MIN = 8.0;    // 每分钟爬楼梯消耗kcal
    private static final double KCAL_PER_DANCE_MIN = 6.0;     // 每分钟跳舞消耗kcal

    // 黄金换算常量
    private static final double GRAM_PER_OZ = 31.1035;   // 1 金衡盎司 = 31.1035 克
    /**
     * The 两 and 钱 here are the gold units (50 g and 5 g), separate from the 斤两 constants below,
     * although both kinds of 两 come out at 50 g.
     */
    private static final double GRAM_PER_LIANG = 50.0;   // 1 两 = 50 克
    private static final double GRAM_PER_QIAN = 5.0;     // 1 钱 = 5 克

    // 斤两换算常量
    private static final double JIN_PER_KG = 2.0;        // 1 公斤 = 2 斤
    /**
     * Worked example: 1 kg × 2 = 2 斤, and 2 斤 × 10 = 20 两, so one weight 两 is 50 g.
     */
    private static final double LIANG_PER_JIN = 10.0;    // 1 斤 = 10 两

    // 面积换算常量
    private static final double SQM_PER_PING = 3.306;   // 1 坪 = 3.306 平方米
    /**
     * The two area constants are applied in opposite directions: square feet multiply by
     * SQFT_PER_SQM, while 坪 divide by SQM_PER_PING (33.06 m² / 3.306 = 10 坪).
     */
    private static final double SQFT_PER_SQM = 10.764;   // 1 平方米 = 10.764 平方英尺

    /**
     * Chooses both the unit suffix in tvInputDisplay and the add*Results branch in updateResults;
     * only selectTab changes it.
     */
    private int currentTab = TAB_CALORIE;

    // UI 组件
    private TextView tabCalorie;
    private TextView tabGold;
    private TextView tabWeight;
    private TextView tabArea;
    private TextView tvInputLabel;
    private EditText etInput;
    private LinearLayout resultContainer;
    private LinearLayout foodShortcutsContainer;
    private LinearLayout foodChipsContainer;
    private CardView cardResult;

    // 输入显示相关
    private TextView tvInputDisplay;

    // 智能输入相关
    private static final int INPUT_MODE_NUMBER = 0;
    private static final int INPUT_MODE_SMART = 1;
    /**
     * Only controls which input is visible; updateResults never reads it, so both modes feed the
     * same calorie results.
     */
    private int currentInputMode = INPUT_MODE_NUMBER;

    private LinearLayout inputModeContainer;
    private LinearLayout smartInputContainer;
    private TextView modeNumber;
    private TextView modeSmart;
    private EditText etSmartInput;
    private TextView tvParsedResult;

    // 常见食物热量（用于快捷按钮）- 显示食物总热量
    private static final String[][] COMMON_FOODS = {
        {"🍚 米饭", "232"}, {"🥩 牛排", "250"}, {"🍔 汉堡", "295"},
        {"🍜 面条", "280"}, {"🧋 奶茶", "450"}, {"🥤 可乐", "140"},
        {"🍎 苹果", "52"}, {"🥚 鸡蛋", "78"}
    };

    // 食物热量数据库（普通食物 kcal/份）
    private static final Map<String, Double> FOOD_DATABASE = new HashMap<>();
    static {
        // 主食类
        FOOD_DATABASE.put("米饭", 232.0);
        // Several keys are aliases that share one value (米饭/干饭/白饭). Short keys such as 面, 鱼, 蛋 and
        // 蟹 also occur inside longer keys, which is why parseFoodInput filters them with
        // partOfLongerFood.
        FOOD_DATABASE.put("干饭", 232.0);
        FOOD_DATABASE.put("白饭", 232.0);
        FOOD_DATABASE.put("面条", 280.0);
        // "面" is a substring of 面条 and 面包; when either appears in the input, partOfLongerFood
        // suppresses this entry so the same food is not counted twice.
        FOOD_DATABASE.put("面", 280.0);
        FOOD_DATABASE.put("馒头", 221.0);
        FOOD_DATABASE.put("包子", 180.0);
        FOOD_DATABASE.put("饺子", 25.0);
        FOOD_DATABASE.put("粽子", 300.0);
        FOOD_DATABASE.put("煎饼", 235.0);
        FOOD_DATABASE.put("油条", 102.0);
        FOOD_DATABASE.put("烧饼", 180.0);
        FOOD_DATABASE.put("粥", 46.0);
        FOOD_DATABASE.put("小米粥", 46.0);

        // 肉类
        FOOD_DATABASE.put("牛排", 250.0);
        FOOD_DATABASE.put("牛肉", 125.0);
        FOOD_DATABASE.put("猪肉", 143.0);
        FOOD_DATABASE.put("红烧肉", 500.0);
        FOOD_DATABASE.put("回锅肉", 350.0);
        FOOD_DATABASE.put("鸡肉", 167.0);
        FOOD_DATABASE.put("鸡腿", 200.0);
        FOOD_DATABASE.put("鸡翅", 150.0);
        FOOD_DATABASE.put("烤鸡", 239.0);
        FOOD_DATABASE.put("羊肉", 203.0);
        FOOD_DATABASE.put("排骨", 278.0);
        FOOD_DATABASE.put("糖醋排骨", 350.0);
        FOOD_DATABASE.put("红烧排骨", 320.0);
        FOOD_DATABASE.put("腊肉", 498.0);
        FOOD_DATABASE.put("香肠", 508.0);
        FOOD_DATABASE.put("培根", 541.0);
        FOOD_DATABASE.put("火腿", 330.0);

        // 海鲜
        FOOD_DATABASE.put("鱼", 104.0);
        FOOD_DATABASE.put("鱼肉", 104.0);
        FOOD_DATABASE.put("三文鱼", 208.0);
        FOOD_DATABASE.put("虾", 91.0);
        FOOD_DATABASE.put("大虾", 91.0);
        FOOD_DATABASE.put("龙虾", 90.0);
        FOOD_DATABASE.put("螃蟹", 102.0);
        FOOD_DATABASE.put("蟹", 102.0);
        FOOD_DATABASE.put("蛤蜊", 62.0);

        // 蔬菜类
        FOOD_DATABASE.put("白菜", 17.0);
        FOOD_DATABASE.put("青菜", 14.0);
        FOOD_DATABASE.put("菠菜", 24.0);
        FOOD_DATABASE.put("西红柿", 20.0);
        FOOD_DATABASE.put("番茄", 20.0);
        FOOD_DATABASE.put("黄瓜", 15.0);
        FOOD_DATABASE.put("胡萝卜", 39.0);
        FOOD_DATABASE.put("土豆", 77.0);
        FOOD_DATABASE.put("玉米", 112.0);
        FOOD_DATABASE.put("茄子", 21.0);
        FOOD_DATABASE.put("豆腐", 81.0);
        FOOD_DATABASE.put("西兰花", 33.0);

        // 水果类
        FOOD_DATABASE.put("苹果", 52.0);
        FOOD_DATABASE.put("香蕉", 93.0);
        FOOD_DATABASE.put("橙子", 48.0);
        FOOD_DATABASE.put("橘子", 45.0);
        FOOD_DATABASE.put("梨", 51.0);
        FOOD_DATABASE.put("西瓜", 31.0);
        FOOD_DATABASE.put("葡萄", 45.0);
        FOOD_DATABASE.put("草莓", 32.0);
        FOOD_DATABASE.put("芒果", 60.0);
        FOOD_DATABASE.put("桃子", 39.0);
        FOOD_DATABASE.put("荔枝", 70.0);
        FOOD_DATABASE.put("樱桃", 46.0);
        FOOD_DATABASE.put("榴莲", 147.0);

        // 蛋奶类
        FOOD_DATABASE.put("鸡蛋", 78.0);
        // Example: for the input 鸡蛋, both 鸡蛋 and 蛋 match by contains, but 蛋 is dropped because the
        // longer key 鸡蛋 is also present. The total stays 78 rather than 156.
        FOOD_DATABASE.put("蛋", 78.0);
        FOOD_DATABASE.put("煎蛋", 90.0);
        FOOD_DATABASE.put("荷包蛋", 95.0);
        FOOD_DATABASE.put("茶叶蛋", 80.0);
        FOOD_DATABASE.put("牛奶", 66.0);
        FOOD_DATABASE.put("酸奶", 99.0);
        FOOD_DATABASE.put("奶酪", 328.0);

        // 西式快餐
        FOOD_DATABASE.put("汉堡", 295.0);
        FOOD_DATABASE.put("披萨", 266.0);
        FOOD_DATABASE.put("薯条", 312.0);
        FOOD_DATABASE.put("炸鸡", 267.0);
        FOOD_DATABASE.put("热狗", 290.0);
        FOOD_DATABASE.put("三明治", 252.0);
        FOOD_DATABASE.put("寿司", 37.0);

        // 其他
        FOOD_DATABASE.put("煎饼果子", 350.0);
        FOOD_DATABASE.put("肉夹馍", 450.0);
        FOOD_DATABASE.put("炒饭", 320.0);
        FOOD_DATABASE.put("盖浇饭", 450.0);
        FOOD_DATABASE.put("黄焖鸡", 450.0);
        FOOD_DATABASE.put("麻辣烫", 400.0);
        FOOD_DATABASE.put("火锅", 800.0);

        // 饮品
        FOOD_DATABASE.put("可乐", 140.0);
        FOOD_DATABASE.put("雪碧", 132.0);
        FOOD_DATABASE.put("果汁", 112.0);
        FOOD_DATABASE.put("奶茶", 450.0);
        FOOD_DATABASE.put("咖啡", 5.0);
        FOOD_DATABASE.put("拿铁", 120.0);
        FOOD_DATABASE.put("啤酒", 150.0);
        FOOD_DATABASE.put("红酒", 125.0);
        FOOD_DATABASE.put("白酒", 298.0);

        // 零食
        FOOD_DATABASE.put("豆浆", 31.0);
        FOOD_DATABASE.put("蛋糕", 348.0);
        FOOD_DATABASE.put("面包", 265.0);
        FOOD_DATABASE.put("饼干", 433.0);
        FOOD_DATABASE.put("巧克力", 546.0);
        FOOD_DATABASE.put("冰淇淋", 207.0);
        FOOD_DATABASE.put("雪糕", 207.0);
        FOOD_DATABASE.put("薯片", 555.0);
        FOOD_DATABASE.put("瓜子", 570.0);
        FOOD_DATABASE.put("花生", 567.0);
        FOOD_DATABASE.put("核桃", 654.0);

        // 传统食品
        FOOD_DATABASE.put("月饼", 421.0);
        FOOD_DATABASE.put("汤圆", 311.0);
        FOOD_DATABASE.put("粽子", 300.0);
    }

    // 数字映射（用于解析中文数字）
    private static final Map<String, Double> NUMBER_MAP = new HashMap<>();
    static {
        // Keys are single characters tested with contains in findQuantityBefore, never combined
        // into numerals. A prefix holding 十二 returns whichever of 十 or 二 the HashMap yields first,
        // not 12.
        NUMBER_MAP.put("一", 1.0);
        NUMBER_MAP.put("二", 2.0);
        NUMBER_MAP.put("两", 2.0);
        NUMBER_MAP.put("三", 3.0);
        NUMBER_MAP.put("四", 4.0);
        NUMBER_MAP.put("五", 5.0);
        NUMBER_MAP.put("六", 6.0);
        NUMBER_MAP.put("七", 7.0);
        NUMBER_MAP.put("八", 8.0);
        NUMBER_MAP.put("九", 9.0);
        NUMBER_MAP.put("十", 10.0);
        NUMBER_MAP.put("半", 0.5);
        // 几 (an unspecified few) has no exact value, so it is treated as 3 portions.
        NUMBER_MAP.put("几", 3.0);  // 几默认按3处理
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setupTabs and setupInput, because both dereference the view
        // fields it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_conversion);
        
        needToolbar(getString(R.string.life_conversion));
        
        initViews();
        setupTabs();
        setupInput();
        // Fills the list with zero-valued rows for the default kcal tab before the user types
        // anything.
        updateResults(0);
    }

    /**
     * Besides looking up views, wires the share/save and mode buttons. It calls setupFoodChips and
     * setupSmartInput last, because their listeners write to etInput, etSmartInput and
     * foodChipsContainer, which must already be assigned.
     */
    private void initViews() {
        tabCalorie = findViewById(R.id.tab_calorie);
        tabGold = findViewById(R.id.tab_gold);
        tabWeight = findViewById(R.id.tab_weight);
        tabArea = findViewById(R.id.tab_area);
        tvInputLabel = findViewById(R.id.tv_input_label);
        etInput = findViewById(R.id.et_input);
        resultContainer = findViewById(R.id.result_container);
        foodShortcutsContainer = findViewById(R.id.food_shortcuts_container);
        foodChipsContainer = findViewById(R.id.food_chips_container);
        cardResult = findViewById(R.id.card_result);
        tvInputDisplay = findViewById(R.id.tv_input_display);

        // 智能输入相关视图
        inputModeContainer = findViewById(R.id.input_mode_container);
        smartInputContainer = findViewById(R.id.smart_input_container);
        modeNumber = findViewById(R.id.mode_number);
        modeSmart = findViewById(R.id.mode_smart);
        etSmartInput = findViewById(R.id.et_smart_input);
        tvParsedResult = findViewById(R.id.tv_parsed_result);

        // 分享和保存按钮
        ImageView btnShare = findViewById(R.id.btn_share);
        ImageView btnSaveImage = findViewById(R.id.btn_save_image);
        btnShare.setOnClickListener(v -> shareResult());
        btnSaveImage.setOnClickListener(v -> saveResultImage());

        // 输入模式切换
        modeNumber.setOnClickListener(v -> switchInputMode(INPUT_MODE_NUMBER));
        modeSmart.setOnClickListener(v -> switchInputMode(INPUT_MODE_SMART));

        // 设置快捷食物按钮
        setupFoodChips();

        // 设置智能输入监听
        setupSmartInput();
    }

    /**
     * 切换输入模式
     */
    private void switchInputMode(int mode) {
        // Returning early stops a tap on the already active mode from wiping what the user typed.
        if (currentInputMode == mode) return;
        // Each branch clears the input it hides. Clearing etSmartInput re-runs parseFoodInput(""),
        // which hides tvParsedResult and zeroes the results. Clearing etInput runs its watcher,
        // which treats empty text as 0.
        currentInputMode = mode;

        if (mode == INPUT_MODE_NUMBER) {
            // 数字输入模式
            modeNumber.setBackgroundResource(R.drawable.tab_selected_bg);
            modeNumber.setTextColor(getResources().getColor(android.R.color.white));
            modeSmart.setBackgroundResource(R.drawable.tab_unselected_bg);
            modeSmart.setTextColor(0xFF666666);

            etInput.setVisibility(View.VISIBLE);
            smartInputContainer.setVisibility(View.GONE);
            tvInputLabel.setText(R.string.life_calorie_input);

            // 清空智能输入
            etSmartInput.setText("");
            tvParsedResult.setVisibility(View.GONE);
        } else {
            // 智能输入模式
            modeSmart.setBackgroundResource(R.drawable.tab_selected_bg);
            modeSmart.setTextColor(getResources().getColor(android.R.color.white));
            modeNumber.setBackgroundResource(R.drawable.tab_unselected_bg);
            modeNumber.setTextColor(0xFF666666);

            etInput.setVisibility(View.GONE);
            smartInputContainer.setVisibility(View.VISIBLE);
            // A literal string, unlike the other labels, which come from string resources.
            tvInputLabel.setText("描述你吃了什么");

            // 清空数字输入
            etInput.setText("");
        }
    }

    /**
     * 设置智能输入监听
     */
    private void setupSmartInput() {
        // Every edit reparses the whole text, so the results always reflect the current
        // description rather than an increment.
        etSmartInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                parseFoodInput(s.toString());
            }
        });
    }

    /**
     * 解析食物输入
     */
    private void parseFoodInput(String input) {
        // Empty text counts as 0 kcal and hides the parse panel, so clearing the field resets the
        // exercise rows.
        if (input.isEmpty()) {
            tvParsedResult.setVisibility(View.GONE);
            updateResults(0);
            return;
        }

        List<String> parsedItems = new ArrayList<>();
        double totalCalories = 0;

        // 遍历食物数据库，查找输入中包含的食物
        for (Map.Entry<String, Double> entry : FOOD_DATABASE.entrySet()) {
            // Every database key that appears as a substring of the input contributes its own line
            // and calories, unless it is only part of a longer key found there (蛋 in 鸡蛋). Items
            // are listed in HashMap iteration order, not in the order they appear in the input.
            String foodName = entry.getKey();
            double foodKcal = entry.getValue();

            // The contains test matches a key once no matter how often it repeats: 苹果苹果 still adds
            // a single 苹果 line, sized from its first occurrence.
            if (input.contains(foodName) && !partOfLongerFood(input, foodName)) {
                // 尝试提取数量
                double quantity = findQuantityBefore(input, foodName);
                // Worked example: for 两碗米饭 the quantity is 2 (from 两). 232 × 2 = 464 kcal.
                double calories = foodKcal * quantity;
                totalCalories += calories;

                // A quantity of exactly 1 omits the count. The 两碗米饭 example therefore renders as
                // "米饭2.00份 464.0kcal", because formatNumber gives two decimals below 100 and one
                // decimal from 100 up.
                parsedItems.add(foodName + (quantity == 1 ? "" : formatNumber(quantity) + "份") +
                        " " + formatNumber(calories) + "kcal");
            }
        }

        // Nothing recognised shows a grey hint and resets the results to zero, rather than leaving
        // the previous total on screen.
        if (parsedItems.isEmpty()) {
            tvParsedResult.setVisibility(View.VISIBLE);
            tvParsedResult.setText("🤔 未识别到食物，试试输入：苹果、米饭、红烧肉...");
            tvParsedResult.setTextColor(0xFF999999);
            updateResults(0);
        } else {
            StringBuilder result = new StringBuilder();
            result.append("📋 识别结果：\n");
            for (String item : parsedItems) {
                result.append("  • ").append(item).append("\n");
            }
            result.append("\n🔥 总计：").append(formatNumber(totalCalories)).append(" kcal");

            tvParsedResult.setVisibility(View.VISIBLE);
            tvParsedResult.setText(result.toString().trim());
            tvParsedResult.setTextColor(0xFF0BCE7A);
            // The summed calories feed the normal kcal pipeline, so the exercise rows match the 总计
            // line.
            updateResults(totalCalories);
        }
    }

    /**
     * Compares keys only by text, not by position. For 鸡蛋和蛋, the lone 蛋 is still skipped because
     * 鸡蛋 occurs somewhere in the input.
     */
    private static boolean partOfLongerFood(String input, String foodName) {
        for (String other : FOOD_DATABASE.keySet()) {
            if (other.length() > foodName.length() && other.contains(foodName) && input.contains(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查找食物名称前面的数量
     */
    private double findQuantityBefore(String input, String foodName) {
        // indexOf gives the first occurrence. Because the caller has already checked contains, the
        // result is never -1; 0 means the food starts the text and has no prefix, so the quantity
        // defaults to 1.
        int index = input.indexOf(foodName);
        if (index <= 0) return 1;

        // 提取食物名称前面的文字
        String prefix = input.substring(Math.max(0, index - 10), index);

        // 尝试匹配数字（阿拉伯数字）
        Pattern numPattern = Pattern.compile("(\\d+\\.?\\d*)\\s*[个只碗杯份块根条瓶盒袋盘]?$");
        // Looks at no more than the 10 characters before the food. An Arabic number must end that
        // window, optionally followed by spaces and one measure word: 吃了3碗米饭 gives prefix 吃了3碗 and
        // a quantity of 3. 2.5杯奶茶 gives 2.5, and 3.米饭 parses as 3.0.
        Matcher numMatcher = numPattern.matcher(prefix);
        if (numMatcher.find()) {
            try {
                return Double.parseDouble(numMatcher.group(1));
            } catch (NumberFormatException ignored) {}
        }

        // 尝试匹配中文数字
        for (Map.Entry<String, Double> entry : NUMBER_MAP.entrySet()) {
            // Runs only when no Arabic number matched. Unlike the regex, this test is not anchored
            // to the end of the prefix, so a numeral anywhere in the window counts. In 两个鸡蛋米饭,
            // both 鸡蛋 and 米饭 get 2.
            if (prefix.contains(entry.getKey())) {
                return entry.getValue();
            }
        }

        // Used when the prefix has neither kind of number.
        return 1; // 默认1份
    }

    private void setupTabs() {
        tabCalorie.setOnClickListener(v -> selectTab(TAB_CALORIE));
        tabGold.setOnClickListener(v -> selectTab(TAB_GOLD));
        tabWeight.setOnClickListener(v -> selectTab(TAB_WEIGHT));
        tabArea.setOnClickListener(v -> selectTab(TAB_AREA));
    }

    private void selectTab(int tabIndex) {
        // Re-tapping the current tab returns early, so the input is not cleared.
        if (currentTab == tabIndex) return;
        
        currentTab = tabIndex;
        
        // 更新选项卡样式
        updateTabStyle(tabCalorie, tabIndex == TAB_CALORIE);
        updateTabStyle(tabGold, tabIndex == TAB_GOLD);
        updateTabStyle(tabWeight, tabIndex == TAB_WEIGHT);
        updateTabStyle(tabArea, tabIndex == TAB_AREA);
        
        // 更新输入标签
        switch (tabIndex) {
            case TAB_CALORIE:
                tvInputLabel.setText(R.string.life_calorie_input);
                break;
            case TAB_GOLD:
                tvInputLabel.setText(R.string.life_gold_input);
                break;
            case TAB_WEIGHT:
                tvInputLabel.setText(R.string.life_weight_input);
                break;
            case TAB_AREA:
                tvInputLabel.setText(R.string.life_area_input);
                break;
        }
        
        // 显示/隐藏食物快捷按钮和输入模式切换（仅热量换算模式）
        boolean showCalorieFeatures = (tabIndex == TAB_CALORIE);
        // The food chips and the number/smart switch apply only to kcal, so other tabs hide them.
        foodShortcutsContainer.setVisibility(showCalorieFeatures ? View.VISIBLE : View.GONE);
        inputModeContainer.setVisibility(showCalorieFeatures ? View.VISIBLE : View.GONE);

        // 切换到其他模式时，确保使用数字输入模式
        if (!showCalorieFeatures) {
            // Resets the mode fields directly instead of calling
            // switchInputMode(INPUT_MODE_NUMBER). That method would overwrite the tab label just
            // set above with the calorie label.
            currentInputMode = INPUT_MODE_NUMBER;
            etInput.setVisibility(View.VISIBLE);
            smartInputContainer.setVisibility(View.GONE);
            modeNumber.setBackgroundResource(R.drawable.tab_selected_bg);
            modeNumber.setTextColor(getResources().getColor(android.R.color.white));
            modeSmart.setBackgroundResource(R.drawable.tab_unselected_bg);
            modeSmart.setTextColor(0xFF666666);
        }
        
        // 清空输入并刷新结果
        etInput.setText("");
        etSmartInput.setText("");
        tvParsedResult.setVisibility(View.GONE);
        // Both fields are cleared and their watchers may already zero the results. This explicit
        // call still rebuilds the list with the new tab's rows, even if neither field fired.
        updateResults(0);
    }

    /**
     * Shared by the tab bar; the mode buttons repeat the same selected/unselected colours inline.
     */
    private void updateTabStyle(TextView tab, boolean selected) {
        if (selected) {
            tab.setBackgroundResource(R.drawable.tab_selected_bg);
            tab.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            tab.setBackgroundResource(R.drawable.tab_unselected_bg);
            tab.setTextColor(0xFF666666);
        }
    }

    /**
     * Runs once, from initViews. Each chip is inflated with foodChipsContainer as parent, so it
     * gets that layout's params, but not attached until addView.
     */
    private void setupFoodChips() {
        for (String[] food : COMMON_FOODS) {
            TextView chip = (TextView) LayoutInflater.from(this)
                    .inflate(R.layout.item_food_chip, foodChipsContainer, false);
            chip.setText(food[0] + " " + food[1] + "kcal");
            // 点击时直接填入热量值
            chip.setOnClickListener(v -> {
                // Writing the kcal text into etInput triggers its watcher, which calls
                // updateResults with that value. This happens even in smart mode, where etInput is
                // hidden but the chips stay visible. setSelection puts the cursor after the
                // inserted digits.
                etInput.setText(food[1]);
                etInput.setSelection(food[1].length());
            });
            foodChipsContainer.addView(chip);
        }
    }

    /**
     * 监听数字输入，无法解析时按 0 处理
     */
    private void setupInput() {
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String input = s.toString();
                    // parseDouble also accepts forms like "NaN" or "-5". NaN and infinities print
                    // as "0" via formatNumber, and negatives skip the input display but still
                    // produce negative rows.
                    double input_value = input.isEmpty() ? 0 : Double.parseDouble(input);
                    updateResults(input_value);
                } catch (NumberFormatException e) {
                    updateResults(0);
                }
            }
        });
    }

    private void updateResults(double input) {
        // Each call rebuilds every row from scratch, so items and dividers from the previous value
        // or tab never pile up.
        resultContainer.removeAllViews();

        // 更新输入显示
        if (input > 0) {
            // The suffix names the unit each tab expects as input. Zero or negative input hides
            // the display line instead.
            String displayText;
            switch (currentTab) {
                case TAB_CALORIE:
                    displayText = formatNumber(input) + " kcal";
                    break;
                case TAB_GOLD:
                    displayText = formatNumber(input) + " 克";
                    break;
                case TAB_WEIGHT:
                    displayText = formatNumber(input) + " 千克";
                    break;
                case TAB_AREA:
                    displayText = formatNumber(input) + " 平方米";
                    break;
                default:
                    displayText = "";
            }
            tvInputDisplay.setText(displayText);
            tvInputDisplay.setVisibility(View.VISIBLE);
        } else {
            tvInputDisplay.setVisibility(View.GONE);
        }

        switch (currentTab) {
            case TAB_CALORIE:
                addCalorieResults(input);
                break;
            case TAB_GOLD:
                addGoldResults(input);
                break;
            case TAB_WEIGHT:
                addWeightResults(input);
                break;
            case TAB_AREA:
                addAreaResults(input);
                break;
        }
    }

    private void addCalorieResults(double kcal) {
        // Each row is kcal divided by a per-unit rate. For 300 kcal: run 300/60 = 5.00 km, walk
        // 300/4 = 75.00 min, yoga 300/3.5 ≈ 85.71 min.
        addResultItem("🏃", getString(R.string.life_calorie_run), formatNumber(kcal / KCAL_PER_RUN_KM), getString(R.string.life_calorie_km));
        addResultItem("🚶", getString(R.string.life_calorie_walk), formatNumber(kcal / KCAL_PER_WALK_MIN), getString(R.string.life_calorie_min));
        addResultItem("🏊", getString(R.string.life_calorie_swim), formatNumber(kcal / KCAL_PER_SWIM_MIN), getString(R.string.life_calorie_min));
        addResultItem("🚴", getString(R.string.life_calorie_bike), formatNumber(kcal / KCAL_PER_BIKE_KM), getString(R.string.life_calorie_km));
        addResultItem("🪢", getString(R.string.life_calorie_jump_rope), formatNumber(kcal / KCAL_PER_JUMP_ROPE_MIN), getString(R.string.life_calorie_min));
        addResultItem("🧘", getString(R.string.life_calorie_yoga), formatNumber(kcal / KCAL_PER_YOGA_MIN), getString(R.string.life_calorie_min));
        addResultItem("🚶‍♂️", getString(R.string.life_calorie_stairs), formatNumber(kcal / KCAL_PER_STAIRS_MIN), getString(R.string.life_calorie_min));
        addResultItem("💃", getString(R.string.life_calorie_dance), formatNumber(kcal / KCAL_PER_DANCE_MIN), getString(R.string.life_calorie_min));
    }

    private void addGoldResults(double gram) {
        // For 100 g: 100/50 = 2.00 两, 100/5 = 20.00 钱, 100/31.1035 ≈ 3.22 oz.
        double liang = gram / GRAM_PER_LIANG;
        double qian = gram / GRAM_PER_QIAN;
        double oz = gram / GRAM_PER_OZ;
        
        addResultItem("🥇", getString(R.string.life_gold_liang), formatNumber(liang), getString(R.string.life_gold_liang));
        addResultItem("💎", getString(R.string.life_gold_qian), formatNumber(qian), getString(R.string.life_gold_qian));
        addResultItem("🌍", getString(R.string.life_gold_oz), formatNumber(oz), getString(R.string.life_gold_oz));
    }

    private void addWeightResults(double kg) {
        // 斤 is derived from kilograms first, and 两 from 斤: 1.5 kg → 3.00 斤 → 30.00 两.
        double jin = kg * JIN_PER_KG;
        double liang = jin * LIANG_PER_JIN;
        
        addResultItem("⚖️", getString(R.string.life_weight_jin), formatNumber(jin), getString(R.string.life_weight_jin));
        addResultItem("📦", getString(R.string.life_weight_liang2), formatNumber(liang), getString(R.string.life_weight_liang2));
    }

    private void addAreaResults(double sqm) {
        // For 100 m²: 100 × 10.764 = 1076.4 sq ft and 100 / 3.306 ≈ 30.25 坪.
        double sqft = sqm * SQFT_PER_SQM;
        double ping = sqm / SQM_PER_PING;
        
        addResultItem("📐", getString(R.string.life_area_sqft), formatNumber(sqft), getString(R.string.life_area_sqft));
        addResultItem("🏠", getString(R.string.life_area_ping), formatNumber(ping), getString(R.string.life_area_ping));
    }

    private void addResultItem(String icon, String label, String value, String unit) {
        // The label passed in serves as both the label and the unit text for the gold, weight and
        // area rows; the calorie rows pass separate unit strings.
        View item = LayoutInflater.from(this).inflate(R.layout.item_conversion_result, resultContainer, false);
        
        ImageView ivIcon = item.findViewById(R.id.iv_icon);
        TextView tvLabel = item.findViewById(R.id.tv_label);
        TextView tvValue = item.findViewById(R.id.tv_value);
        TextView tvUnit = item.findViewById(R.id.tv_unit);
        
        // The emoji is prepended to the label text, so the layout's ImageView is hidden rather
        // than given an image.
        ivIcon.setVisibility(View.GONE);
        tvLabel.setText(icon + " " + label);
        tvValue.setText(value);
        tvUnit.setText(unit);
        
        resultContainer.addView(item);
        
        // 在新结果项之前插入分隔线（第一个结果项除外）
        if (resultContainer.getChildCount() > 0) {
            View divider = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            divider.setLayoutParams(params);
            divider.setBackgroundColor(0xFFF0F0F0);
            // The outer check always passes after addView. The inner one skips the first item, and
            // otherwise inserts the divider at count − 1, just before the new item. The second
            // call leaves the order item, divider, item.
            if (resultContainer.getChildCount() > 1) {
                resultContainer.addView(divider, resultContainer.getChildCount() - 1);
            }
        }
    }

    private String formatNumber(double value) {
        // NaN and infinities print as "0", so dividing odd inputs never shows symbols.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }
        if (value == 0) {
            return "0";
        }
        // Negative values also land in this branch. Examples: 0.005 → "0.0050", 0.5 → "0.50",
        // 99.999 rounds to "100.00", 150 → "150.0". Locale.getDefault() may print a comma as the
        // decimal separator.
        if (value < 0.01) {
            return String.format(Locale.getDefault(), "%.4f", value);
        }
        if (value < 1) {
            return String.format(Locale.getDefault(), "%.2f", value);
        }
        if (value < 100) {
            return String.format(Locale.getDefault(), "%.2f", value);
        }
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /**
     * 生成结果卡片图片
     */
    private Bitmap captureResultCard() {
        // The card must already have a non-zero size; Bitmap.createBitmap throws
        // IllegalArgumentException on a zero width or height, and both callers catch that.
        cardResult.setDrawingCacheEnabled(true);
        cardResult.buildDrawingCache();
        // ARGB_8888 keeps the card's rounded transparent corners in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(cardResult.getWidth(), cardResult.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        cardResult.draw(canvas);
        cardResult.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * 分享换算结果
     */
    private void shareResult() {
        try {
            // Any failure, from capture through starting the chooser, ends in the catch below and
            // shows the save-failed toast.
            Bitmap bitmap = captureResultCard();

            // 保存到缓存目录
            File cacheDir = new File(getCacheDir(), "images");
            cacheDir.mkdirs();
            // A fixed name means each share overwrites the previous cached image, so the cache
            // holds one file.
            File file = new File(cacheDir, "life_conversion_result.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // 获取 content uri
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

            // 创建分享 intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The receiving app gets read access only to this content URI, which FileProvider
            // builds from the package name plus ".fileprovider".
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, getString(R.string.life_conversion_share)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.life_conversion_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存结果图片
     */
    private void saveResultImage() {
        try {
            Bitmap bitmap = captureResultCard();

            // The second-level timestamp makes each save a new file; two saves within the same
            // second get the same name.
            String fileName = "LifeConversion_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date()) + ".png";

            OutputStream fos;
            // From Android Q on, the image goes through MediaStore into Pictures/AWorkShop. Older
            // versions write a file directly into the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/AWorkShop");
                // insert may return null; the following openOutputStream then throws, and the
                // catch reports the failure.
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(imageUri);
            } else {
                File imagesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AWorkShop");
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }
                File image = new File(imagesDir, fileName);
                fos = new FileOutputStream(image);
            }

            // PNG ignores the quality argument of 100, so the image is stored losslessly either
            // way.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            Toast.makeText(this, R.string.life_conversion_saved, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.life_conversion_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
