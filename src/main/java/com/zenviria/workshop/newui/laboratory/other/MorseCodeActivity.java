package com.zenviria.workshop.newui.laboratory.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.base.utils.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.utils.DialogUtils;

/** 摩斯密码：文字转摩斯码，摩斯码转文字。 */
public class MorseCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morse_code);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));

        EditText etInput = findViewById(R.id.etInput);
        TextView tvResult = findViewById(R.id.tvResult);
        findViewById(R.id.btnToMorse).setOnClickListener(v -> {
            String text = etInput.getText().toString();
            if (TextUtils.isEmpty(text.trim())) {
                ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.meiyoushururenheneirong);
            } else if (!DialogUtils.isValidMorseInput(text)) {
                ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.bushizhengquedemoshima);
            } else {
                tvResult.setText(MorseCode.encode(text));
            }
        });
        findViewById(R.id.btnToText).setOnClickListener(v -> {
            String code = etInput.getText().toString();
            if (TextUtils.isEmpty(code.trim())) {
                ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.meiyoushururenheneirong);
            } else if (!DialogUtils.isValidMorseCode(code)) {
                ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.bushizhengquedemoshima);
            } else {
                tvResult.setText(MorseCode.decode(code));
            }
        });
    }
}
