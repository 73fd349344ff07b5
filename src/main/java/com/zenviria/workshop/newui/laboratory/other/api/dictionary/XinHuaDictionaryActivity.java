/*
 * Looks up one Chinese character and shows its pinyin, radical, stroke count and explanation. The
 * input is trimmed, and empty input only shows a toast. Otherwise the result view shows a loading
 * text, and FunApiClient.get is called on "/api/fun/dictionary" with the query pair "word" and the
 * text. The callback writes either the formatted fields or the error message into that same view.
 */
package com.zenviria.workshop.newui.laboratory.other.api.dictionary;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.base.utils.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.laboratory.other.api.FunApiClient;

import org.json.JSONObject;

/** 新华字典：查一个汉字的拼音、部首、笔画和释义。 */
public class XinHuaDictionaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xin_hua_dictionary);
        // The toolbar title comes from the "unitDataBeanTitle" extra of the launching intent.
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));

        EditText etWord = findViewById(R.id.etWord);
        TextView tvResult = findViewById(R.id.tvResult);
        findViewById(R.id.btnQuery).setOnClickListener(v -> {
            String word = etWord.getText().toString().trim();
            if (TextUtils.isEmpty(word)) {
                ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.meiyoushururenheneirong);
                return;
            }
            // The loading text stays until one of the two callbacks replaces it.
            tvResult.setText(R.string.fun_loading);
            FunApiClient.get("/api/fun/dictionary", new FunApiClient.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The cast assumes the client hands over a JSONObject for this path. optString
                    // yields an empty string and optInt yields 0 when a field is missing, so a
                    // partial reply still formats.
                    JSONObject json = (JSONObject) data;
                    tvResult.setText(getString(R.string.xin_hua_dictionary_result, json.optString("word"),
                            json.optString("pinyin"), json.optString("radical"), json.optInt("strokes"),
                            json.optString("explanation")));
                }

                @Override
                public void onError(String message) {
                    // On failure the message replaces the loading text, so no earlier result is
                    // left showing.
                    tvResult.setText(message);
                }
            }, "word", word);
        });
    }
}
