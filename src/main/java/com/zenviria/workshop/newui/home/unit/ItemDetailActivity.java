/*
 * Shows every unit of one quantity as a row and rewrites all rows whenever the typed number or the
 * chosen source unit changes. onCreate looks up the Conversion by the id extra and builds one
 * spinner label and one result row per unit in a single pass over the same list, then connects
 * both the spinner and the text field to refresh. refresh reads the field, picks the source Unit
 * by spinner position and fills each row through ConversionTable.convert and formatNumber.
 */
package com.zenviria.workshop.newui.home.unit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.home.unit.models.Conversion;
import com.zenviria.workshop.newui.home.unit.models.ConversionTable;
import com.zenviria.workshop.newui.home.unit.models.Unit;
import com.zenviria.workshop.newui.home.unit.models.UnitConstants;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts a typed value from the chosen unit into every unit of the quantity whose id comes in
 * the extra unitDataBean.
 */
public class ItemDetailActivity extends BaseActivity {

    private Conversion conversion;
    private EditText etValue;
    private Spinner spFrom;
    /**
     * Value views in the order of conversion.getUnits(); refresh uses one index i for both lists,
     * so they must keep the same length and order.
     */
    private final List<TextView> valueViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_item_detail);
        setupToolbar();
        setToolbarHomeNavigation(true);
        // Without the extra the id is Integer.MIN_VALUE, and the activity closes below unless
        // ConversionTable knows that id.
        int id = getIntent().getIntExtra(UnitConstants.unitDataBean, Integer.MIN_VALUE);
        conversion = ConversionTable.get(id);
        if (conversion == null) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra(UnitConstants.unitDataBeanTitle);
        setToolbarTitle(title != null ? title : getString(conversion.getLabelResource()));
        findViewById(R.id.tv_unit_rate_note).setVisibility(id == Conversion.CURRENCY ? View.VISIBLE : View.GONE);

        etValue = findViewById(R.id.et_unit_value);
        spFrom = findViewById(R.id.sp_unit_from);
        LinearLayout results = findViewById(R.id.ll_unit_results);
        List<String> labels = new ArrayList<>();
        for (Unit unit : conversion.getUnits()) {
            String label = getString(unit.getLabelResource());
            labels.add(label);
            // Inflating with the parent but attachToRoot false takes layout params from results;
            // addView then attaches the row.
            View row = LayoutInflater.from(this).inflate(R.layout.item_unit_result, results, false);
            ((TextView) row.findViewById(R.id.tv_unit_name)).setText(label);
            valueViews.add(row.findViewById(R.id.tv_unit_value));
            results.addView(row);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFrom.setAdapter(adapter);
        spFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refresh();
            }
        });
        // Fills the rows once at start; the spinner's first selection may call refresh again,
        // which only writes the same text again.
        refresh();
    }

    private void refresh() {
        double value;
        try {
            // Empty text, a lone '-' or '.', and any other text parseDouble rejects blank every
            // row; text such as '1e3' or 'NaN' does parse.
            value = Double.parseDouble(etValue.getText().toString().trim());
        } catch (NumberFormatException e) {
            for (TextView view : valueViews) {
                view.setText("");
            }
            return;
        }
        List<Unit> units = conversion.getUnits();
        // getSelectedItemPosition is -1 when nothing is selected, and max turns that into the
        // first unit.
        Unit from = units.get(Math.max(0, spFrom.getSelectedItemPosition()));
        for (int i = 0; i < units.size(); i++) {
            valueViews.get(i).setText(formatNumber(ConversionTable.convert(from, units.get(i), value)));
        }
    }

    /** Ten significant digits; very large or small magnitudes in scientific notation. */
    public static String formatNumber(double value) {
        // NaN and infinities, for example from typing 'Infinity' or from the reciprocal fuel unit
        // at 0, print as a dash, since BigDecimal cannot hold them.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "—";
        }
        double abs = Math.abs(value);
        // Nonzero magnitudes at or above 1e15 or below 1e-6 keep 7 significant digits, and
        // BigDecimal.toString then gives exponent form: 2.5e-7 prints 2.5E-7 and 1e15 prints
        // 1E+15.
        if (abs != 0 && (abs >= 1e15 || abs < 1e-6)) {
            return new BigDecimal(value).round(new MathContext(7)).stripTrailingZeros().toString();
        }
        // Everything else keeps 10 significant digits; toPlainString avoids the 1E+2 that
        // stripTrailingZeros would give 100. 0.1 becomes its exact binary value, rounds to
        // 0.1000000000 and prints 0.1, and 0 prints 0.
        return new BigDecimal(value).round(new MathContext(10)).stripTrailingZeros().toPlainString();
    }
}
