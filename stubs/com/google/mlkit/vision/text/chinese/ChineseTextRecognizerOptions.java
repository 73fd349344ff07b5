/*
 * Stand-in for ML Kit's ChineseTextRecognizerOptions (com.google.mlkit.vision.text.chinese): the
 * Chinese model is not served. Part of the text recognition stand-in that hands on to Tesseract.
 */
package com.google.mlkit.vision.text.chinese;

/** Chinese and Latin text: Tesseract's chi_sim and eng models. */
public class ChineseTextRecognizerOptions {
    private ChineseTextRecognizerOptions() {
    }

    public String getLanguages() {
        return "chi_sim+eng";
    }

    public static class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
