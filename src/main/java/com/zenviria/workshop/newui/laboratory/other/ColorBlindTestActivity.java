/*
 * Runs a multiple-choice colour-vision quiz: it builds a fixed pool of plate items, shuffles a
 * copy, keeps the first eight, and shows one item at a time through the plate view and four radio
 * buttons. The fields currentIndex and correctCount are the shared quiz state. onNextClick scores
 * the checked option against the item's answer index and advances the index. showCurrentQuestion
 * switches to the result layout once the index passes the last item. showResult turns the share of
 * correct answers into one of three messages, and restartTest resets the state and draws a new
 * selection.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseToolBarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 色盲检测测试界面
 */
public class ColorBlindTestActivity extends BaseToolBarActivity {

    /**
     * The pool holds 33 items, so each run always shows exactly this many questions.
     */
    private static final int TEST_COUNT = 8; // 每次测试的题目数量

    private IshiharaPlateView ivTestImage;
    private TextView tvQuestion;
    private TextView tvProgress;
    private TextView tvResult;
    private RadioGroup rgOptions;
    private RadioButton rbOption1;
    private RadioButton rbOption2;
    private RadioButton rbOption3;
    private RadioButton rbOption4;
    private Button btnNext;
    private Button btnRestart;
    private View layoutTest;
    private View layoutResult;

    /**
     * Built once in onCreate and never changed; each selection works on a shuffled copy, so the
     * pool keeps its order.
     */
    private List<TestItem> allTestItems; // 所有测试项池
    private List<TestItem> selectedTestItems; // 本次测试选中的题目
    /**
     * Position in selectedTestItems of the question on screen; once it equals the list size, the
     * quiz is over.
     */
    private int currentIndex = 0;
    private int correctCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_blind_test);

        setupToolbar();
        setToolbarHomeNavigation(true);
        String unitDataBeanTitle = getIntent().getStringExtra("unitDataBeanTitle");
        setToolbarTitle(unitDataBeanTitle);
        initViews();
        initAllTestData();
        selectRandomTests();
        showCurrentQuestion();
    }

    private void initViews() {
        // The layout must supply every one of these ids; the later calls on these fields assume
        // none of them is missing.
        ivTestImage = findViewById(R.id.iv_test_image);
        tvQuestion = findViewById(R.id.tv_question);
        tvProgress = findViewById(R.id.tv_progress);
        tvResult = findViewById(R.id.tv_result);
        rgOptions = findViewById(R.id.rg_options);
        rbOption1 = findViewById(R.id.rb_option1);
        rbOption2 = findViewById(R.id.rb_option2);
        rbOption3 = findViewById(R.id.rb_option3);
        rbOption4 = findViewById(R.id.rb_option4);
        btnNext = findViewById(R.id.btn_next);
        btnRestart = findViewById(R.id.btn_restart);
        layoutResult = findViewById(R.id.layout_result);
        layoutTest = findViewById(R.id.layout_test);

        btnNext.setOnClickListener(v -> onNextClick());
        btnRestart.setOnClickListener(v -> restartTest());
    }

    private void initAllTestData() {
        // Each entry gives the number to draw, a type passed on to the plate view (0 for the first
        // 23 entries, 1 for the last 10), four option labels, and the index of the correct label.
        // Only index 0 or 1 is ever correct, so the third and fourth options always score as
        // wrong. Some entries repeat exactly, such as the two "5" items with type 0, so one run
        // can show the same plate twice.
        allTestItems = new ArrayList<>();
        
        // 常见颜色视觉缺陷测试题库
        allTestItems.add(new TestItem("12", 0, new String[]{"12", "17", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("8", 0, new String[]{"3", "8", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("6", 0, new String[]{"6", "9", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("29", 0, new String[]{"70", "29", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("57", 0, new String[]{"35", "57", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("5", 0, new String[]{"2", "5", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("3", 0, new String[]{"3", "8", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("15", 0, new String[]{"15", "17", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("74", 0, new String[]{"21", "74", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("45", 0, new String[]{"45", "54", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("2", 0, new String[]{"2", "7", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("97", 0, new String[]{"67", "97", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("16", 0, new String[]{"16", "91", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("42", 0, new String[]{"24", "42", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("7", 0, new String[]{"1", "7", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("66", 0, new String[]{"66", "6", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("96", 0, new String[]{"6", "96", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("81", 0, new String[]{"31", "81", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("5", 0, new String[]{"2", "5", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("6", 0, new String[]{"5", "6", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("8", 0, new String[]{"8", "3", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("26", 0, new String[]{"6", "26", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("42", 0, new String[]{"2", "42", "看不清", "其他"}, 1));
        
        allTestItems.add(new TestItem("26", 1, new String[]{"26", "62", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("35", 1, new String[]{"53", "35", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("9", 1, new String[]{"6", "9", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("4", 1, new String[]{"4", "1", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("73", 1, new String[]{"73", "37", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("6", 1, new String[]{"6", "5", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("5", 1, new String[]{"6", "5", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("8", 1, new String[]{"8", "3", "看不清", "其他"}, 0));
        allTestItems.add(new TestItem("7", 1, new String[]{"1", "7", "看不清", "其他"}, 1));
        allTestItems.add(new TestItem("62", 1, new String[]{"62", "26", "看不清", "其他"}, 0));
    }

    private void selectRandomTests() {
        // 随机打乱所有测试项
        selectedTestItems = new ArrayList<>(allTestItems);
        // A new unseeded Random gives a different order on each call, including on restart.
        Collections.shuffle(selectedTestItems, new Random());
        
        // 取前 TEST_COUNT 个
        if (selectedTestItems.size() > TEST_COUNT) {
            // subList returns a view of the shuffled copy. With 33 items this keeps positions 0 to
            // 7 and drops the other 25.
            selectedTestItems = selectedTestItems.subList(0, TEST_COUNT);
        }
    }

    private void showCurrentQuestion() {
        if (currentIndex >= selectedTestItems.size()) {
            showResult();
            return;
        }

        TestItem item = selectedTestItems.get(currentIndex);
        tvQuestion.setText("请观察图中显示的数字");
        // The count shown starts at 1, so index 0 of 8 reads as question 1 of 8.
        tvProgress.setText(String.format("第 %d / %d 题", currentIndex + 1, selectedTestItems.size()));
        
        // 设置选项
        rbOption1.setText(item.options[0]);
        rbOption2.setText(item.options[1]);
        rbOption3.setText(item.options[2]);
        rbOption4.setText(item.options[3]);
        // Clears the previous answer so that Next refuses to go on until the user picks an option
        // for the new plate.
        rgOptions.clearCheck();

        // 生成并显示图片
        ivTestImage.setNumber(item.numberToShow, item.testType);
    }

    /**
     * A question counts only after an option is checked. Every Next click scores exactly one item
     * and moves on, so an answer can't be changed later.
     */
    private void onNextClick() {
        int selectedId = rgOptions.getCheckedRadioButtonId();
        if (selectedId == -1) {
            Toast.makeText(this, "请选择一个答案", Toast.LENGTH_SHORT).show();
            return;
        }

        // 判断答案
        int selectedIndex = -1;
        // Maps the radio button id to its position in item.options. An id outside these four
        // leaves -1, which never matches an answer and so counts as wrong.
        if (selectedId == R.id.rb_option1) {
            selectedIndex = 0;
        } else if (selectedId == R.id.rb_option2) {
            selectedIndex = 1;
        } else if (selectedId == R.id.rb_option3) {
            selectedIndex = 2;
        } else if (selectedId == R.id.rb_option4) {
            selectedIndex = 3;
        }

        TestItem item = selectedTestItems.get(currentIndex);
        if (selectedIndex == item.correctAnswer) {
            correctCount++;
        }

        currentIndex++;
        // Calling showCurrentQuestion again either shows the next item or, after the last one,
        // switches to the results.
        showCurrentQuestion();
    }

    private void showResult() {
        layoutTest.setVisibility(View.GONE);
        layoutResult.setVisibility(View.VISIBLE);

        int total = selectedTestItems.size();
        // The cast to float comes before the division, so integer division doesn't truncate the
        // result. For example, 7 correct out of 8 gives 87.5.
        float accuracy = (float) correctCount / total * 100;

        String resultText;
        // The bands use the unrounded value. With 87.5 the text shows "88%" because %.0f rounds,
        // yet the 90 test fails, so the second message is chosen. 5 of 8 (62.5) also lands there,
        // and 4 of 8 (50) falls to the last band.
        if (accuracy >= 90) {
            resultText = String.format("测试完成！\n\n正确率：%.0f%%（%d/%d）\n\n结果：您的色觉正常，没有发现色盲或色弱的迹象。", accuracy, correctCount, total);
        } else if (accuracy >= 60) {
            resultText = String.format("测试完成！\n\n正确率：%.0f%%（%d/%d）\n\n结果：您可能存在轻度色弱，建议到专业医疗机构进行进一步检查。", accuracy, correctCount, total);
        } else {
            resultText = String.format("测试完成！\n\n正确率：%.0f%%（%d/%d）\n\n结果：您可能存在色盲或色弱倾向，强烈建议到专业医疗机构进行详细检查。", accuracy, correctCount, total);
        }

        tvResult.setText(resultText);
    }

    private void restartTest() {
        // Both counters must be reset before showCurrentQuestion. Otherwise the old index, which
        // equals the list size, would send it straight back to showResult.
        currentIndex = 0;
        correctCount = 0;
        selectRandomTests();
        // The layouts are swapped back here because showResult hid the quiz layout.
        layoutTest.setVisibility(View.VISIBLE);
        layoutResult.setVisibility(View.GONE);
        showCurrentQuestion();
    }

    /**
     * 测试项数据类
     */
    private static class TestItem {
        String numberToShow;
        int testType;
        String[] options;
        int correctAnswer;

        /**
         * The options array is stored as given, and correctAnswer is an index into it from 0 to 3.
         */
        TestItem(String numberToShow, int testType, String[] options, int correctAnswer) {
            this.numberToShow = numberToShow;
            this.testType = testType;
            this.options = options;
            this.correctAnswer = correctAnswer;
        }
    }
}
