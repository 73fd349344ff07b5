/*
 * Receives an IndicatorSeekBar's change reports and its touch start and stop.
 */
package com.zenviria.workshop.widget.seekbar;

public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
