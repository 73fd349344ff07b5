/*
 * Edits a typed text in place and shows its statistics. A text watcher recalculates the character
 * and line counts after every change. Each button builds a new string from the current text and
 * puts it back with replaceText. Because that change also goes through the watcher, the statistics
 * stay current without extra calls.
 */
package com.zenviria.workshop.newui.laboratory.textworkshop;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.util.Locale;

/** Text tools on a typed text: counts characters and lines, changes case, removes blank lines. */
public class TextWorkshopActivity extends BaseTooBarUIActivity {
    private EditText etText;
    private TextView tvStats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_workshop);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));
        etText = findViewById(R.id.et_text_workshop);
        tvStats = findViewById(R.id.tv_text_workshop_stats);
        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showStats();
            }
        });
        // Locale.ROOT keeps the case change the same whatever the device language is.
        findViewById(R.id.btn_text_upper).setOnClickListener(v -> replaceText(text().toUpperCase(Locale.ROOT)));
        findViewById(R.id.btn_text_lower).setOnClickListener(v -> replaceText(text().toLowerCase(Locale.ROOT)));
        findViewById(R.id.btn_text_remove_blank).setOnClickListener(v -> replaceText(removeBlankLines(text())));
        showStats();
    }

    private String text() {
        return etText.getText().toString();
    }

    private void replaceText(String text) {
        // setText fires the watcher, which refreshes the statistics.
        etText.setText(text);
        // Puts the cursor at the end of the new text.
        etText.setSelection(text.length());
    }

    private void showStats() {
        String text = text();
        // Counts code points, so "a😀" is 2 characters although its Java length is 3.
        tvStats.setText(getString(R.string.text_workshop_stats, text.codePointCount(0, text.length()), countLines(text)));
    }

    /** Empty text has no lines; otherwise every line break starts one more. */
    static int countLines(String text) {
        // The limit -1 keeps trailing empty parts, so "a\n" counts 2 lines and "\n" also counts 2.
        return text.isEmpty() ? 0 : text.split("\n", -1).length;
    }

    /** Drops the lines that are empty or hold only spaces and tabs. */
    static String removeBlankLines(String text) {
        StringBuilder kept = new StringBuilder();
        // trim removes every character up to a space, including tabs and "\r", so such lines count
        // as blank. Kept lines are not trimmed: "a\n \n\nb\t" becomes "a\nb\t".
        for (String line : text.split("\n", -1)) {
            if (!line.trim().isEmpty()) {
                // Breaks go only between kept lines, so the result never starts or ends with one.
                if (kept.length() > 0) {
                    kept.append('\n');
                }
                kept.append(line);
            }
        }
        return kept.toString();
    }
}
