/*
 * Each wheel row is the decimal string min + index, so index 0 is min and a range from 1 to 31
 * gives 31 rows.
 */
package com.calrolix.timepicker.adapter;

/**
 * The whole numbers from min to max inclusive, one per wheel item.
 */
public class NumericWheelAdapter {
	private int min;
	private int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public String getItem(int index) {
		return String.valueOf(min + index);
	}
}
