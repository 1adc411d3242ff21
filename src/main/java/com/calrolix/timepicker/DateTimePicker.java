/*
 * Drives a date or date-and-time picker built from five wheel views found in a caller-supplied
 * root view. The caller sets textSize and, if wanted, setDateHidden, then calls initWheels.
 * initWheels binds the wheels, fills their adapters, sets the start selection and hooks year and
 * month listeners that rebuild the day range. getSelectedTime reads the wheel positions back into
 * a string, so it must come after initWheels. The withTime and dateHidden flags together pick
 * which wheels show and which string format is produced.
 */
package com.calrolix.timepicker;

import android.view.View;

import com.calrolix.timepicker.adapter.NumericWheelAdapter;
import com.calrolix.timepicker.date.OnWheelChangedListener;
import com.calrolix.timepicker.view.WheelView;

import java.util.Arrays;

public class DateTimePicker {
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;

	/**
	 * Base size that initWheels scales down for every wheel; it is read only there, so set it
	 * before initWheels.
	 */
	public int textSize;

	/**
	 * Year wheel index 0 stands for MIN_YEAR, so a year maps to index year - MIN_YEAR, for example
	 * 2024 to 34, and getSelectedTime adds MIN_YEAR back.
	 */
	private static int MIN_YEAR = 1990;
	private static int MAX_YEAR = 2100;

	private boolean withTime;

	private View rootView;

	public DateTimePicker(View rootView) {
		super();
		this.rootView = rootView;
		withTime = false;
		setRootView(rootView);
	}

	public DateTimePicker(View rootView, boolean withTime) {
		super();
		this.rootView = rootView;
		this.withTime = withTime;
		setRootView(rootView);
	}

	public String getSelectedTime() {
		StringBuffer sb = new StringBuffer();
		if (!withTime) {
			// Date-only format with no zero padding: year index 34, month index 2 and day index 4
			// give "2024-3-5".
			sb.append((yearWheel.getCurrentItem() + MIN_YEAR))
					.append("-")
					.append((monthWheel.getCurrentItem() + 1))
					.append("-")
					.append((dayWheel.getCurrentItem() + 1));
		} else {
			// The time-only form pads each part to two digits, so hour 9 and minute 5 give
			// "09:05"; the full date-time form below does not pad, giving "2024-3-5 9:5".
			if (dateHidden) {
				int hour = hourWheel.getCurrentItem();
				int min = minuteWheel.getCurrentItem();
				sb.append(
						String.valueOf(hourWheel.getCurrentItem()).length() > 1 ? hour
								: "0" + hour)
						.append(":")
						.append(String.valueOf(minuteWheel.getCurrentItem()).length() > 1 ? min
								: "0" + min);
			} else {
				sb.append((yearWheel.getCurrentItem() + MIN_YEAR))
						.append("-")
						.append((monthWheel.getCurrentItem() + 1))
						.append("-")
						.append((dayWheel.getCurrentItem() + 1))
						.append(" ")
						.append(hourWheel.getCurrentItem())
						.append(":")
						.append((minuteWheel.getCurrentItem()));
			}
		}
		return sb.toString();
	}
	public void initWheels(int startYear, int startMonthOfYear,
			int startDayofMonth, int startHour, int startMinute) {
		// 大月与小月
		final String[] longMonthArray = { "1", "3", "5", "7", "8", "10", "12" };
		// Month numbers here are 1-based strings; a month found in neither array is February,
		// whose length the leap-year test decides.
		final String[] shortMonthArray = { "4", "6", "9", "11" };

		// 初始化年
		yearWheel = (WheelView) rootView.findViewById(R.id.year);
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(
				MIN_YEAR, MAX_YEAR);
		yearWheel.setAdapter(yearAdapter);
		yearWheel.setCyclic(true);
		yearWheel.setLabel("");
		yearWheel.setCurrentItem(startYear - MIN_YEAR);

		// 初始化月
		monthWheel = (WheelView) rootView.findViewById(R.id.month);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12);
		monthWheel.setAdapter(monthAdapter);
		monthWheel.setCyclic(true);
		monthWheel.setLabel("");
		// startMonthOfYear is taken as a 0-based index, 0 for January, matching the +1 applied
		// wherever the month is read back.
		monthWheel.setCurrentItem(startMonthOfYear);

		// 初始化日
		dayWheel = (WheelView) rootView.findViewById(R.id.day);
		dayWheel.setCyclic(true);
		// 判断哪个月的天数

		if (Arrays.asList(longMonthArray).contains(
				String.valueOf(startMonthOfYear + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (Arrays.asList(shortMonthArray).contains(
				String.valueOf(startMonthOfYear + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 判断闰年
			if ((startYear % 4 == 0 && startYear % 100 != 0) || startYear % 400 == 0)
				dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			else
				dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
		}
		dayWheel.setLabel("");
		// startDayofMonth is 1-based, so day 1 is index 0; the day adapter chosen above is already
		// set, so the index is checked against the right month length.
		dayWheel.setCurrentItem(startDayofMonth - 1);

		// 初始化时
		hourWheel = (WheelView) rootView.findViewById(R.id.hour);
		// 初始化分
		minuteWheel = (WheelView) rootView.findViewById(R.id.min);
		// With dateHidden set beforehand, only hour and minute stay visible; with it unset, the
		// date wheels keep whatever visibility they already have.
		if (withTime) {
			hourWheel.setVisibility(View.VISIBLE);
			minuteWheel.setVisibility(View.VISIBLE);
			if (dateHidden) {
				yearWheel.setVisibility(View.GONE);
				monthWheel.setVisibility(View.GONE);
				dayWheel.setVisibility(View.GONE);
			}
			// 时
			hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
			hourWheel.setCyclic(true);
			hourWheel.setLabel("");
			hourWheel.setCurrentItem(startHour);

			// 分
			minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
			minuteWheel.setCyclic(true);
			minuteWheel.setLabel("");
			minuteWheel.setCurrentItem(startMinute);
		} else {
			yearWheel.setVisibility(View.VISIBLE);
			monthWheel.setVisibility(View.VISIBLE);
			dayWheel.setVisibility(View.VISIBLE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
		}

		// 添加change事件
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Pairs the new year with the month wheel's current position, so switching between
				// 2023 and 2024 with February selected swaps the day range between 28 and 29.
				int year_num = newValue + MIN_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据

				if (Arrays.asList(longMonthArray).contains(
						String.valueOf(monthWheel.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (Arrays.asList(shortMonthArray).contains(
						String.valueOf(monthWheel.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					else
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Pairs the new month with the year wheel's current selection; each change
				// installs a fresh day adapter rather than editing the old one.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (Arrays.asList(longMonthArray).contains(
						String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (Arrays.asList(shortMonthArray).contains(
						String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((yearWheel.getCurrentItem() + MIN_YEAR) % 4 == 0 && (yearWheel
							.getCurrentItem() + MIN_YEAR) % 100 != 0)
							|| (yearWheel.getCurrentItem() + MIN_YEAR) % 400 == 0)
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					else
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"年"监听
		yearWheel.addChangingListener(wheelListener_year);
		// 添加"月"监听
		monthWheel.addChangingListener(wheelListener_month);

		// 根据是否显示时分缩放滚轮字体
		int wheelTextSize;
		if(withTime){
			// Integer division runs first, so textSize 1000 gives 30 with time wheels and 40
			// without, and any textSize below 100 gives 0.
			wheelTextSize = textSize / 100 * 3;
		}else {
			wheelTextSize = textSize / 100 * 4;
		}
		monthWheel.textSize = wheelTextSize;
		dayWheel.textSize = wheelTextSize;
		yearWheel.textSize = wheelTextSize;
		hourWheel.textSize = wheelTextSize;
		minuteWheel.textSize = wheelTextSize;
	}
	public void setRootView(View rootView) {
		this.rootView = rootView;
	}
	
	/**
	 * Read by initWheels and getSelectedTime, so set it before initWheels for the wheel visibility
	 * to follow it.
	 */
	private boolean dateHidden = false; 
	public void setDateHidden(boolean dateHidden) {
		this.dateHidden = dateHidden;
	}
}
