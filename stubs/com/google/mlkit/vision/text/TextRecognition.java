/*
 * Stand-in for ML Kit's TextRecognition (com.google.mlkit.vision.text): the Chinese model is not
 * served and the served Latin one needs Google Play services. Recognition is done by Tesseract
 * through tess4j (Debian's libtesseract with tesseract-ocr-chi-sim and -eng).
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

public final class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient(ChineseTextRecognizerOptions options) {
        return new TextRecognizer(options.getLanguages());
    }
}
