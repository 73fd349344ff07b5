/*
 * Stand-in for ML Kit's Text (com.google.mlkit.vision.text), the recognised text. Part of the
 * text recognition stand-in that hands on to Tesseract.
 */
package com.google.mlkit.vision.text;

public class Text {
    private final String text;

    Text(String text) {
        this.text = text;
    }

    /** All recognised text, lines joined by '\n'; "" when none was found. */
    public String getText() {
        return text;
    }
}
