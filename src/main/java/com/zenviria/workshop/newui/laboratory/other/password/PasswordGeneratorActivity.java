/*
 * Builds random passwords from the checked character types and rates them. Each password and its
 * remark are stored, and the stored history is shown. generate picks the characters with a
 * SecureRandom, scores the result, updates the strength view and label, inserts the password into
 * PasswordHistoryRepository, then redraws the list with showHistory. The length seek bar keeps
 * mLength at MIN_LENGTH or more. Copy works on the shown password or on any history row.
 */
package com.zenviria.workshop.newui.laboratory.other.password;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 密码生成器：按长度和所选字符类型生成密码（每种所选类型至少出现一次），显示强度，
 * 生成的密码连同备注存入历史。
 */
public class PasswordGeneratorActivity extends BaseTooBarUIActivity {

    /**
     * Character pools, one per checkbox; score also uses them to tell which types a password
     * contains.
     */
    static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    static final String DIGITS = "0123456789";
    static final String SYMBOLS = "!@#$%^&*()-_=+[]{};:,.<>?";
    /**
     * Equal to the number of pools, so one guaranteed character per checked type always fits in
     * the length.
     */
    private static final int MIN_LENGTH = 4;
    private static final int DEFAULT_LENGTH = 16;

    /**
     * Used both to pick characters and to shuffle them.
     */
    private final SecureRandom mRandom = new SecureRandom();
    private PasswordHistoryRepository mRepository;
    private TextView mTvPassword;
    private TextView mTvStrength;
    private TextView mTvLength;
    private StrengthView mStrengthView;
    private CheckBox mCbUpper, mCbLower, mCbNumber, mCbSymbol;
    private EditText mEtRemark;
    private LinearLayout mLlHistory;
    private View mTvHistoryEmpty;
    /**
     * Starts at the same value the seek bar is set to in onCreate.
     */
    private int mLength = DEFAULT_LENGTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_generator);
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        needToolbar(title != null ? title : getString(R.string.lab_password_title));

        mRepository = new PasswordHistoryRepository(this);
        mTvPassword = findViewById(R.id.tv_password);
        mTvStrength = findViewById(R.id.tv_strength);
        mTvLength = findViewById(R.id.tv_length_label);
        mStrengthView = findViewById(R.id.strength_view);
        mCbUpper = findViewById(R.id.cb_upper);
        mCbLower = findViewById(R.id.cb_lower);
        mCbNumber = findViewById(R.id.cb_number);
        mCbSymbol = findViewById(R.id.cb_symbol);
        mEtRemark = findViewById(R.id.et_remark);
        mLlHistory = findViewById(R.id.ll_history);
        mTvHistoryEmpty = findViewById(R.id.tv_history_empty);

        SeekBar seekLength = findViewById(R.id.seek_length);
        seekLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A value below 4 is pushed back to 4. That call fires this listener again with 4,
                // so the return just skips the low value.
                if (progress < MIN_LENGTH) {
                    seekBar.setProgress(MIN_LENGTH);
                    return;
                }
                mLength = progress;
                mTvLength.setText(getString(R.string.pwd_gen_length, mLength));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The label is also set directly because the listener does not fire if the bar is already
        // at 16.
        seekLength.setProgress(DEFAULT_LENGTH);
        mTvLength.setText(getString(R.string.pwd_gen_length, mLength));

        findViewById(R.id.btn_generate).setOnClickListener(v -> generate());
        findViewById(R.id.btn_copy).setOnClickListener(v -> copy(mTvPassword.getText().toString()));
        // Clears the stored history, then rebuilds the list so it shows the empty state.
        findViewById(R.id.btn_clear_history).setOnClickListener(v -> {
            mRepository.clearAll();
            showHistory();
        });
        showHistory();
    }

    private void generate() {
        List<String> sets = new ArrayList<>();
        if (mCbUpper.isChecked()) sets.add(UPPER);
        if (mCbLower.isChecked()) sets.add(LOWER);
        if (mCbNumber.isChecked()) sets.add(DIGITS);
        if (mCbSymbol.isChecked()) sets.add(SYMBOLS);
        // With no type checked nothing is generated, stored or shown.
        if (sets.isEmpty()) {
            Toast.makeText(this, R.string.pwd_gen_choose_type, Toast.LENGTH_SHORT).show();
            return;
        }
        // 每种所选类型先各取一个，其余从全部所选字符中随机取，最后打乱顺序
        List<Character> chars = new ArrayList<>();
        StringBuilder pool = new StringBuilder();
        for (String set : sets) {
            // Takes one character from each checked type first, so every checked type is sure to
            // appear.
            chars.add(set.charAt(mRandom.nextInt(set.length())));
            // The pool is the plain concatenation, so each character is equally likely. A bigger
            // set, such as 26 letters against 10 digits, gets more of the remaining picks.
            pool.append(set);
        }
        // Fills up to mLength. With 4 types and length 16, that adds 12 characters from the pool.
        while (chars.size() < mLength) {
            chars.add(pool.charAt(mRandom.nextInt(pool.length())));
        }
        // Shuffling stops the guaranteed characters from always sitting at the front in type
        // order.
        Collections.shuffle(chars, mRandom);
        StringBuilder password = new StringBuilder();
        for (char c : chars) {
            password.append(c);
        }

        String result = password.toString();
        mTvPassword.setText(result);
        int score = score(result);
        mStrengthView.setScore(score);
        mTvStrength.setText(getString(R.string.pwd_gen_strength, getString(strengthName(score)), score));
        // Every generated password is stored, with the trimmed remark, even one the user never
        // copies.
        mRepository.insert(result, mEtRemark.getText().toString().trim());
        showHistory();
    }

    /** 长度每位 3 分（最多 60），每出现一种字符类型 10 分（最多 40）。 */
    static int score(String password) {
        // Length counts 3 points per character up to 60, so 20 or more characters all give 60.
        int score = Math.min(password.length() * 3, 60);
        // Each type present adds 10 once. For example, 16 characters with all four types gives 48
        // + 40 = 88, which is very strong.
        for (String set : new String[]{UPPER, LOWER, DIGITS, SYMBOLS}) {
            for (int i = 0; i < password.length(); i++) {
                // The break stops after the first match, so a type adds 10 no matter how many of
                // its characters appear.
                if (set.indexOf(password.charAt(i)) >= 0) {
                    score += 10;
                    break;
                }
            }
        }
        return score;
    }

    /** 与 StrengthView 的分段一致：80 以上非常强，60 强，40 中，其余弱。 */
    private static int strengthName(int score) {
        // For example, 8 characters of lowercase and digits gives 24 + 20 = 44, which is medium.
        if (score >= 80) return R.string.pwd_gen_very_strong;
        if (score >= 60) return R.string.pwd_gen_strong;
        if (score >= 40) return R.string.pwd_gen_medium;
        return R.string.pwd_gen_weak;
    }

    private void copy(String password) {
        // An empty shown password, for example before anything is generated, gives a toast instead
        // of copying.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.pwd_gen_nothing, Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip is labelled "password"; the text is the plain password.
        clipboard.setPrimaryClip(ClipData.newPlainText("password", password));
        Toast.makeText(this, R.string.pwd_gen_copied, Toast.LENGTH_SHORT).show();
    }

    private void showHistory() {
        // Rebuilds the list from storage on every call, so it always matches the repository.
        mLlHistory.removeAllViews();
        List<PasswordHistoryBean> history = mRepository.loadAll();
        mTvHistoryEmpty.setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
        // Shows month-day and time in the default locale; the stored creation time is read as
        // epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        for (PasswordHistoryBean bean : history) {
            TextView row = new TextView(this);
            // The remark and its " · " separator appear only when a remark was given.
            String remark = TextUtils.isEmpty(bean.getRemark()) ? "" : bean.getRemark() + " · ";
            row.setText(bean.getPassword() + "\n" + remark + format.format(new Date(bean.getCreatedAt())));
            // The padding is in raw pixels, not dp.
            row.setPadding(0, 16, 0, 16);
            // Tapping a row copies that row's password through the same check as the copy button.
            row.setOnClickListener(v -> copy(bean.getPassword()));
            mLlHistory.addView(row);
        }
    }
}
