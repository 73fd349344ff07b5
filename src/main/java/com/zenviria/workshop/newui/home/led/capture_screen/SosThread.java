/*
 * run loops until stopThread. For each of nine signals it turns the torch on through
 * IFlashControl, sleeps the on time, turns it off and sleeps a gap, then waits a word gap after
 * the ninth. One cycle is 3000 ms lit, 3000 ms of gaps and 1400 ms more: 7400 ms in all.
 */
package com.zenviria.workshop.newui.home.led.capture_screen;

/**
 * Flashes SOS (... --- ...) on the torch until stopThread is called.
 */
public class SosThread extends Thread {

    public interface IFlashControl {
        void openFlash();

        void closeFlash();
    }

    private static final long DOT = 200;
    private static final long DASH = DOT * 3;
    /** Torch-on times of one SOS. */
    private static final long[] SIGNALS = {DOT, DOT, DOT, DASH, DASH, DASH, DOT, DOT, DOT};

    private final IFlashControl mFlashControl;
    private volatile boolean mRunning = true;

    public SosThread(IFlashControl flashControl) {
        mFlashControl = flashControl;
    }

    @Override
    public void run() {
        try {
            while (mRunning) {
                for (int i = 0; i < SIGNALS.length && mRunning; i++) {
                    mFlashControl.openFlash();
                    try {
                        sleep(SIGNALS[i]);
                    } finally {
                        // finally turns the torch off even when an interrupt cuts the on time
                        // short.
                        mFlashControl.closeFlash();
                    }
                    // a dot's gap inside a letter, a dash's gap between letters
                    sleep(i % 3 == 2 ? DASH : DOT);
                }
                // a word's gap before the next SOS
                sleep(DOT * 7);
            }
        } catch (InterruptedException ignored) {
            // stopThread
        }
    }

    public void stopThread() {
        mRunning = false;
        // interrupt wakes a sleep at once, and the flag ends the loops between sleeps.
        interrupt();
    }
}
