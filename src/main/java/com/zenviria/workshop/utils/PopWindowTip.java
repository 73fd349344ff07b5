/*
 * Builds a focusable, full-width popup from popwindow_tip and wires its buttons to the subclass.
 * Cancel dismisses and then calls clickCancel. Confirm calls only clickConfirm. Every dismissal,
 * including a touch outside, ends in dismissTodo. setTitleAndContent fills the three texts, halves
 * the window's alpha and shows the popup centered on the decor view, so each call both dims and
 * shows.
 */
package com.zenviria.workshop.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenviria.workshop.R;

/**
 * A confirm popup over a dimmed screen. It shows once setTitleAndContent is called; the
 * subclass's callbacks undo the dimming.
 */
public abstract class PopWindowTip extends PopupWindow {

    private final Activity activity;
    private final TextView title;
    private final TextView content;
    private final TextView confirm;

    public PopWindowTip(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popwindow_tip, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View view = getContentView();
        title = view.findViewById(R.id.pop_tip_title);
        content = view.findViewById(R.id.pop_tip_content);
        confirm = view.findViewById(R.id.pop_tip_confirm);
        // A non-null background, here a fully transparent one, is what lets the outside-touch
        // setting dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        view.findViewById(R.id.pop_tip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here also fires the dismiss listener, so a cancel reaches the
                // subclass through both dismissTodo and clickCancel.
                dismiss();
                clickCancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss. The popup and the dimming stay until clickConfirm
                // calls dismiss().
                clickConfirm();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissTodo();
            }
        });
    }

    public void setTitleAndContent(String titleText, String contentText, String confirmText) {
        title.setText(titleText);
        content.setText(contentText);
        confirm.setText(confirmText);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha 0.5 dims the whole activity window behind the popup, and nothing in this class
        // sets it back to 1.
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public abstract void clickCancel();

    public abstract void dismissTodo();

    public abstract void clickConfirm();
}
