package com.zenviria.workshop.newui.home.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A handwritten text is plain text in which each drawn character stands as a tag naming its
 * bitmap, [hand_&lt;time&gt;.png]; getEditImg shows each tag as its picture.
 */
public class HandViewUtils {

    /** Size, in pixels, of a character when none is given (the size bar starts there too). */
    public static final int DEFAULT_SIZE = 300;
    private static final int MIN_SIZE = 20;
    private static final Pattern TAG = Pattern.compile("\\[(hand_\\d+\\.png)]");

    /** The tag a character's bitmap file stands under in the text. */
    public static String tagOf(String fileName) {
        return "[" + fileName + "]";
    }

    public static SpannableStringBuilder getEditImg(Context context, SpannableStringBuilder builder, String handPath) {
        return getEditImg(context, builder, handPath, DEFAULT_SIZE);
    }

    /**
     * Puts each tag's bitmap, size pixels square, over the tag; a tag whose file is gone stays as
     * text.
     */
    public static SpannableStringBuilder getEditImg(Context context, SpannableStringBuilder builder, String handPath, int size) {
        int side = Math.max(size, MIN_SIZE);
        for (WordSandPictures word : findWords(builder, handPath)) {
            Bitmap bitmap = new File(word.allPath).isFile() ? BitmapFactory.decodeFile(word.allPath) : null;
            if (bitmap == null) {
                continue;
            }
            builder.setSpan(new ImageSpan(context, Bitmap.createScaledBitmap(bitmap, side, side, true)),
                    word.start, word.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** The tags of a text, in order: where each stands and which file it names. */
    static List<WordSandPictures> findWords(CharSequence text, String handPath) {
        List<WordSandPictures> words = new ArrayList<>();
        Matcher matcher = TAG.matcher(text);
        while (matcher.find()) {
            WordSandPictures word = new WordSandPictures();
            word.start = matcher.start();
            word.end = matcher.end();
            word.path = matcher.group(1);
            word.allPath = handPath + word.path;
            word.faceIndex = words.size();
            words.add(word);
        }
        return words;
    }
}
