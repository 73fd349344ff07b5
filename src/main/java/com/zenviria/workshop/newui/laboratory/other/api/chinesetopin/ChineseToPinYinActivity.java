/*
 * Converts Chinese text to pinyin through the server and lets the user copy the result. The
 * convert button sends the trimmed text, and a success stores the text and its pinyin in two
 * fields that both copy buttons read. An error clears them, so copying is refused until a new
 * conversion succeeds.
 */
package com.zenviria.workshop.newui.laboratory.other.api.chinesetopin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.base.utils.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.laboratory.other.api.FunApiClient;

import org.json.JSONObject;

/** 汉字转拼音：服务器给出带声调的拼音，可复制全部（原文加拼音）或只复制拼音。 */
public class ChineseToPinYinActivity extends BaseActivity {

    /**
     * The last converted text and its pinyin, kept as a pair; both empty means nothing can be
     * copied.
     */
    private String mText = "";
    private String mPinyin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_to_pinyin);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));

        EditText etText = findViewById(R.id.etText);
        TextView tvResult = findViewById(R.id.tvResult);
        findViewById(R.id.btnToPinyin).setOnClickListener(v -> {
            String text = etText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.meiyoushururenheneirong);
                return;
            }
            tvResult.setText(R.string.fun_loading);
            FunApiClient.get("/api/fun/pinyin", new FunApiClient.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    // text was captured at click time, so editing the box afterwards does not
                    // change what gets copied.
                    mText = text;
                    mPinyin = ((JSONObject) data).optString("pinyin");
                    tvResult.setText(mText + "\n" + mPinyin);
                }

                @Override
                public void onError(String message) {
                    mText = "";
                    mPinyin = "";
                    tvResult.setText(message);
                }
            }, "text", text);
        });
        // Copy all puts the original line above the pinyin line, matching what tvResult shows.
        findViewById(R.id.btnCopyAll).setOnClickListener(v -> copy(mText + "\n" + mPinyin));
        findViewById(R.id.btnCopyPinyin).setOnClickListener(v -> copy(mPinyin));
    }

    private void copy(String content) {
        // The guard checks mPinyin for both buttons because the pinyin is part of either copy.
        if (TextUtils.isEmpty(mPinyin)) {
            ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.chinese_to_pinyin_tip);
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("pinyin", content));
        ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.fuzhichenggong);
    }
}
