/*
 * Base screen for the random-text tools. A subclass names the text type and may swap the layout
 * and button id. The button and the first onCreate both call loadText, which asks /api/fun/random
 * and puts either the text field or the error message into tvContent.
 */
package com.zenviria.workshop.newui.laboratory.other.api;

import android.os.Bundle;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

import org.json.JSONObject;

/**
 * 早报、毒鸡汤、舔狗日记、土味情话、随机短文共用：显示服务器随机挑的一段文字，点按钮再换一段。
 */
public abstract class RandomTextActivity extends BaseActivity {

    /** 服务器上的文字种类（/api/fun/random?type=） */
    protected abstract String textType();

    /**
     * Any layout returned here must still contain tvContent.
     */
    protected int layoutId() {
        return R.layout.activity_random_text;
    }

    protected int nextButtonId() {
        return R.id.btnNext;
    }

    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));
        mTvContent = findViewById(R.id.tvContent);
        findViewById(nextButtonId()).setOnClickListener(v -> loadText());
        loadText();
    }

    private void loadText() {
        // Shows the loading text first, and the reply replaces it.
        mTvContent.setText(R.string.fun_loading);
        FunApiClient.get("/api/fun/random", new FunApiClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                mTvContent.setText(((JSONObject) data).optString("text"));
            }

            @Override
            public void onError(String message) {
                mTvContent.setText(message);
            }
        }, "type", textType());
    }
}
