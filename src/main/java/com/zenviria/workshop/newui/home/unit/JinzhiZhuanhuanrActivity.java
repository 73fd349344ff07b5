/*
 * Reads the typed text as an integer in the base chosen in the radio group and shows it in bases
 * 2, 8, 10 and 16. A text change and a radio change both call convert, which always starts again
 * from the current text and checked button, so the order of edits does not matter.
 */
package com.zenviria.workshop.newui.home.unit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.home.unit.models.UnitConstants;

import java.math.BigInteger;
import java.util.Locale;

/**
 * Number base converter: the typed number, read in the chosen base, shown in bases 2, 8, 10 and 16.
 */
public class JinzhiZhuanhuanrActivity extends BaseActivity {

    private RadioGroup rgBase;
    private EditText etInput;
    private TextView tvBin;
    private TextView tvOct;
    private TextView tvDec;
    private TextView tvHex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_jinzhi);
        setupToolbar();
        setToolbarHomeNavigation(true);
        setToolbarTitle(getIntent().getStringExtra(UnitConstants.unitDataBeanTitle));
        rgBase = findViewById(R.id.rg_base);
        etInput = findViewById(R.id.et_base_input);
        tvBin = findViewById(R.id.tv_base_2);
        tvOct = findViewById(R.id.tv_base_8);
        tvDec = findViewById(R.id.tv_base_10);
        tvHex = findViewById(R.id.tv_base_16);
        rgBase.setOnCheckedChangeListener((group, checkedId) -> convert());
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                convert();
            }
        });
    }

    private void convert() {
        String text = etInput.getText().toString().trim();
        int checked = rgBase.getCheckedRadioButtonId();
        // With no button checked, getCheckedRadioButtonId is -1 and base 10 is used.
        int base = checked == R.id.rb_base_2 ? 2 : checked == R.id.rb_base_8 ? 8 : checked == R.id.rb_base_16 ? 16 : 10;
        BigInteger number = null;
        // Clears any earlier error first, so it goes away once the text becomes valid or empty.
        etInput.setError(null);
        if (!text.isEmpty()) {
            try {
                // BigInteger takes an optional sign and hex digits in either case, with no size
                // limit; '12' in base 2 throws and shows the error instead.
                number = new BigInteger(text, base);
            } catch (NumberFormatException e) {
                int name = base == 2 ? R.string.unit_base_2 : base == 8 ? R.string.unit_base_8 : base == 16 ? R.string.unit_base_16 : R.string.unit_base_10;
                etInput.setError(getString(R.string.unit_base_error, getString(name)));
            }
        }
        // A null number, from empty or rejected text, blanks all four views; 'ff' in base 16 gives
        // 11111111, 377, 255 and FF.
        tvBin.setText(number == null ? "" : number.toString(2));
        tvOct.setText(number == null ? "" : number.toString(8));
        tvDec.setText(number == null ? "" : number.toString(10));
        // Locale.ROOT keeps the upper-casing the same whatever the device language.
        tvHex.setText(number == null ? "" : number.toString(16).toUpperCase(Locale.ROOT));
    }
}
