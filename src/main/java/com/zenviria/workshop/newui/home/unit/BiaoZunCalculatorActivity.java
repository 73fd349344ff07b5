/*
 * Builds the calculator keypad from keys() in columns() columns, and sends each press to onKey,
 * which edits the expression buffer and echoes it; "=" hands the text to exp4j through builder().
 * keys, columns, keyText and builder are protected hooks, so a subclass can change the keypad,
 * what a key inserts and how the text is translated without touching the key handling.
 */
package com.zenviria.workshop.newui.home.unit;

import android.os.Bundle;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.home.unit.models.UnitConstants;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Standard calculator: keys build an expression, "=" evaluates it (exp4j). A division by zero or a
 * malformed expression shows an error in the result line.
 */
public class BiaoZunCalculatorActivity extends BaseActivity {

    private static final String[] KEYS = {
            "C", "⌫", "(", ")",
            "7", "8", "9", "÷",
            "4", "5", "6", "×",
            "1", "2", "3", "-",
            "0", ".", "=", "+"};

    protected final StringBuilder expression = new StringBuilder();
    private TextView tvExpression;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_calculator);
        setupToolbar();
        setToolbarHomeNavigation(true);
        setToolbarTitle(getIntent().getStringExtra(UnitConstants.unitDataBeanTitle));
        tvExpression = findViewById(R.id.tv_calc_expression);
        tvResult = findViewById(R.id.tv_calc_result);
        GridLayout keypad = findViewById(R.id.gl_calc_keys);
        keypad.setColumnCount(columns());
        for (final String key : keys()) {
            Button button = new Button(this);
            button.setText(key);
            button.setAllCaps(false);
            button.setOnClickListener(v -> onKey(key));
            // Width 0 with a column weight of 1 makes every column share the row width equally,
            // and keys fill rows in the order of keys(), four per row by default.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            keypad.addView(button, params);
        }
    }

    protected String[] keys() {
        return KEYS;
    }

    protected int columns() {
        return 4;
    }

    /** Text a key appends to the expression. */
    protected String keyText(String key) {
        return key;
    }

    /** exp4j builder for the shown expression. */
    protected ExpressionBuilder builder(String shown) {
        // Maps the display symbols to exp4j operators: "12÷4×3" becomes "12/4*3" and evaluates to
        // 9.
        return new ExpressionBuilder(shown.replace('×', '*').replace('÷', '/'));
    }

    private void onKey(String key) {
        switch (key) {
            case "C":
                expression.setLength(0);
                tvResult.setText("");
                break;
            case "⌫":
                if (expression.length() > 0) {
                    // Removes one character, which undoes a whole key only while keyText returns
                    // single characters.
                    expression.setLength(expression.length() - 1);
                }
                break;
            case "=":
                // The expression is left in place after evaluation, so further keys extend it.
                calculate();
                break;
            default:
                expression.append(keyText(key));
                break;
        }
        tvExpression.setText(expression);
    }

    private void calculate() {
        if (expression.length() == 0) {
            return;
        }
        try {
            double result = builder(expression.toString()).build().evaluate();
            // A NaN or infinite result is reported as an error instead of being formatted.
            if (Double.isNaN(result) || Double.isInfinite(result)) {
                tvResult.setText(R.string.unit_calc_error);
            } else {
                tvResult.setText(ItemDetailActivity.formatNumber(result));
            }
        } catch (ArithmeticException e) {
            tvResult.setText(R.string.unit_calc_error_div_zero);
        } catch (RuntimeException e) {
            tvResult.setText(R.string.unit_calc_error);
        }
    }
}
