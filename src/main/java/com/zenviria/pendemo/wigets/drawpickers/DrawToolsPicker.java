/*
 * Builds a pop-up of pen controls in code and keeps one current pen, mAttribute. Each control
 * handler copies mAttribute, changes one field and hands the copy to change. change swaps the copy
 * in, saves all four fields to shared preferences, redraws the colour rings after a colour change
 * and notifies a snapshot of the listeners. initDrawToolPicker must run before add can send
 * drawToolInit and before showPicker works; it restores the saved pen, so the pop-up and the
 * listeners start from the last choice.
 */
package com.zenviria.pendemo.wigets.drawpickers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.pendemo.wigets.DrawToolAttribute;
import com.zenviria.pendemo.wigets.IDrawtoolsChanged;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop-up for choosing the pen: type, colour, width and alpha. Every change goes to the listeners
 * with the pen before and after it; the last pen is kept so the picker reopens on it.
 */
public class DrawToolsPicker {

    /**
     * Preferences file for the saved pen; the keys type, color, width and alpha are read in
     * initDrawToolPicker and written in change.
     */
    private static final String PREFS = "pendemo_draw_tool";
    /**
     * Button labels in type order: index i labels the type with code i + 1.
     */
    private static final String[] TYPE_NAMES = {"钢笔", "方头笔", "毛笔", "荧光笔"};
    /**
     * Swatch colours in display order; the first one is also the default pen colour.
     */
    private static final int[] COLORS = {0xFF888888, Color.BLACK, Color.WHITE, 0xFFE53935,
            0xFFFF9800, 0xFFFFEB3B, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};

    private final Activity mActivity;
    private final List<IDrawtoolsChanged> mListeners = new ArrayList<>();
    private DrawToolAttribute mAttribute;
    /**
     * Null until initDrawToolPicker has run; showPicker checks for this.
     */
    private PopupWindow mPopupWindow;
    /**
     * The swatches, each tagged with its colour, so markColor can restyle all of them.
     */
    private final List<View> mColorViews = new ArrayList<>();
    private final DrawToolPickerControl mControl = new DrawToolPickerControl();

    public DrawToolsPicker(Activity activity) {
        mActivity = activity;
    }

    /** Builds the pop-up on the last pen chosen (grey, width 20, opaque pen at first). */
    public void initDrawToolPicker() {
        SharedPreferences sp = mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The defaults apply only when nothing has been saved; a saved pen restores all four
        // fields.
        mAttribute = new DrawToolAttribute(sp.getInt("type", DrawToolAttribute.TYPE_PEN),
                sp.getInt("color", 0xFF888888), sp.getFloat("width", 20), sp.getInt("alpha", 255));

        // density turns dp sizes into pixels: on a density 2 screen the 12 dp padding becomes 24
        // px.
        float dp = mActivity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * dp);
        root.setPadding(pad, pad, pad, pad);

        RadioGroup types = new RadioGroup(mActivity);
        types.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            RadioButton button = new RadioButton(mActivity);
            // The id i + 1 equals the type code, so check(type) and the listener's checkedId need
            // no mapping; for example, the third button has id 3, which is TYPE_BRUSH.
            button.setId(i + 1);
            button.setText(TYPE_NAMES[i]);
            types.addView(button);
        }
        // The saved type is checked before the listener is set, so restoring it notifies nobody.
        types.check(mAttribute.type);
        types.setOnCheckedChangeListener((group, checkedId) -> {
            DrawToolAttribute att = mAttribute.copy();
            att.type = checkedId;
            change(att, IDrawtoolsChanged.AttType.TYPE);
        });
        root.addView(types);

        LinearLayout colors = new LinearLayout(mActivity);
        int size = (int) (28 * dp);
        for (int color : COLORS) {
            View swatch = new View(mActivity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins((int) (3 * dp), (int) (8 * dp), (int) (3 * dp), (int) (8 * dp));
            // The tag carries the colour for markColor, and the click lambda captures the same
            // value.
            swatch.setTag(color);
            swatch.setOnClickListener(v -> {
                DrawToolAttribute att = mAttribute.copy();
                att.color = color;
                change(att, IDrawtoolsChanged.AttType.COLOR);
            });
            colors.addView(swatch, lp);
            mColorViews.add(swatch);
        }
        root.addView(colors);
        // Draws the rings once for the restored colour.
        markColor(dp);

        root.addView(label("粗细"));
        SeekBar width = new SeekBar(mActivity);
        width.setMax(100);
        // The width is truncated to whole pixels for the bar; a saved 20.0 shows as 20.
        width.setProgress((int) mAttribute.width);
        // The listener is attached after the initial progress is set, so setting it does not
        // trigger a change.
        width.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DrawToolAttribute att = mAttribute.copy();
                // The bar can reach 0, but the width is kept at least 1 so a stroke never has zero
                // width; the bar maximum of 100 limits the width to 100 px.
                att.width = Math.max(1, progress);
                change(att, IDrawtoolsChanged.AttType.WIDTH);
            }
        });
        root.addView(width, new LinearLayout.LayoutParams((int) (260 * dp), ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(label("透明度"));
        SeekBar alpha = new SeekBar(mActivity);
        alpha.setMax(255);
        alpha.setProgress(mAttribute.alpha);
        alpha.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DrawToolAttribute att = mAttribute.copy();
                // Alpha maps one to one onto 0 to 255; for the highlighter, DoodleView caps it
                // later.
                att.alpha = progress;
                change(att, IDrawtoolsChanged.AttType.ALPHA);
            }
        });
        root.addView(alpha, new LinearLayout.LayoutParams((int) (260 * dp), ViewGroup.LayoutParams.WRAP_CONTENT));

        // focusable true lets the pop-up take touches and the back key; together with
        // setOutsideTouchable, a touch outside dismisses it.
        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        // The elevation shadow follows the outline of the background drawable set just above.
        mPopupWindow.setElevation(8 * dp);
    }

    private TextView label(String text) {
        TextView view = new TextView(mActivity);
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        return view;
    }

    /** The chosen colour gets a dark ring, the others a light one. */
    private void markColor(float dp) {
        for (View swatch : mColorViews) {
            int color = (Integer) swatch.getTag();
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            // Colours are matched by exact ARGB value, so a saved colour that is not in COLORS
            // leaves every swatch unmarked.
            boolean chosen = color == mAttribute.color;
            // The ring is 3 dp for the chosen colour and 1 dp for the others: 6 px and 2 px at
            // density 2.
            drawable.setStroke((int) ((chosen ? 3 : 1) * dp), chosen ? Color.BLACK : Color.LTGRAY);
            swatch.setBackground(drawable);
        }
    }

    private void change(DrawToolAttribute att, IDrawtoolsChanged.AttType type) {
        // The old pen is kept so it can be reported alongside the new one.
        DrawToolAttribute old = mAttribute;
        mAttribute = att;
        // apply writes to disk asynchronously, so the UI thread does not wait; all four fields are
        // written every time.
        mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("type", att.type).putInt("color", att.color)
                .putFloat("width", att.width).putInt("alpha", att.alpha).apply();
        if (type == IDrawtoolsChanged.AttType.COLOR) {
            markColor(mActivity.getResources().getDisplayMetrics().density);
        }
        // Iterates over a copy, so a listener that adds listeners, or removes them all, during the
        // callback does not disturb the loop; each listener gets its own copies of both pens.
        for (IDrawtoolsChanged listener : new ArrayList<>(mListeners)) {
            listener.onDrawToolChanged(att.copy(), old.copy(), new IDrawtoolsChanged.AttType[]{type});
        }
    }

    public void add(IDrawtoolsChanged listener) {
        mListeners.add(listener);
        // Listeners added before initDrawToolPicker get no init call, only the later changes.
        if (mAttribute != null) {
            listener.drawToolInit(mAttribute.copy());
        }
    }

    public void removeAllListener() {
        // The pop-up is also dismissed, since no one is left to receive its changes.
        mListeners.clear();
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public DrawToolPickerControl getDrawToolPickerControl() {
        return mControl;
    }

    /** Shows and hides the pop-up. */
    public class DrawToolPickerControl {

        /** @throws IllegalAccessException when initDrawToolPicker has not run yet */
        public void showPicker(View anchor, int xOff, int yOff) throws IllegalAccessException {
            if (mPopupWindow == null) {
                // IllegalAccessException is a checked exception, so every caller has to catch or
                // declare it.
                throw new IllegalAccessException("initDrawToolPicker() must run before showPicker()");
            }
            // Opens below the anchor, shifted by the offsets in pixels.
            mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        }
    }

    /**
     * Leaves the two tracking callbacks empty, so the seek bar listeners only need to implement
     * onProgressChanged.
     */
    private abstract static class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
