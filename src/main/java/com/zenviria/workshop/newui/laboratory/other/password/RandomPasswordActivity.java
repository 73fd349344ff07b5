/*
 * Screen that builds random passwords from the character classes the user picks. Two seek bars
 * keep a length of at least 4 and a count of at least 1 in fields. The generate button reads the
 * check boxes, joins the chosen alphabets into one pool and draws every character independently
 * and uniformly from it with SecureRandom. Each batch replaces the list's contents, and tapping a
 * row copies that password to the clipboard.
 */
package com.zenviria.workshop.newui.laboratory.other.password;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 随机密码生成器
 */
public class RandomPasswordActivity extends BaseActivity {

    private static final String CHAR_NUMBER = "0123456789";
    private static final String CHAR_LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String CHAR_UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String CHAR_SYMBOL = "!@#$%^&*()_+-=[]{}|;:,.<>?";

    /**
     * These defaults stay in effect until the matching seek bar reports a progress change; they
     * are not read from the bars.
     */
    private int passwordLength = 12;
    private int passwordCount = 1;

    // Views
    private CheckBox cbNumber, cbLower, cbUpper, cbSymbol;
    private SeekBar seekLength, seekCount;
    private TextView tvLengthLabel, tvCountLabel;
    private Button btnGenerate;
    private RecyclerView rvPasswords;

    // Adapter
    private PasswordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_password);
        needToolbar("随机密码生成器");

        initViews();
        setupListeners();
    }

    private void initViews() {
        cbNumber = findViewById(R.id.cb_number);
        cbLower = findViewById(R.id.cb_lower);
        cbUpper = findViewById(R.id.cb_upper);
        cbSymbol = findViewById(R.id.cb_symbol);

        seekLength = findViewById(R.id.seek_length);
        seekCount = findViewById(R.id.seek_count);

        tvLengthLabel = findViewById(R.id.tv_length_label);
        tvCountLabel = findViewById(R.id.tv_count_label);

        btnGenerate = findViewById(R.id.btn_generate);

        rvPasswords = findViewById(R.id.rv_passwords);
        rvPasswords.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PasswordAdapter();
        rvPasswords.setAdapter(adapter);
    }

    private void setupListeners() {
        seekLength.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                // 避免长度过短
                if (progress < 4) {
                    // Clamps progress below 4 back to 4. The setProgress call fires this listener
                    // again with 4, which then takes the else branch.
                    seekBar.setProgress(4); // 最小长度为4
                    passwordLength = 4;
                } else {
                    passwordLength = progress;
                }
                tvLengthLabel.setText("密码长度: " + passwordLength);
            }

            @Override public void onStartTrackingTouch(android.widget.SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(android.widget.SeekBar seekBar) {}
        });

        seekCount.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 1) {
                    // Same clamp for the count: 0 becomes 1, so every click produces at least one
                    // password.
                    seekBar.setProgress(1);
                    passwordCount = 1;
                } else {
                    passwordCount = progress;
                }
                tvCountLabel.setText("生成数量: " + passwordCount);
            }

            @Override public void onStartTrackingTouch(android.widget.SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(android.widget.SeekBar seekBar) {}
        });

        btnGenerate.setOnClickListener(v -> generatePasswords());
    }

    private void generatePasswords() {
        boolean includeLower = cbLower.isChecked();
        boolean includeUpper = cbUpper.isChecked();
        boolean includeNumber = cbNumber.isChecked();
        boolean includeSymbol = cbSymbol.isChecked();

        // With no class checked the pool would be empty and nextInt(0) would throw, so the method
        // stops here with a toast.
        if (!includeLower && !includeUpper && !includeNumber && !includeSymbol) {
            Toast.makeText(this, "请至少选择一种字符类型", Toast.LENGTH_SHORT).show();
            return;
        }

        // The pool is a plain concatenation, so each character is equally likely: lower case plus
        // digits gives 36 characters, each drawn with probability 1/36 per position. Because
        // positions are independent, a checked class may be absent from a given password.
        StringBuilder charBase = new StringBuilder();
        if (includeLower) charBase.append(CHAR_LOWER);
        if (includeUpper) charBase.append(CHAR_UPPER);
        if (includeNumber) charBase.append(CHAR_NUMBER);
        if (includeSymbol) charBase.append(CHAR_SYMBOL);

        String chars = charBase.toString();
        // One generator serves the whole batch of this click.
        SecureRandom random = new SecureRandom();

        List<String> result = new ArrayList<>();
        for (int i = 0; i < passwordCount; i++) {
            StringBuilder sb = new StringBuilder(passwordLength);
            for (int j = 0; j < passwordLength; j++) {
                // nextInt(n) returns 0 to n-1, which is always a valid index into the pool.
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            result.add(sb.toString());
        }

        // Replaces the list instead of appending, so only the latest batch is shown.
        adapter.setData(result);
    }

    /**
     * Shows one password per row using the platform's single-text row layout.
     */
    private class PasswordAdapter extends RecyclerView.Adapter<PasswordAdapter.ViewHolder> {
        private List<String> data = new ArrayList<>();

        public void setData(List<String> data) {
            // Keeps the given list by reference, and notifyDataSetChanged rebinds every row.
            this.data = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String pwd = data.get(position);
            holder.text1.setText(pwd);
            // The size is in sp (the default unit), while the padding is in raw pixels.
            holder.text1.setTextSize(18);
            holder.text1.setPadding(32, 32, 32, 32);
            // The listener is set again on each bind and captures this position's text, so a
            // recycled row copies the password it currently shows.
            holder.itemView.setOnClickListener(v -> {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("password", pwd));
                Toast.makeText(RandomPasswordActivity.this, "已复制: " + pwd, Toast.LENGTH_SHORT).show();
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Caches the platform layout's text1 view so binding needs no lookup.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView text1;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                text1 = itemView.findViewById(android.R.id.text1);
            }
        }
    }
}
