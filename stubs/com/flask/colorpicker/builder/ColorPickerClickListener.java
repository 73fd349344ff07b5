/*
 * Stand-in for the QuadFlask colour picker (com.flask.colorpicker), which Maven Central does not
 * serve. Written from the callers' setPositiveButton(text, listener) lambdas.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** Gets the colour picked when the dialog's positive button is pressed. */
public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
