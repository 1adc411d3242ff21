/*
 * Edits or creates one quiet period: a start and end time and the weekdays it repeats on, sent to
 * the server. The "isModify" extra chooses the mode, and in edit mode the passed QuietTime fills
 * the pickers and the eight day toggles (seven weekdays plus select-all at index 7). dayStates,
 * dayViews and dayViewIds share indexes, and each tap goes through setDayState, which keeps
 * select-all in step with the weekdays. On finish the times become HHmm strings, the weekdays
 * become a bit mask, Onoff is set to 1, and the add or modify request is sent; success toasts and
 * leaves the screen.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calrolix.ffb.desnnetlib.net.NetRequest;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.QuietTime;
import com.fendara.guanaibao.request.AddQuietPeriodRequest;
import com.fendara.guanaibao.request.ModifyQuietPeriodRequest;
import com.fendara.guanaibao.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 设置安静时间
 */
public class SettingQuietTimeFragAty extends BaseFragmentActivity implements View.OnClickListener {
	private SettingQuietTimeFragAty activity;
	private MyApplication app;
	private TimePicker startPicker;
	private TimePicker endPicker;
	private Button finishButton;
	private boolean isModify;
	/**
	 * Index order is Monday to Sunday, then select-all; toWeekBits and applyWeekBits rely on index
	 * i being weekday i.
	 */
	private int[] dayViewIds;
	/**
	 * One 0/1 flag per toggle; only 1 counts as on.
	 */
	private int dayStates[];
	private TextView dayViews[];
	private QuietTime quietTime;

	private void addQuietTime(QuietTime quietTime) {
		new AddQuietPeriodRequest(activity, quietTime, true, false, new NetRequest.NetworkCallback() {

			@Override
			public void onSuccess(@SuppressWarnings("rawtypes") List t) {
				ToastUtil.showToast(activity, getString(R.string.add_success));
				onBackClicked();
			}

			@Override
			public void onFailure(NetworkReasonEnums reasonEnums, String reasonText) {
				ToastUtil.showToast(activity, getString(R.string.add_fail));
			}
		});
	}

	private void modifyQuietTime(QuietTime quietTime) {
		new ModifyQuietPeriodRequest(activity, quietTime, true, false, new NetRequest.NetworkCallback() {

			@Override
			public void onSuccess(@SuppressWarnings("rawtypes") List t) {
				ToastUtil.showToast(activity, getString(R.string.modify_success));
				onBackClicked();
			}

			@Override
			public void onFailure(NetworkReasonEnums reasonEnums, String reasonText) {
				ToastUtil.showToast(activity, getString(R.string.modify_fail));
			}

		});

	}

	/**
	 * Index i becomes bit i, with Monday as bit 0 and Sunday as bit 6, and select-all is ignored;
	 * entries must be 0 or 1 because they are OR-ed in directly. Example: Mon, Wed and Sun on give
	 * 1000101 in binary, which is 69.
	 */
	private int toWeekBits(int[] weekBooleans) {
		if (weekBooleans.length < 7) {
			throw new NullPointerException("weekBooleans length!");
		}
		int weekBits = 0;
		// only the seven weekdays are encoded, the "select all" entry is skipped
		for (int i = 6; i >= 0; i--) {
			weekBits = (weekBits << 1) | weekBooleans[i];
		}
		return weekBits;
	}

	/**
	 * Masks bit i and shifts it down to test it: 69 turns on Monday, Wednesday and Sunday and
	 * turns the others off. Any select-all change comes from setDayState.
	 */
	private void applyWeekBits(int weekBits) {
		for (int i = 0; i < dayBits.length; i++) {
			Boolean dayOn = (dayBits[i] & weekBits) >> i == 1 ? true : false;
			setDayState(i, dayOn ? 1 : 0);
		}
	}

	/**
	 * Needs dayViewIds and dayViews from initialize; select-all is bound with the weekdays, so it
	 * shares the click listener.
	 */
	private void bindDayViews() {
		for (int i = 0; i < dayViewIds.length; i++) {
			dayViews[i] = (TextView) findViewById(dayViewIds[i]);
			dayViews[i].setOnClickListener(dayClickListener);
			dayViews[i].setPadding(20, 20, 20, 20);
		}

	}

	private void saveQuietTime() {
		String startHm = "";
		String endHm = "";
		String startHour = startPicker.getCurrentHour().toString();
		String startMinute = startPicker.getCurrentMinute().toString();
		// Single-digit values get a leading zero, so 7:05 becomes "0705" and 22:30 becomes "2230".
		startHm = startHm + (startHour.length() > 1 ? startHour : "0" + startHour);
		startHm = startHm + (startMinute.length() > 1 ? startMinute : "0" + startMinute);
		String endHour = endPicker.getCurrentHour().toString();
		String endMinute = endPicker.getCurrentMinute().toString();
		endHm = endHm + (endHour.length() > 1 ? endHour : "0" + endHour);
		endHm = endHm + (endMinute.length() > 1 ? endMinute : "0" + endMinute);
		int weekRepeat = toWeekBits(dayStates);
		quietTime.BeginTime = startHm;
		quietTime.EndTime = endHm;
		quietTime.WeekRepeat = weekRepeat;
		// Saving always turns the period on, whatever its earlier Onoff was.
		quietTime.Onoff = 1;
		if (isModify) {
			modifyQuietTime(quietTime);
		} else {
			addQuietTime(quietTime);
		}
	}

	/**
	 * One bit per weekday, where element i has only bit i set.
	 */
	byte dayBits[] = new byte[] { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40 };

	/**
	 * Parses "HHmm" into the chosen picker: "2230" sets 22 and 30 and returns "22:30", and "0705"
	 * returns "7:5". On a parse error the pickers are left as they are and the input is returned
	 * unchanged.
	 */
	public String setPickerTime(boolean isStart, String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm");
		try {
			Date date = simpleDateFormat.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			if (isStart) {
				startPicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
				startPicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			} else {
				endPicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
				endPicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			}
			time = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	private View.OnClickListener dayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < dayViews.length; i++) {
				if (v.getId() == dayViewIds[i]) {
					// Turning any toggle off also clears select-all, and turning select-all off
					// clears every day; turning select-all on sets every day on.
					if (dayStates[i] == 1) {
						setDayState(i, 0);
						setDayState(7, 0);
						if (i == 7) {
							for (int j = 0; j < dayViews.length; j++) {
								setDayState(j, 0);
							}
						}
					} else {
						setDayState(i, 1);
						if (i == 7) {
							for (int j = 0; j < dayViews.length; j++) {
								setDayState(j, 1);
							}
						}
					}
				}
			}

		}
	};

	/**
	 * Updates the flag, background and text color of toggle i. The check below turns select-all on
	 * once all seven weekdays are on; the recursive call ends because dayStates[7] is then 1.
	 * dayViews must be bound before this runs.
	 */
	void setDayState(int i, int state) {
		int res = state == 1 ? R.drawable.shape_quiet_btn : R.drawable.shape_quiet;
		int color = state == 1 ? R.color.base_top_color : R.color.very_light_gray;
		dayStates[i] = state;
		dayViews[i].setBackgroundResource(res);
		dayViews[i].setTextColor(getResources().getColor(color));
		dayViews[i].setPadding(20, 20, 20, 20);
		if (dayStates[0] == 1 && dayStates[1] == 1 && dayStates[2] == 1 && dayStates[3] == 1 && dayStates[4] == 1
				&& dayStates[5] == 1 && dayStates[6] == 1 && dayStates[7] == 0) {
			setDayState(7, 1);
		}
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
		addBottomLayout(R.layout.fragaty_setting_quiet_time);
		// Without the extra the screen starts in add mode, with all days off and an empty
		// QuietTime.
		isModify = getIntent().getBooleanExtra("isModify", false);
		dayViewIds = new int[] { R.id.mon_tv, R.id.tue_tv, R.id.web_tv, R.id.thu_tv, R.id.fri_tv, R.id.sat_tv,
				R.id.sun_tv, R.id.sel_all_tv };
		dayStates = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		dayViews = new TextView[8];
		quietTime = new QuietTime();
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.setting_quiet_time));
		finishButton = (Button) findViewById(R.id.finish_btn);
		startPicker = (TimePicker) findViewById(R.id.start_tp);
		endPicker = (TimePicker) findViewById(R.id.end_tp);
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		bindDayViews();
		if (isModify) {
			// In edit mode the passed object replaces the empty one, so saving keeps the fields it
			// arrived with and overwrites only the times, the days and Onoff.
			quietTime = (QuietTime) getIntent().getSerializableExtra("quietTime");
			setPickerTime(true, quietTime.BeginTime);
			setPickerTime(false, quietTime.EndTime);
			// Runs after bindDayViews because setDayState writes to the bound views.
			applyWeekBits(quietTime.WeekRepeat);
		}
	}

	@Override
	public void initView() {
		// finishButton is found in initData, so initView needs initData to have run first.
		finishButton.setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_feedback:
			startActivityWithExtras(activity, FeedbackFragAty.class, null);
			break;
		case R.id.finish_btn:
			saveQuietTime();
			break;
		default:
			break;
		}
	}
}
