/*
 * Shows a push-to-talk voice chat with one baby's device: holding the record button records an AMR
 * file, and releasing it either discards the file or stores and uploads it as a chat message.
 * initialize looks the baby up by the "macid" extra, opens that baby's multimedia store and asks
 * for storage and audio permissions; initData then binds the views and initView creates the
 * presenter. The button's own touch listener only raises touchPressed, and onTouchEvent then
 * drives recording. While a recording runs, the shared handler polls the volume every 300 ms. A
 * successful upload adds the server's record to the local store and the list, and pull-to-refresh
 * pages in older records 20 at a time.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolix.ffb.desnnetlib.net.NetRequest;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnutilslib.file.FileUtils;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.bean.ChatRecords;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.dao.ChatRecordDao;
import com.fendara.guanaibao.presenter.BabyPresenter;
import com.fendara.guanaibao.request.UploadMultimediaRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.AudioRecorder;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.view.DropdownListView;
import com.fendara.guanaibao.view.adapter.VoiceChatAdapter;
import com.example.Command.db.dao.MultimediaRecordDao;
import com.example.Command.entity.MultimediaRecord;
import com.example.Command.view.MultimediaView;
import com.sqlite.core.db.DbManager;
import com.wangjun.app.easypermissionslibrary.permission.PermissionEnum;

import java.io.File;
import java.util.List;

/**
 * 发送语音
 */
public class SendVoiceFragAty extends BaseFragmentActivity implements View.OnClickListener,
		DropdownListView.ListRefreshListener, MultimediaView {
	private SendVoiceFragAty activity;
	private MyApplication app;
	// 聊天记录数据库
	private ChatRecordDao chatRecordDao;
	private MultimediaRecordDao multimediaRecordDao;
	private BabyInfoDao babyInfoDao;
	private DropdownListView chatListView;
	private VoiceChatAdapter chatAdapter;
	private String macid;
	private TextView recordButton;
	private LinearLayout deleteLayout;
	/**
	 * Holds STATE_IDLE or STATE_RECORDING; ACTION_DOWN starts a recording only when idle, and
	 * ACTION_UP ends one only when recording, so repeated downs or stray ups are ignored.
	 */
	private int recordState;
	private static final int STATE_IDLE = 1;
	private static final int STATE_RECORDING = 2;

	private AudioRecorder recorder;
	private ImageView volumeIcon;
	private View popupView;
	private ImageView recordIcon;
	private ImageView cancelIcon;

	/**
	 * Raised while the "too short" hint is shown, so the 300 ms task posted on press does not swap
	 * the loading hint for the recording hint; the 500 ms hide task clears it.
	 */
	private boolean suppressRecordingHint;
	private LinearLayout loadingHint;
	private LinearLayout recordingHint;
	private LinearLayout tooShortHint;
	private BabyInfo babyInfo;
	private BabyPresenter presenter;
	/**
	 * Start time in milliseconds plus ".amr"; the release branch reuses it to find the same file
	 * under "/rec/".
	 */
	private String recordFileName;
	private long recordStartTime;
	private long recordEndTime;
	/**
	 * Created with the activity, so every task posted here runs on the UI thread and can touch
	 * views.
	 */
	private Handler handler = new Handler();

	/**
	 * Truncates the recorder's amplitude to an int, shows the matching icon and reposts itself
	 * every 300 ms; only stopRecording removing it ends the loop.
	 */
	private Runnable volumeUpdateTask = new Runnable() {

		@Override
		public void run() {
			double volume = recorder.getAmplitude();
			int level = (int) volume;
			updateVolumeIcon(level);
			handler.postDelayed(volumeUpdateTask, 300);
		}
	};

	private Runnable stopRecordingTask = new Runnable() {

		@Override
		public void run() {
			stopRecording();
		}
	};

	@Override
	public void initialize(Bundle savedInstanceState) {
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
		// 当进入APP时，取消通知栏的内容
		NotificationManager nm = app.getNotificationManager();
		if (nm != null) {
			// Clears the notification with id 1 when this screen opens.
			nm.cancel(1);
		}
		addBottomLayout(R.layout.fragaty_send_voice);
		macid = getIntent().getStringExtra("macid");
		chatRecordDao = ChatRecordDao.getInstance(activity);
		babyInfoDao = BabyInfoDao.getInstance(activity);
		babyInfo = babyInfoDao.getBabyInfo(macid);
		// A device with no stored baby shows the "add baby" toast and leaves the screen.
		if (babyInfo == null) {
			ToastUtil.showToast(activity, getString(R.string.str_add_baby));
			onBackClicked();
			// An empty baby lets initView and initData run while the screen closes.
			babyInfo = new BabyInfo();
		} else {
			// With no user profile, the method returns before the multimedia store is opened or
			// permissions are requested.
			if (AppHelper.loadUserProfile(activity) == null) {
				return;
			}
			DbManager dbManager = DbManager.getInstance(activity);
			// The store is keyed by the baby's Id joined with its Macid, so each baby's records
			// are kept apart; onRefresh and addRecord both use this DAO.
			multimediaRecordDao = dbManager.getDao(MultimediaRecordDao.class, MultimediaRecord.class,
					babyInfo.Id + babyInfo.Macid);
			requestPermissions(PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE,
					PermissionEnum.RECORD_AUDIO);
		}
	}

	@Override
	public void onBackClicked() {
		// Only unregisters this screen from the application's activity list; this override does
		// nothing else.
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
		// Prefixing "" turns a null BabyName into the text "null" rather than throwing.
		setCenterText("" + babyInfo.BabyName);

		chatListView = (DropdownListView) findViewById(R.id.message_chat_listview);
		chatAdapter = new VoiceChatAdapter(this, babyInfo);
		chatListView.setAdapter(chatAdapter);
		chatListView.setOnRefreshListenerHead(SendVoiceFragAty.this);

		recordButton = (TextView) findViewById(R.id.btn_rcd);
		deleteLayout = (LinearLayout) findViewById(R.id.del_re);
		popupView = findViewById(R.id.rcChat_popup);
		recordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		loadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		tooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		recordIcon = (ImageView) findViewById(R.id.img1);
		cancelIcon = (ImageView) findViewById(R.id.sc_img1);

		// record
		recordState = STATE_IDLE;

		recorder = new AudioRecorder();
		volumeIcon = (ImageView) findViewById(R.id.volume);
		// Returning false leaves the event unconsumed by this listener; the listener only marks
		// that the record button was touched, and onTouchEvent does the rest.
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchPressed = true;
				return false;
			}
		});
	}

	private boolean touchPressed = false;

	@Override
	public void initView() {
		presenter = new BabyPresenter(activity, activity, babyInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_feedback:
			startActivityWithExtras(activity, FeedbackFragAty.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A recording still running (button held) is stopped, and its volume task with it.
		stopRecording();
		chatAdapter.releasePlayer();
		// Clears the presenter's listener so it holds no reference to this screen after it is
		// destroyed.
		presenter.setListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Every gesture is dropped with a "No SDCard" toast when the external storage directory
		// does not exist, and super.onTouchEvent is then skipped.
		if (!Environment.getExternalStorageDirectory().exists()) {
			ToastUtil.showToast(activity, "No SDCard");
		} else {
			if (touchPressed) {
				System.out.println("1");
				int[] location = new int[2];
				// The button's and cancel area's window coordinates are compared directly with the
				// event's x and y below.
				recordButton.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
				int recordButtonTop = location[1];
				int recordButtonLeft = location[0];
				int[] deleteLocation = new int[2];
				deleteLayout.getLocationInWindow(deleteLocation);
				int delLayoutTop = deleteLocation[1];
				int delLayoutLeft = deleteLocation[0];
				if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == STATE_IDLE) {
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
						return false;
					}
					System.out.println("2");
					// 判断手势按下的位置是否是语音录制按钮的范围内
					if (event.getY() > recordButtonTop && event.getX() > recordButtonLeft
							&& event.getY() < recordButtonTop + recordButton.getHeight()
							&& event.getX() < recordButtonLeft + recordButton.getWidth()) {
						System.out.println("3");
						recordButton.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
						popupView.setVisibility(View.VISIBLE);
						loadingHint.setVisibility(View.VISIBLE);
						recordingHint.setVisibility(View.GONE);

						tooShortHint.setVisibility(View.GONE);

						// The loading hint shows for 300 ms before the recording hint replaces it,
						// unless a too-short release has raised suppressRecordingHint in between.
						handler.postDelayed(new Runnable() {
							public void run() {
								if (!suppressRecordingHint) {
									loadingHint.setVisibility(View.GONE);
									recordingHint.setVisibility(View.VISIBLE);
								}
							}
						}, 300);
						recordIcon.setVisibility(View.VISIBLE);
						deleteLayout.setVisibility(View.GONE);
						recordStartTime = System.currentTimeMillis();
						recordFileName = recordStartTime + ".amr";
						// The child "/rec/" is appended after a separator, giving "<external files
						// dir>//rec/" as the recorder's directory.
						String recordPath = getRecordPath(getApplicationContext(), "/rec/");
						startRecording(recordFileName, recordPath);
						recordState = STATE_RECORDING;
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP && recordState == STATE_RECORDING) {
					System.out.println("4");
					recordButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
					// 判断手指抬起的位置是否位于取消录音
					if ((event.getY() >= delLayoutTop && event.getY() <= delLayoutTop + deleteLayout.getHeight())
							&& (event.getX() >= delLayoutLeft && event.getX() <= delLayoutLeft + deleteLayout.getWidth())) {
						popupView.setVisibility(View.GONE);
						recordIcon.setVisibility(View.VISIBLE);
						deleteLayout.setVisibility(View.GONE);
						stopRecording();
						recordState = STATE_IDLE;
						// 删除录音文件
						String recordPath = getRecordPath(getApplicationContext(), "/rec/" + recordFileName);
						File recordFile = new File((recordPath));
						if (recordFile.exists()) {
							recordFile.delete();
						} else {
							recordFile.mkdirs();
						}
					} else {
						recordingHint.setVisibility(View.GONE);
						stopRecording();
						recordEndTime = System.currentTimeMillis();
						recordState = STATE_IDLE;
						// Whole seconds, truncated: a 999 ms hold gives 0 and is rejected as too
						// short, while a 1500 ms hold gives 1 and is sent.
						int duration = (int) ((recordEndTime - recordStartTime) / 1000);
						if (duration < 1) {
							suppressRecordingHint = true;
							loadingHint.setVisibility(View.GONE);
							recordingHint.setVisibility(View.GONE);
							tooShortHint.setVisibility(View.VISIBLE);
							handler.postDelayed(new Runnable() {
								public void run() {
									tooShortHint.setVisibility(View.GONE);
									popupView.setVisibility(View.GONE);
									suppressRecordingHint = false;
								}
							}, 500);
							// Returning here skips the cancel-area update below and
							// super.onTouchEvent for this release.
							return false;
						}
						ChatRecords chatRecord = new ChatRecords();
						chatRecord.time = AppHelper.currentTimeString();
						// babyName and targetMacid both carry the device macid; content is the
						// local file path, which the upload callback later copies from.
						chatRecord.babyName = macid;
						chatRecord.targetMacid = macid;
						chatRecord.isMsgType = false;
						chatRecord.content = getRecordPath(getApplicationContext(), "/rec/" + recordFileName);
						chatRecord.dataType = "Voice";
						sendVoiceRecord(chatRecord);
						chatListView.setSelection(chatListView.getCount() - 1);
						popupView.setVisibility(View.GONE);
					}
				}
				// Runs for every event once touchPressed is set: a finger above the button's top
				// shows the cancel area, highlighted when the finger is inside it, and anywhere
				// else restores the record icon.
				if (event.getY() < recordButtonTop) {
					System.out.println("5");
					Animation littleAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
					Animation bigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
					recordIcon.setVisibility(View.GONE);
					deleteLayout.setVisibility(View.VISIBLE);
					deleteLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
					if ((event.getY() >= delLayoutTop && event.getY() <= delLayoutTop + deleteLayout.getHeight())
							&& (event.getX() >= delLayoutLeft && event.getX() <= delLayoutLeft + deleteLayout.getWidth())) {
						deleteLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
						cancelIcon.startAnimation(littleAnimation);
						cancelIcon.startAnimation(bigAnimation);
					}
				} else {

					recordIcon.setVisibility(View.VISIBLE);
					deleteLayout.setVisibility(View.GONE);
					deleteLayout.setBackgroundResource(0);
				}
			}
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	private void updateVolumeIcon(double amp) {
		// Pairs of levels share an icon: 0–1 amp1, 2–3 amp2 and so on up to 10–11 amp6; anything
		// else, including negatives and 12 or more, shows amp7. An amplitude of 7.8 becomes 7 and
		// shows amp4.
		switch ((int) amp) {
		case 0:
		case 1:
			volumeIcon.setImageResource(R.drawable.amp1);
			break;

		case 2:
		case 3:
			volumeIcon.setImageResource(R.drawable.amp2);

			break;

		case 4:
		case 5:
			volumeIcon.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volumeIcon.setImageResource(R.drawable.amp4);
			break;

		case 8:
		case 9:
			volumeIcon.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volumeIcon.setImageResource(R.drawable.amp6);
			break;
		default:
			volumeIcon.setImageResource(R.drawable.amp7);
			break;
		}
	}

	private void sendVoiceRecord(final ChatRecords chatRecord) {
		// The record is stored locally before the upload starts, so it remains in the chat
		// database even when the upload fails.
		chatRecordDao.insertRecord(chatRecord);
		new UploadMultimediaRequest(activity, chatRecord, true, false, new NetRequest.NetworkCallback() {

			@Override
			public void onSuccess(List list) {
				// Only the first returned item is used, as a MultimediaRecord; an empty list adds
				// nothing. The local file is copied to the name the server returns unless a file
				// already exists there, and a failed copy is only printed, so the record is still
				// added.
				if (list.size() != 0) {
					MultimediaRecord uploadedRecord = (MultimediaRecord) list.get(0);
					try {
						String recordPath = getRecordPath(getApplicationContext(), "/rec/" + uploadedRecord.getContent());
						File recordFile = new File((recordPath));
						if (!recordFile.exists()) {
							FileUtils.copyFile(chatRecord.content, recordPath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					addRecord(uploadedRecord);
				}
			}

			@Override
			public void onFailure(NetworkReasonEnums reasonEnums, String reasonText) {
				ToastUtil.showToast(activity, reasonText);
			}

		});
	}

	/**
	 * @param name
	 *            录音文件名
	 * @param dir
	 *            录音文件存放目录
	 */
	private void startRecording(String name, String dir) {
		recorder.startRecording(name, dir);

		// The first volume reading comes 300 ms after recording starts.
		handler.postDelayed(volumeUpdateTask, 300);
	}

	private void stopRecording() {
		// The polling tasks are removed before the recorder stops, so no poll reads a stopped
		// recorder; errors from stopping, such as in onDestroy when nothing is recording, are
		// printed and swallowed.
		handler.removeCallbacks(stopRecordingTask);
		handler.removeCallbacks(volumeUpdateTask);
		try {
			recorder.stopRecording();
		} catch (Exception e) {
			e.printStackTrace();
		}
		volumeIcon.setImageResource(R.drawable.amp1);

	}

	public String getRecordPath(Context context, String child) {
		// Paths live in the app's own external files directory: "/rec/a.amr" becomes
		// "<dir>//rec/a.amr".
		File dirFile = context.getExternalFilesDir(null);
		return dirFile.getAbsolutePath() + File.separator + child;
	}

	@Override
	public void onRefresh() {
		// The query runs on a new thread after a one-second pause, and the list is updated back on
		// the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				MultimediaRecord multimediaRecord = new MultimediaRecord();
				// Newest first, with limit "offset,20" where offset is the number already shown:
				// with 40 shown, the query asks for rows 41 to 60.
				final List records = multimediaRecordDao.query(multimediaRecord, null, null, null, "Addtime desc",
						chatAdapter.getCount() + ",20");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						chatListView.onRefreshComplete();
						int recordCounts = records.size();
						if (recordCounts != 0) {
							chatAdapter.addRecords(records);
							// Selecting the position equal to the number loaded moves the list by
							// the size of the new page.
							chatListView.setSelection(recordCounts);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public <T> void addRecord(T record) {
		// Saves the record in this baby's store and shows it; any record that is not a
		// MultimediaRecord fails the cast.
		multimediaRecordDao.insert((MultimediaRecord) record);
		chatAdapter.addRecord((MultimediaRecord) record);
	}

	@Override
	public void setRecords(@SuppressWarnings("rawtypes") List records) {
		chatAdapter.setRecords(records);
	}
}
