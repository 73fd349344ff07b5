/*
 * Callback WheelView runs with the old and new index whenever its current item moves.
 */
package com.zenviria.workshop.newui.laboratory.bmi;

/**
 * Receives the wheel and its old and new current item whenever the current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
