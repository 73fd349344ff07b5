/*
 * Turns a chain of kinship steps tapped by the user into the Chinese kinship term for the person
 * the chain reaches. A static table is keyed by "current term_next step" and maps each key to the
 * resulting term. It is filled once when the class loads. Button taps append to, shorten or clear
 * an ordered list of steps, and every change re-renders both the spelled-out chain and the
 * computed term. The computation walks the steps left to right while holding a list of candidate
 * terms, because one step can lead to several possible relatives, written as "a/b".
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseToolBarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-screen state lives in relationChain. RELATION_MAP is static and shared by every instance,
 * and no code writes to it after class initialisation.
 */
public class RelativeConverterActivity extends BaseToolBarActivity {

    // 关系映射表：当前关系_下一步 -> 目标关系
    private static final Map<String, String> RELATION_MAP = new HashMap<>();

    static {
        // The static initializer runs once when the class is loaded, so the table is complete
        // before any instance calls get.
        initRelationMap();
    }

    /**
     * Each put call adds one or more keys. A value may hold several "/"-separated alternatives,
     * and calculateRelation splits them apart again. A pair with no entry means that step is
     * unknown from that term, and get returns null for it.
     */
    private static void initRelationMap() {
        // 父亲的关系
        put("爸爸", "爸爸", "爷爷");
        put("爸爸", "妈妈", "奶奶");
        put("爸爸", "哥哥", "伯父");
        put("爸爸", "弟弟", "叔叔");
        put("爸爸", "姐姐", "姑姑");
        put("爸爸", "妹妹", "姑姑");
        put("爸爸", "老婆", "妈妈");
        put("爸爸", "老公", "爸爸");

        // 妈妈的关系
        put("妈妈", "爸爸", "外公");
        put("妈妈", "妈妈", "外婆");
        put("妈妈", "哥哥", "舅舅");
        put("妈妈", "弟弟", "舅舅");
        put("妈妈", "姐姐", "姨妈");
        put("妈妈", "妹妹", "姨妈");
        put("妈妈", "老公", "爸爸");
        put("妈妈", "老婆", "妈妈");

        // 爷爷的关系
        put("爷爷", "爸爸", "曾祖父");
        put("爷爷", "妈妈", "曾祖母");
        put("爷爷", "哥哥", "伯公");
        put("爷爷", "弟弟", "叔公");
        put("爷爷", "姐姐", "姑婆");
        put("爷爷", "妹妹", "姑婆");
        put("爷爷", "老婆", "奶奶");
        // This value names two possible people. On the next step calculateRelation follows both 爸爸
        // and 叔伯 as separate candidates.
        put("爷爷", "儿子", "爸爸/叔伯");
        put("爷爷", "女儿", "姑姑");

        // 奶奶的关系
        put("奶奶", "爸爸", "外曾祖父");
        put("奶奶", "妈妈", "外曾祖母");
        put("奶奶", "哥哥", "舅公");
        put("奶奶", "弟弟", "舅公");
        put("奶奶", "姐姐", "姨婆");
        put("奶奶", "妹妹", "姨婆");
        put("奶奶", "老公", "爷爷");
        put("奶奶", "儿子", "爸爸/叔伯");
        put("奶奶", "女儿", "姑姑");

        // 外公的关系
        put("外公", "爸爸", "外曾祖父");
        put("外公", "妈妈", "外曾祖母");
        put("外公", "哥哥", "伯外公");
        put("外公", "弟弟", "叔外公");
        put("外公", "姐姐", "姑外婆");
        put("外公", "妹妹", "姑外婆");
        put("外公", "老婆", "外婆");
        put("外公", "儿子", "舅舅");
        put("外公", "女儿", "妈妈/姨妈");

        // 外婆的关系
        put("外婆", "爸爸", "外曾外祖父");
        put("外婆", "妈妈", "外曾外祖母");
        put("外婆", "哥哥", "舅外公");
        put("外婆", "弟弟", "舅外公");
        put("外婆", "姐姐", "姨外婆");
        put("外婆", "妹妹", "姨外婆");
        put("外婆", "老公", "外公");
        put("外婆", "儿子", "舅舅");
        put("外婆", "女儿", "妈妈/姨妈");

        // 儿子的关系（第一代）
        put("儿子", "儿子", "孙子");
        put("儿子", "女儿", "孙女");
        put("儿子", "老婆", "儿媳");
        put("儿子", "爸爸", "自己/丈夫");
        put("儿子", "妈妈", "自己/妻子");

        // 女儿的关系（第一代）
        put("女儿", "儿子", "外孙");
        put("女儿", "女儿", "外孙女");
        put("女儿", "老公", "女婿");
        put("女儿", "爸爸", "自己/丈夫");
        put("女儿", "妈妈", "自己/妻子");

        // 哥哥的关系
        put("哥哥", "儿子", "侄子");
        put("哥哥", "女儿", "侄女");
        put("哥哥", "老婆", "嫂子");
        put("哥哥", "爸爸", "爸爸");
        put("哥哥", "妈妈", "妈妈");
        put("哥哥", "哥哥", "哥哥");
        put("哥哥", "弟弟", "哥哥/弟弟");
        put("哥哥", "姐姐", "姐姐");
        put("哥哥", "妹妹", "姐姐/妹妹");

        // 弟弟的关系
        put("弟弟", "儿子", "侄子");
        put("弟弟", "女儿", "侄女");
        put("弟弟", "老婆", "弟妹");
        put("弟弟", "爸爸", "爸爸");
        put("弟弟", "妈妈", "妈妈");
        put("弟弟", "哥哥", "哥哥/弟弟");
        put("弟弟", "弟弟", "弟弟");
        put("弟弟", "姐姐", "姐姐/妹妹");
        put("弟弟", "妹妹", "妹妹");

        // 姐姐的关系
        put("姐姐", "儿子", "外甥");
        put("姐姐", "女儿", "外甥女");
        put("姐姐", "老公", "姐夫");
        put("姐姐", "爸爸", "爸爸");
        put("姐姐", "妈妈", "妈妈");
        put("姐姐", "哥哥", "哥哥");
        put("姐姐", "弟弟", "哥哥/弟弟");
        put("姐姐", "姐姐", "姐姐");
        put("姐姐", "妹妹", "姐姐/妹妹");

        // 妹妹的关系
        put("妹妹", "儿子", "外甥");
        put("妹妹", "女儿", "外甥女");
        put("妹妹", "老公", "妹夫");
        put("妹妹", "爸爸", "爸爸");
        put("妹妹", "妈妈", "妈妈");
        put("妹妹", "哥哥", "哥哥/弟弟");
        put("妹妹", "弟弟", "弟弟");
        put("妹妹", "姐姐", "姐姐/妹妹");
        put("妹妹", "妹妹", "妹妹");

        // 老公的关系
        put("老公", "爸爸", "公公");
        put("老公", "妈妈", "婆婆");
        put("老公", "哥哥", "大伯子");
        put("老公", "弟弟", "小叔子");
        put("老公", "姐姐", "大姑子");
        put("老公", "妹妹", "小姑子");
        put("老公", "儿子", "儿子");
        put("老公", "女儿", "女儿");

        // 老婆的关系
        put("老婆", "爸爸", "岳父");
        put("老婆", "妈妈", "岳母");
        put("老婆", "哥哥", "大舅子");
        put("老婆", "弟弟", "小舅子");
        put("老婆", "姐姐", "大姨子");
        put("老婆", "妹妹", "小姨子");
        put("老婆", "儿子", "儿子");
        put("老婆", "女儿", "女儿");

        // 伯父的关系
        put("伯父", "儿子", "堂哥/堂弟");
        put("伯父", "女儿", "堂姐/堂妹");
        put("伯父", "老婆", "伯母");
        put("伯父", "爸爸", "爷爷");
        put("伯父", "妈妈", "奶奶");

        // 叔叔的关系
        put("叔叔", "儿子", "堂哥/堂弟");
        put("叔叔", "女儿", "堂姐/堂妹");
        put("叔叔", "老婆", "婶婶");
        put("叔叔", "爸爸", "爷爷");
        put("叔叔", "妈妈", "奶奶");

        // 姑姑的关系
        put("姑姑", "儿子", "表哥/表弟");
        put("姑姑", "女儿", "表姐/表妹");
        put("姑姑", "老公", "姑父");
        put("姑姑", "爸爸", "爷爷");
        put("姑姑", "妈妈", "奶奶");

        // 舅舅的关系
        put("舅舅", "儿子", "表哥/表弟");
        put("舅舅", "女儿", "表姐/表妹");
        put("舅舅", "老婆", "舅妈");
        put("舅舅", "爸爸", "外公");
        put("舅舅", "妈妈", "外婆");

        // 姨妈的关系
        put("姨妈", "儿子", "表哥/表弟");
        put("姨妈", "女儿", "表姐/表妹");
        put("姨妈", "老公", "姨父");
        put("姨妈", "爸爸", "外公");
        put("姨妈", "妈妈", "外婆");

        // 公公的关系
        put("公公", "老婆", "婆婆");
        put("公公", "儿子", "老公/叔伯");
        put("公公", "女儿", "小姑子");
        // Values carrying a parenthesised tag, such as 爷爷(公), match no key as a from-term. A
        // further step from such a candidate alone therefore finds nothing.
        put("公公", "爸爸", "爷爷(公)");
        put("公公", "妈妈", "奶奶(公)");

        // 婆婆的关系
        put("婆婆", "老公", "公公");
        put("婆婆", "儿子", "老公/叔伯");
        put("婆婆", "女儿", "小姑子");
        put("婆婆", "爸爸", "外公(公)");
        put("婆婆", "妈妈", "外婆(公)");

        // 岳父的关系
        put("岳父", "老婆", "岳母");
        put("岳父", "儿子", "大舅子/小舅子");
        put("岳父", "女儿", "老婆/姨子");
        put("岳父", "爸爸", "爷爷(岳)");
        put("岳父", "妈妈", "奶奶(岳)");

        // 岳母的关系
        put("岳母", "老公", "岳父");
        put("岳母", "儿子", "大舅子/小舅子");
        put("岳母", "女儿", "老婆/姨子");
        put("岳母", "爸爸", "外公(岳)");
        put("岳母", "妈妈", "外婆(岳)");

        // 堂哥/堂弟的关系（叔伯之子）
        put("堂哥/堂弟", "儿子", "侄子(堂)");
        put("堂哥/堂弟", "女儿", "侄女(堂)");
        put("堂哥/堂弟", "爸爸", "伯父/叔叔");
        put("堂哥/堂弟", "妈妈", "伯母/婶婶");

        // 堂姐/堂妹的关系
        put("堂姐/堂妹", "儿子", "外甥(堂)");
        put("堂姐/堂妹", "女儿", "外甥女(堂)");
        put("堂姐/堂妹", "爸爸", "伯父/叔叔");
        put("堂姐/堂妹", "妈妈", "伯母/婶婶");

        // 表哥/表弟的关系
        put("表哥/表弟", "儿子", "侄子(表)");
        put("表哥/表弟", "女儿", "侄女(表)");
        put("表哥/表弟", "爸爸", "姑父/舅舅/姨父");
        put("表哥/表弟", "妈妈", "姑姑/舅妈/姨妈");

        // 表姐/表妹的关系
        put("表姐/表妹", "儿子", "外甥(表)");
        put("表姐/表妹", "女儿", "外甥女(表)");
        put("表姐/表妹", "爸爸", "姑父/舅舅/姨父");
        put("表姐/表妹", "妈妈", "姑姑/舅妈/姨妈");

        // 侄子的关系
        put("侄子", "儿子", "侄孙");
        put("侄子", "女儿", "侄孙女");
        put("侄子", "老婆", "侄媳");
        put("侄子", "爸爸", "哥哥/弟弟");
        put("侄子", "妈妈", "嫂子/弟妹");

        // 侄女的关系
        put("侄女", "儿子", "侄外孙");
        put("侄女", "女儿", "侄外孙女");
        put("侄女", "老公", "侄女婿");
        put("侄女", "爸爸", "哥哥/弟弟");
        put("侄女", "妈妈", "嫂子/弟妹");

        // 外甥的关系
        put("外甥", "儿子", "外甥孙");
        put("外甥", "女儿", "外甥孙女");
        put("外甥", "老婆", "外甥媳");
        put("外甥", "爸爸", "姐夫/妹夫");
        put("外甥", "妈妈", "姐姐/妹妹");

        // 外甥女的关系
        put("外甥女", "儿子", "外甥外孙");
        put("外甥女", "女儿", "外甥外孙女");
        put("外甥女", "老公", "外甥女婿");
        put("外甥女", "爸爸", "姐夫/妹夫");
        put("外甥女", "妈妈", "姐姐/妹妹");

        // 孙子的关系
        put("孙子", "儿子", "曾孙");
        put("孙子", "女儿", "曾孙女");
        put("孙子", "老婆", "孙媳");
        put("孙子", "爸爸", "儿子");
        put("孙子", "妈妈", "儿媳");

        // 孙女的关系
        put("孙女", "儿子", "曾外孙");
        put("孙女", "女儿", "曾外孙女");
        put("孙女", "老公", "孙女婿");
        put("孙女", "爸爸", "儿子");
        put("孙女", "妈妈", "儿媳");

        // 外孙的关系
        put("外孙", "儿子", "外曾孙");
        put("外孙", "女儿", "外曾孙女");
        put("外孙", "老婆", "外孙媳");
        put("外孙", "爸爸", "女婿");
        put("外孙", "妈妈", "女儿");

        // 外孙女的关系
        put("外孙女", "儿子", "外曾外孙");
        put("外孙女", "女儿", "外曾外孙女");
        put("外孙女", "老公", "外孙女婿");
        put("外孙女", "爸爸", "女婿");
        put("外孙女", "妈妈", "女儿");
    }

    /**
     * Only the from side is split on "/". For example, put("堂哥/堂弟", "儿子", "侄子(堂)") stores the keys
     * 堂哥_儿子 and 堂弟_儿子, both mapping to 侄子(堂). A later call that builds the same key replaces the
     * earlier value, because HashMap.put overwrites.
     */
    private static void put(String from, String to, String result) {
        for (String f : from.split("/")) {
            RELATION_MAP.put(f + "_" + to, result);
        }
    }

    /**
     * Builds the key with the same "_" joiner as put. It returns null when the pair was never
     * registered.
     */
    private static String get(String from, String to) {
        return RELATION_MAP.get(from + "_" + to);
    }

    /**
     * Ordered steps that start from the user. Index 0 is the first relative, and each later entry
     * is a relation of the one before it. Only the ten button terms are ever added.
     */
    private List<String> relationChain = new ArrayList<>();
    private boolean isMale = true;

    private RadioGroup rgGender;
    private RadioButton rbMale, rbFemale;
    private TextView tvChain, tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initViews, and initViews before setupListeners and
        // updateUI. Those later calls dereference the views found by initViews and would fail on
        // null references otherwise.
        setContentView(R.layout.activity_relative_converter);
        setupToolbar();
        setToolbarHomeNavigation(true);
        // 从Intent获取标题，如果没有则使用默认值
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        // Falls back to the string resource when the launching Intent carries no such extra.
        setToolbarTitle(title != null ? title : getString(R.string.relative_converter));
        initViews();
        setupListeners();
        // Shows the empty-chain prompt on first display.
        updateUI();
    }

    private void initViews() {
        rgGender = findViewById(R.id.rg_gender);
        rbMale = findViewById(R.id.rb_male);
        rbFemale = findViewById(R.id.rb_female);
        tvChain = findViewById(R.id.tv_chain);
        tvResult = findViewById(R.id.tv_result);
    }

    private void setupListeners() {
        rgGender.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than rb_male counts as not male, including -1 if the group's
            // check is cleared.
            isMale = (checkedId == R.id.rb_male);
            updateUI();
        });

        // Each of the ten relation buttons appends one fixed step term. The last two buttons
        // remove steps instead.
        findViewById(R.id.btn_father).setOnClickListener(v -> addRelation("爸爸"));
        findViewById(R.id.btn_mother).setOnClickListener(v -> addRelation("妈妈"));
        findViewById(R.id.btn_husband).setOnClickListener(v -> addRelation("老公"));
        findViewById(R.id.btn_wife).setOnClickListener(v -> addRelation("老婆"));
        findViewById(R.id.btn_son).setOnClickListener(v -> addRelation("儿子"));
        findViewById(R.id.btn_daughter).setOnClickListener(v -> addRelation("女儿"));
        findViewById(R.id.btn_elder_brother).setOnClickListener(v -> addRelation("哥哥"));
        findViewById(R.id.btn_younger_brother).setOnClickListener(v -> addRelation("弟弟"));
        findViewById(R.id.btn_elder_sister).setOnClickListener(v -> addRelation("姐姐"));
        findViewById(R.id.btn_younger_sister).setOnClickListener(v -> addRelation("妹妹"));
        findViewById(R.id.btn_delete).setOnClickListener(v -> deleteLastRelation());
        findViewById(R.id.btn_clear).setOnClickListener(v -> clearAll());
    }

    /**
     * Appends at the end, so the newest step is always applied last in calculateRelation.
     */
    private void addRelation(String relation) {
        relationChain.add(relation);
        updateUI();
    }

    private void deleteLastRelation() {
        // Removing from an empty list would throw IndexOutOfBoundsException. On an empty chain the
        // method therefore does nothing, not even a re-render.
        if (!relationChain.isEmpty()) {
            relationChain.remove(relationChain.size() - 1);
            updateUI();
        }
    }

    private void clearAll() {
        relationChain.clear();
        updateUI();
    }

    private void updateUI() {
        // With no steps, the result view is blanked and the calculation is skipped entirely.
        if (relationChain.isEmpty()) {
            tvChain.setText("点击下方按钮添加关系");
            tvResult.setText("");
            return;
        }

        // 显示关系链
        StringBuilder chainBuilder = new StringBuilder();
        chainBuilder.append("我的");
        for (String relation : relationChain) {
            chainBuilder.append(relation).append("的");
        }
        // Every step leaves a trailing one-character 的, so dropping the last character removes
        // exactly that. For [爸爸, 哥哥]: 我的爸爸的哥哥的 becomes 我的爸爸的哥哥.
        String chain = chainBuilder.substring(0, chainBuilder.length() - 1); // 去掉最后的"的"
        tvChain.setText(chain);

        // 计算并显示结果
        String result = calculateRelation();
        tvResult.setText(result);
    }

    /**
     * Returns the surviving candidates joined by "/", or a fixed message as soon as some step
     * leaves no candidate.
     */
    private String calculateRelation() {
        if (relationChain.isEmpty()) {
            return "";
        }

        // A single step is shown as it is, with no lookup, because each button term already names
        // a relative of the user.
        if (relationChain.size() == 1) {
            return relationChain.get(0);
        }

        // 计算多步关系
        List<String> currentTargets = new ArrayList<>();
        // Candidates start as the first step. Each loop iteration replaces them with every term
        // reachable from any candidate by the next step.
        currentTargets.add(relationChain.get(0));

        for (int i = 1; i < relationChain.size(); i++) {
            String nextStep = relationChain.get(i);
            List<String> newTargets = new ArrayList<>();

            for (String current : currentTargets) {
                // 处理可能有多个结果的情况
                String[] currentOptions = current.split("/");
                for (String option : currentOptions) {
                    option = option.trim();
                    // Trace for [哥哥, 弟弟, 儿子]: 哥哥_弟弟 gives 哥哥/弟弟, so the candidates become [哥哥,
                    // 弟弟]. Then 哥哥_儿子 and 弟弟_儿子 both give 侄子, and de-duplication leaves [侄子].
                    String result = get(option, nextStep);
                    if (result != null) {
                        // 结果也可能有多个
                        String[] resultOptions = result.split("/");
                        for (String resultOption : resultOptions) {
                            resultOption = resultOption.trim();
                            // List.contains keeps each term once and preserves first-seen order,
                            // which fixes the order of the final "/"-joined text.
                            if (!newTargets.contains(resultOption)) {
                                newTargets.add(resultOption);
                            }
                        }
                    }
                }
            }

            // If no candidate has an entry for this step, the walk stops here and later steps are
            // never examined, even when earlier steps resolved.
            if (newTargets.isEmpty()) {
                return "貌似他/她跟你不是很熟哦!";
            }
            currentTargets = newTargets;
        }

        // 返回结果
        StringBuilder resultBuilder = new StringBuilder();
        // Joins the candidates with "/" in their collected order, so [哥哥, 弟弟] is displayed as
        // 哥哥/弟弟, the same form the table uses for values.
        for (int i = 0; i < currentTargets.size(); i++) {
            if (i > 0) {
                resultBuilder.append("/");
            }
            resultBuilder.append(currentTargets.get(i));
        }
        return resultBuilder.toString();
    }
}
