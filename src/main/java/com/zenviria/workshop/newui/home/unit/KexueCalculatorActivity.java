/*
 * Adds scientific keys to the standard calculator by overriding its hooks. keys and columns give
 * the larger keypad, keyText turns a key into the text it inserts, and builder gives exp4j
 * degree-based trig, ln, base-10 log and a factorial operator. The √ sign that keyText inserts
 * becomes sqrt only inside builder, so those two overrides must agree.
 */
package com.zenviria.workshop.newui.home.unit;

import android.os.Bundle;
import android.view.View;

import com.zenviria.workshop.R;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.operator.Operator;

/**
 * Scientific calculator: the standard one plus trigonometry in degrees, ln, log (base 10), square
 * root, powers, factorial and the constants π and e.
 */
public class KexueCalculatorActivity extends BiaoZunCalculatorActivity {

    private static final String[] KEYS = {
            "sin", "cos", "tan", "ln", "log",
            "√", "x²", "^", "!", "π",
            "e", "(", ")", "C", "⌫",
            "7", "8", "9", "÷", "×",
            "4", "5", "6", "-", "+",
            "1", "2", "3", "0", ".",
            "="};

    /**
     * Registered under exp4j's built-in names, these replace its radian versions, so sin(90) is 1;
     * because π is not exact in a double, sin(180) gives a tiny nonzero value rather than 0.
     */
    private static final Function SIN = new Function("sin") {
        @Override
        public double apply(double... args) {
            return Math.sin(Math.toRadians(args[0]));
        }
    };
    private static final Function COS = new Function("cos") {
        @Override
        public double apply(double... args) {
            return Math.cos(Math.toRadians(args[0]));
        }
    };
    private static final Function TAN = new Function("tan") {
        @Override
        public double apply(double... args) {
            return Math.tan(Math.toRadians(args[0]));
        }
    };
    private static final Function LN = new Function("ln") {
        @Override
        public double apply(double... args) {
            return Math.log(args[0]);
        }
    };
    /**
     * exp4j's own log is natural, so this one under the same name makes log base 10, while ln
     * takes the natural log; both give NaN below 0 and -Infinity at 0.
     */
    private static final Function LOG = new Function("log") {
        @Override
        public double apply(double... args) {
            return Math.log10(args[0]);
        }
    };
    /**
     * One operand and left-associative, so exp4j reads it as postfix; precedence above power makes
     * 2^3! equal 2^6 = 64.
     */
    private static final Operator FACTORIAL = new Operator("!", 1, true, Operator.PRECEDENCE_POWER + 1) {
        @Override
        public double apply(double... args) {
            double n = args[0];
            // Negative, fractional or over-170 inputs throw out of evaluation; 171! would overflow
            // a double to infinity.
            if (n < 0 || n != Math.rint(n) || n > 170) {
                throw new IllegalArgumentException("factorial of " + n);
            }
            double result = 1;
            // Starting at 2 returns 1 for both 0! and 1!; 5 multiplies 2·3·4·5 = 120.
            for (int i = 2; i <= n; i++) {
                result *= i;
            }
            return result;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_calc_mode).setVisibility(View.VISIBLE);
    }

    @Override
    protected String[] keys() {
        return KEYS;
    }

    @Override
    protected int columns() {
        return 5;
    }

    @Override
    protected String keyText(String key) {
        switch (key) {
            case "sin":
            case "cos":
            case "tan":
            case "ln":
            case "log":
                // Functions insert their opening bracket, so the user types only the argument; x²
                // inserts ^2, so 3 followed by x² shows as 3^2.
                return key + "(";
            case "√":
                return "√(";
            case "x²":
                return "^2";
            default:
                return key;
        }
    }

    @Override
    protected ExpressionBuilder builder(String shown) {
        return super.builder(shown.replace("√", "sqrt"))
                .functions(SIN, COS, TAN, LN, LOG)
                .operator(FACTORIAL);
    }
}
