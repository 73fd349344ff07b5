/*
 * Looks up abbreviations in two directions through one request path. Each button reads its own
 * input box and calls query with the matching parameter name. The server's list of entries is
 * printed in tvResult, one "abbr：meaning" line per item.
 */
package com.zenviria.workshop.newui.laboratory.other.api.abbr;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.base.utils.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.laboratory.other.api.FunApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/** 缩写小词典：按缩写查意思（如 yyds），或按意思里的关键字查缩写。 */
public class SmallDictionaryOfAbbreviationsActivity extends BaseActivity {

    private TextView mTvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_dictionary_of_abbreviations);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));

        mTvResult = findViewById(R.id.tvResult);
        EditText etAbbr = findViewById(R.id.appCompatEditText);
        EditText etKey = findViewById(R.id.appCompatEditTextByKey);
        // The parameter name picks the direction: abbr looks up an abbreviation, and key searches
        // by a word in the meaning.
        findViewById(R.id.btnQuery).setOnClickListener(v -> query("abbr", etAbbr));
        findViewById(R.id.btnQueryByKey).setOnClickListener(v -> query("key", etKey));
    }

    private void query(String param, EditText editText) {
        // The input is trimmed before the check, so a box holding only spaces counts as empty and
        // sends nothing.
        String value = editText.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.meiyoushururenheneirong);
            return;
        }
        mTvResult.setText(R.string.fun_loading);
        FunApiClient.get("/api/fun/abbr", new FunApiClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // data is taken to be an array; an empty one leaves the result text empty.
                JSONArray array = (JSONArray) data;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    sb.append(item.optString("abbr")).append("：").append(item.optString("meaning")).append('\n');
                }
                // trim removes the newline after the last entry.
                mTvResult.setText(sb.toString().trim());
            }

            @Override
            public void onError(String message) {
                mTvResult.setText(message);
            }
        }, param, value);
    }
}
