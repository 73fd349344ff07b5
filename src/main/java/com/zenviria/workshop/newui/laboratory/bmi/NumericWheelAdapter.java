/*
 * Maps wheel indexes 0 to maxValue - minValue onto the integers minValue to maxValue and builds a
 * text row for each, reusing a TextView when one is passed in. WheelView asks it for the count and
 * the rows, and falls back to getEmptyItem when getItem returns null.
 */
package com.zenviria.workshop.newui.laboratory.bmi;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Whole numbers from minValue to maxValue, each shown as a centred text row with a unit label.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String unit;
	private final List<DataSetObserver> observers = new ArrayList<>();

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String unit) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.unit = unit;
	}

	public int getValue(int index) {
		return minValue + index;
	}

	public int indexOf(int value) {
		// Clamps to a valid index, e.g. 250 on a 100 to 230 range gives 130, the last index, and
		// 50 gives 0.
		return Math.max(0, Math.min(getItemsCount() - 1, value - minValue));
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes return null so the caller can show an empty row instead.
		if (index < 0 || index >= getItemsCount()) return null;
		TextView view = convertView instanceof TextView ? (TextView) convertView : newRow();
		view.setText(getValue(index) + " " + unit);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : newRow();
		view.setText("");
		return view;
	}

	private TextView newRow() {
		TextView view = new TextView(context);
		// 44 density-independent pixels converted to physical pixels; because the row carries this
		// positive height in its layout params, WheelView takes it as the row height without
		// measuring.
		int height = (int) (44 * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		view.setGravity(Gravity.CENTER);
		view.setTextSize(20);
		view.setTextColor(Color.DKGRAY);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
