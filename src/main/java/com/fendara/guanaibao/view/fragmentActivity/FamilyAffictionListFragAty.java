/*
 * Shows the current baby's family phone numbers in a swipe list and lets the user add, edit and
 * delete them. loadList fills WhitelistAdapter from FamilyNumberRequest when the screen starts and
 * after each successful add or edit. A row tap or either add button opens an edit dialog whose
 * confirm sends AddFamilyNumberRequest or ModifyFamilyNumberRequest. Swiping a row shows a delete
 * item; on success that row is dropped from the adapter without a reload. The dialog and its views
 * are fields, replaced on each showEditDialog call, and the request callbacks dismiss whichever
 * dialog is current.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.FamilyNumber;
import com.fendara.guanaibao.request.AddFamilyNumberRequest;
import com.fendara.guanaibao.request.FamilyNumberRequest;
import com.fendara.guanaibao.request.ModifyFamilyNumberRequest;
import com.fendara.guanaibao.request.RemoveFamilyNumberRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.view.adapter.WhitelistAdapter;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenu;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenuCreator;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenuItem;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * 家属通讯录列表
 */
public class FamilyAffictionListFragAty extends BaseFragmentActivity implements View.OnClickListener{
	private FamilyAffictionListFragAty activity;
	private MyApplication app;
    private ImageButton rightButton; //右侧按钮
    private SwipeMenuListView listView; //列表
	private WhitelistAdapter adapter;
	/**
	 * The dialog last opened by showEditDialog. saveNumber and updateNumber dismiss it only on
	 * success, so a failed request leaves it open for another try.
	 */
	private Dialog dialog;
	private EditText nameEt;
	private EditText phoneEt;
	private TextView cancelView;
	private TextView confirmView;
	private Button addButton;

	/**
	 * position must still index the same row when the callback runs, since the adapter removes by
	 * that index.
	 */
	private void deleteNumber(FamilyNumber number, final int position) {

		new RemoveFamilyNumberRequest(activity, number, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums reasonEnums, String message) {
				ToastUtil.showToast(activity, message);
			}

			@Override
			public void onSuccess(List s) {
				ToastUtil.showToast(activity, getString(R.string.delete_success));
				adapter.removeItem(position);
			}
		});
	}

	/**
	 * Opens the edit dialog for the tapped entry and passes its row index along.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final FamilyNumber number = (FamilyNumber) adapter.getItem(position);
			showEditDialog(number, position);
		}
	};

	/**
	 * The stored name and number are set as hints, not as text, so both fields start empty and
	 * must be typed again. Confirm rejects an empty name first, then an empty phone. The dialog
	 * cannot be cancelled by the back key; only the cancel text or a successful request closes it.
	 */
	private void showEditDialog(final FamilyNumber number, final int position) {
		dialog = new Dialog(this, R.style.mydialogstyle_history);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_et_family_affiction, null);
		nameEt = (EditText) view.findViewById(R.id.et_name);
		phoneEt = (EditText) view.findViewById(R.id.et_phone);
		if (!AppHelper.isEmpty(number.Name)) {
			nameEt.setHint(number.Name);
		}
		if (!AppHelper.isEmpty(number.Tel)) {
			phoneEt.setHint(number.Tel);
		}
		cancelView = (TextView) view.findViewById(R.id.tv_cancel_dialog);
		confirmView = (TextView) view.findViewById(R.id.tv_pos_dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEt.getText().toString().trim();
				String phone = phoneEt.getText().toString().trim();
				if(AppHelper.isEmpty(name)) {
					ToastUtil.showToast(activity, getString(R.string.str_please_enter_a_name));
				} else if(AppHelper.isEmpty(phone)) {
					ToastUtil.showToast(activity, getString(R.string.str_please_enter_your_phone_number));
				} else {
					// A copy is sent, so the list keeps the stored entry until the server
					// accepts the change and the list is reloaded.
					FamilyNumber edited = new FamilyNumber();
					// An entry with an empty Id is new and goes to saveNumber; one with an Id goes
					// through updateNumber. The baby id is read from the same AppHelper store that
					// FamilyMembersFragAty writes with saveBabyId when a baby is tapped.
					edited.Id = number.Id;
					edited.BabyId = AppHelper.getBabyId(activity);
					edited.Name = name;
					edited.Tel = phone;
					if (AppHelper.isEmpty(edited.Id)) {
						saveNumber(edited);
					} else {
						updateNumber(edited, position);
					}
				}
			}
		});
	}

	// dp转换为像素
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void loadList() {
		new FamilyNumberRequest(activity, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums reasonEnums, String message) {
				ToastUtil.showToast(activity, message);
			}

			@Override
			public void onSuccess(List numbers) {
				// Only a non-empty result replaces the adapter's entries; an empty one leaves the
				// rows already shown.
				if (numbers.size() != 0) {
					adapter.setNumbers(numbers);
				}
			}
		});
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
		addBottomLayout(R.layout.fragaty_white_list);
	}

	public void saveNumber(final FamilyNumber number) {
		new AddFamilyNumberRequest(activity, number, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums reasonEnums, String message) {
				ToastUtil.showToast(activity, message);
			}

			@Override
			public void onSuccess(List s) {
				dialog.dismiss();
				// The reload is posted to the main looper, so it starts after this callback
				// returns, with the dialog already dismissed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						loadList();
					}
				});
			}
		});
	}

	public void updateNumber(final FamilyNumber number, final int position) {
		new ModifyFamilyNumberRequest(activity, number, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums reasonEnums, String message) {
				ToastUtil.showToast(activity, message);
			}

			@Override
			public void onSuccess(List s) {
				// Unlike saveNumber, a toast confirms the change before the reload.
				ToastUtil.showToast(activity, getString(R.string.modify_success));
				dialog.dismiss();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						loadList();
					}
				});
			}
		});
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
        rightButton = showRightButton();
        listView = (SwipeMenuListView) findViewById(R.id.whitelist_lv);
        addButton = (Button) findViewById(R.id.btn_add_family_affiction);
        adapter = new WhitelistAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
		setCenterText(getString(R.string.family_affiction_list));
		initSwipeMenu();
		loadList();
	}

	@Override
	public void initView() {
        rightButton.setOnClickListener(activity);
        addButton.setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_right_button:
			case R.id.btn_add_family_affiction:
				// Both add buttons open the dialog on a blank FamilyNumber, so confirm takes the
				// saveNumber path whenever its Id is empty.
				showEditDialog(new FamilyNumber(), -2);
				break;
			case R.id.ll_feedback:
				startActivityWithExtras(activity, FeedbackFragAty.class, null);
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key is handled here, through onBackClicked; held
		// repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackClicked();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	* 侧滑删除
	*/
	public void initSwipeMenu() {
		// Each row's swipe menu gets one item, a red delete button 90 dp wide.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(dpToPx(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};

		listView.setMenuCreator(creator);
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item the creator above adds; it deletes the entry in that
				// row.
				switch (index) {
					case 0:
						final FamilyNumber number = (FamilyNumber) adapter.getItem(position);
						deleteNumber(number, position);
				}
			}
		});
	}
}
