package com.zenviria.workshop.newui.home.handwriting;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.led.BaseUIActivity;
import com.zenviria.workshop.ui.fragment.handle_write.ViewUtils;

import java.io.File;
import java.util.List;

/**
 * Handwritten subtitle: characters are written one at a time on a 田 pad; each is saved as a bitmap
 * under FileUtils.getHandPath and joins the line above the pad; "done" shows the line scrolling
 * in HandwritingShowActivity.
 */
public class FieldCharacterShapeActivity extends BaseUIActivity {

    /** The written line, its characters as HandViewUtils tags; HandwritingShowActivity shows it. */
    public static String textTip = "";

    private FieldCharacterPadView mPad;
    private TextView mLine;
    private String mHandPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_character_shape);
        needToolbar(getString(R.string.field_title));
        mHandPath = FileUtils.getHandPath(this);
        mPad = findViewById(R.id.field_pad);
        mLine = findViewById(R.id.field_line);
        showLine();

        findViewById(R.id.field_clear).setOnClickListener(v -> mPad.clear());
        findViewById(R.id.field_add).setOnClickListener(v -> {
            if (!mPad.hasDrawn()) {
                ToastNativeLayoutUtils.toast(this, R.string.field_write_first);
                return;
            }
            addCharacter();
        });
        findViewById(R.id.field_delete).setOnClickListener(v -> {
            List<WordSandPictures> words = HandViewUtils.findWords(textTip, mHandPath);
            if (!words.isEmpty()) {
                textTip = textTip.substring(0, words.get(words.size() - 1).start);
                showLine();
            }
        });
        findViewById(R.id.field_done).setOnClickListener(v -> {
            if (mPad.hasDrawn()) {
                addCharacter();
            }
            if (TextUtils.isEmpty(textTip)) {
                ToastNativeLayoutUtils.toast(this, R.string.field_write_first);
                return;
            }
            startActivity(new Intent(this, HandwritingShowActivity.class));
        });
    }

    private void addCharacter() {
        long time = System.currentTimeMillis();
        while (new File(mHandPath, "hand_" + time + ".png").exists()) {
            time++;
        }
        String name = "hand_" + time + ".png";
        ViewUtils.saveBitmapSd(mPad.getCharacterBitmap(), name, mHandPath);
        textTip = textTip + HandViewUtils.tagOf(name);
        mPad.clear();
        showLine();
    }

    private void showLine() {
        int size = (int) (mLine.getTextSize() * 1.5f);
        mLine.setText(HandViewUtils.getEditImg(this, new SpannableStringBuilder(textTip), mHandPath, size));
    }
}
