/*
 * Mutable holder for one seek change. Only this package can build it, and the bar is fixed at
 * construction; the other public fields are filled in afterwards.
 */
package com.zenviria.workshop.widget.seekbar;

/**
 * What an IndicatorSeekBar reports on each change.
 */
public class SeekParams {

    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;
    /** Index of the tick the thumb is on, or -1 without ticks. */
    public int thumbPosition = -1;
    public String tickText;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
