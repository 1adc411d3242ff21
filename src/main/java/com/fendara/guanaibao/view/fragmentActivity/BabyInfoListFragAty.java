/*
 * Lets the user add a baby profile or edit an existing one, chosen by the boolean "isModify"
 * intent extra. initialize builds a default BabyInfo (gender "1", male) or takes the "babyInfo"
 * extra. initData copies that object into the form, and initView wires the title bar's right text
 * to submit and the sex row to a radio-button picker dialog. The picker writes Gender and the
 * shown label straight into the shared babyInfo and sexView. submit checks the form, copies it
 * back into babyInfo and sends it through AddBabyRequest or ModifyBabyInfoRequest.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.request.AddBabyRequest;
import com.fendara.guanaibao.request.ModifyBabyInfoRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.view.SexPickerDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 宝贝信息列表
 */
public class BabyInfoListFragAty extends BaseFragmentActivity implements View.OnClickListener {
	private BabyInfoListFragAty activity;
	private MyApplication app;
	private TextView rightText;
	private EditText nicknameEt;
	private EditText phoneEt;
	private TextView sexView;
	private EditText heightEt;
	private EditText weightEt;
	private EditText descriptionEt;
	private LinearLayout sexLayout;
	/**
	 * Label shown in sexView, kept in step with babyInfo.Gender: "1" pairs with R.string.male and
	 * "0" with R.string.female.
	 */
	private String sexText;
	private BabyInfo babyInfo;
	/**
	 * True only when the launching intent asks for editing; then babyInfo comes from the intent
	 * and submit sends an update instead of an add.
	 */
	private boolean isModify = false;
	private RadioGroup sexGroup;
	private RadioButton maleButton;
	private RadioButton femaleButton;
	SexPickerDialog sexDialog;

	/**
	 * Runs on every check change, including the preselect made in showSexDialog. It closes
	 * whatever dialog sexDialog points to at that moment and rewrites Gender and the label
	 * together.
	 */
	private class SexSelectListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (sexDialog != null) {
				sexDialog.dismiss();
			}

			// Compares against the buttons of the most recently inflated picker; any other id
			// leaves Gender as it was and re-shows the current sexText.
			if (maleButton.getId() == checkedId) {
				babyInfo.Gender = "1";
				sexText = getString(R.string.male);
			} else if (femaleButton.getId() == checkedId) {
				babyInfo.Gender = "0";
				sexText = getString(R.string.female);
			}

			sexView.setText(sexText);
		}
	}

	/**
	 * Fills the please_input_content template with the field label, so each hint reads like the
	 * matching error toast in submit.
	 */
	private void applyHint(EditText editText, int hintResId) {
		editText.setHint(String.format(getString(R.string.please_input_content), getString(hintResId)));
	}

	/**
	 * On success the new profile opens in BabyInfoFragAty and this screen leaves. The extra
	 * carries info as submit filled it, with name and description already percent-encoded. On
	 * failure the server message is shown and the form stays.
	 */
	private void saveBaby(final BabyInfo info) {
		new AddBabyRequest(activity, info, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums reasonEnums, String message) {
				ToastUtil.showToast(activity, message);
			}

			@Override
			public void onSuccess(List s) {
				Intent intent = new Intent();
				intent.putExtra("babyInfo", info);
				ToastUtil.showToast(activity, getString(R.string.add_success));
				startActivityWithExtras(activity, BabyInfoFragAty.class, intent);
				onBackClicked();
			}
		});
	}

	/**
	 * Success only leaves this screen, with no toast; failure shows the server message and keeps
	 * the form.
	 */
	private void updateBaby(final BabyInfo info) {
		new ModifyBabyInfoRequest(activity, info, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums reasonEnums, String message) {
				ToastUtil.showToast(activity, message);
			}

			@Override
			public void onSuccess(List s) {
				onBackClicked();
			}
		});
	}

	private void initHints() {
		applyHint(nicknameEt, R.string.nickname);
		applyHint(phoneEt, R.string.phone_num);
		applyHint(heightEt, R.string.height);
		applyHint(weightEt, R.string.weight);
	}

	private void submit() {
		String nickname = nicknameEt.getText().toString().trim();
		String phone = phoneEt.getText().toString().trim();
		// Sex is read from the label, not from babyInfo.Gender, and mapped back to "1" or "0"
		// below; a label matching neither string is stored as it is.
		String sex = sexView.getText().toString().trim();
		String height = heightEt.getText().toString().trim();
		String weight = weightEt.getText().toString().trim();
		String description = descriptionEt.getText().toString().trim();

		// Only the first missing field is reported: nickname, then sex, height and weight.
		if(AppHelper.isEmpty(nickname)) {
			ToastUtil.showToast(activity, String.format(getString(R.string.please_input_content), getString(R.string.nickname)));
		}
		else if(AppHelper.isEmpty(sex)) {
			ToastUtil.showToast(activity, String.format(getString(R.string.please_input_content), getString(R.string.sex)));
		}
		else if(AppHelper.isEmpty(height)) {
			ToastUtil.showToast(activity, String.format(getString(R.string.please_input_content), getString(R.string.height)));
		}
		// The decimal keyboard also lets a lone "." through, which is no number.
		else if(AppHelper.isEmpty(weight) || weight.equals(".")) {
			ToastUtil.showToast(activity, String.format(getString(R.string.please_input_content), getString(R.string.weight)));
		}
		else {
			// Birthday is always sent empty, so any value an edited profile carried is
			// overwritten.
			babyInfo.Birthday = "";
			if(sex.equals(getString(R.string.male))) {
				sex = "1";
			} else if (sex.equals(getString(R.string.female))) {
				sex = "0";
			}
			babyInfo.Gender = sex;
			// The fractional part of the height is dropped, e.g. "98.7" becomes 98, while the
			// weight keeps it, e.g. "15.5" stays 15.5.
			babyInfo.Height = (int)Double.parseDouble(height);
			babyInfo.Weight = Double.parseDouble(weight);
			babyInfo.Phone = phone;

			// For adding, name and description are percent-encoded as UTF-8 before sending, for
			// example a space becomes "+"; ModifyBabyInfoRequest encodes them itself.
			try {
				babyInfo.BabyName = isModify ? nickname : URLEncoder.encode(nickname, "UTF-8");
				babyInfo.Description =isModify ? description : URLEncoder.encode(description, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if(isModify) {
				updateBaby(babyInfo);
			} else {
				saveBaby(babyInfo);
			}
		}
	}

	/**
	 * Inflates a fresh layout on each call, so maleButton and femaleButton are replaced by the new
	 * dialog's buttons. The listener is attached before the preselect, so checking the current
	 * gender runs SexSelectListener at once, while sexDialog still holds the previous dialog, if
	 * any.
	 */
	private void showSexDialog() {
		SexPickerDialog.SexPickerDialogBuilder builder = new SexPickerDialog.SexPickerDialogBuilder(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.pet_type, null);
		TextView titleView = (TextView) layout.findViewById(R.id.tv_profile_type_title);
		sexGroup = (RadioGroup) layout.findViewById(R.id.sex_type_group);
		sexGroup.setOnCheckedChangeListener(new SexSelectListener());

		maleButton = (RadioButton) layout.findViewById(R.id.rb_male);
		femaleButton = (RadioButton) layout.findViewById(R.id.rb_female);
		// A Gender other than "1" or "0" leaves both buttons unchecked.
		if (babyInfo.Gender.equals("1")) {
			maleButton.setChecked(true);
		} else if (babyInfo.Gender.equals("0")) {
			femaleButton.setChecked(true);
		}

		sexDialog = builder.create(layout);
		sexDialog.show();
	}

	/**
	 * Registers with MyApplication, paired with removeActivity in onBackClicked. babyInfo starts
	 * as a male default for adding. In edit mode it is replaced by the "babyInfo" extra, which is
	 * null when that extra is absent, and then initData leaves the form unfilled.
	 */
	@Override
	public void initialize(Bundle savedInstanceState) {
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
		addBottomLayout(R.layout.fragaty_baby_info_list);
		babyInfo = new BabyInfo();
		babyInfo.Gender = "1";
		sexText = getString(R.string.male);
		isModify = getIntent().getBooleanExtra("isModify", false);
		if(isModify) {
			babyInfo = (BabyInfo) getIntent().getSerializableExtra("babyInfo");
		}
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.baby_info));
		rightText = showRightText();
		nicknameEt = (EditText) findViewById(R.id.nickname_et);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		sexView = (TextView) findViewById(R.id.sex_et);
		heightEt = (EditText) findViewById(R.id.height_et);
		weightEt = (EditText) findViewById(R.id.weight_et);
		descriptionEt = (EditText) findViewById(R.id.description_et);
		sexLayout = (LinearLayout) findViewById(R.id.ll_sex);

		initHints();

		// This also runs in add mode, filling the form from the fresh BabyInfo's defaults.
		if(babyInfo != null){
			nicknameEt.setText(babyInfo.BabyName);
			phoneEt.setText(babyInfo.Phone);
			if (babyInfo.Gender.equals("1")) {
				sexText = getString(R.string.male);
			} else if(babyInfo.Gender.equals("0")){
				sexText = getString(R.string.female);
			}
			sexView.setText(sexText);
			heightEt.setText(babyInfo.Height + "");
			// Weight is a double, so it shows in Java's double form, e.g. 15.0.
			weightEt.setText(babyInfo.Weight + "");
			descriptionEt.setText(babyInfo.Description + "");
			// When Description is null, the line above shows the text "null" and length() throws.
			// The catch then clears the box, so a missing description ends as an empty field.
			try {
				descriptionEt.setSelection(babyInfo.Description.length());
			} catch(Exception ex) {
				descriptionEt.setText("");
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void initView() {
		rightText.setOnClickListener(activity);
		sexLayout.setOnClickListener(activity);
	}

	/**
	 * The right text submits and the sex row opens the picker; other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sex_et:
			case R.id.ll_sex:
				showSexDialog();
				break;
			case R.id.base_right_text:
				submit();
				break;
			default:
				break;
		}
	}
}
