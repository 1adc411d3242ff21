/*
 * Replays a device's recorded track on a map page loaded into a WebView, driving the page only
 * through javascript: URLs and answering its string lookups through a bridge named android.
 * Results arrive through callback methods: showGpsPoints hands the point list to the handler,
 * showMarkerMaps caches and sends the stop, LBS, track and Wi-Fi groups, onLoadFailed clears them,
 * and onPhoneLocationChanged places the phone. Playback is a chain of MSG_PLAY messages on the
 * handler; each one draws trackPoints[playIndex] and advances it. The play box, the progress bar
 * and seekToIndex start, pause or move that chain. The listeners and the handler share playIndex,
 * isPause and the bar value, and setting the bar from code fires its listener too.
 */
package com.fendara.guanaibao.google.js.view.act;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrolix.ffb.baseacitylib.view.view.ProgressWebView;
import com.calrolix.ffb.basemapdesn.loader.MapLoader;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.calrolix.ffb.desnutilslib.log.LogUtil;
import com.calrolix.timepicker.date.DateUtils;
import com.fendara.guanaibao.BaseFragmentAct;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.google.js.controller.TrackTimeSelector;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.view.PlaybackCallback;
import com.example.BaiduMap.listener.BaiduMapListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 轨迹回放
 *
 */
public class PlayBackGoogleJsAty extends BaseFragmentAct implements View.OnClickListener, MapLoader.MapCallback, PlaybackCallback, BaiduMapListener {
    private ProgressWebView webView;
    private View playbackCtrlView;

    private TrackTimeSelector timeSelector;

    private CheckBox playCheckBox, stopPointCheckBox, lbsCheckBox;
    private SeekBar playSeekBar, speedSeekBar;

    private TextView speedSubView, speedAddView;
    private TextView callbackTimeView;
    private RelativeLayout rootLayout;
    private LinearLayout playPanel;
    private TextView playHintView;
    /**
     * 设备编号
     */
    private String macId;
    private boolean firstLoad = true;
    private boolean firstLayout = true;
    private int panelHeight;
    private int titleBarHeight;
    /**
     * Copies of the latest groups from showMarkerMaps, kept so that ticking the LBS box can resend
     * the LBS and Wi-Fi groups; onLoadFailed empties them.
     */
    TreeMap<String, MarkerDataEntity> stopMarkers = new TreeMap<>();
    TreeMap<String, MarkerDataEntity> lbsMarkers = new TreeMap<>();
    TreeMap<String, MarkerDataEntity> trackMarkers = new TreeMap<>();
    TreeMap<String, MarkerDataEntity> wifiMarkers = new TreeMap<>();
    /**
     * The points being replayed; only message 1 fills it, and setPlaying does nothing while it is
     * empty.
     */
    List<MarkerDataEntity> trackPoints = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * This handler is created on the activity's thread, so showGpsPoints may post to it from any
     * thread. Codes: 1 track loaded, 2 hide panel, 3 show panel, 12 play tick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    playbackCtrlView.setVisibility(View.VISIBLE);
                    // msg.obj is the list given to showGpsPoints; its items are copied, so each
                    // new track replaces the whole previous one.
                    List<MarkerDataEntity> entities = (List<MarkerDataEntity>) msg.obj;
                    trackPoints.clear();
                    trackPoints.addAll(entities);
                    // Max equals the point count, so a progress of N means N points have been
                    // drawn, and reaching the count marks the end.
                    playSeekBar.setMax(entities.size());
                    // A new track plays from its first point.
                    playIndex = 0;
                    sendEmptyMessage(SHOW_PLAY_PANEL);
                    // Checking the box starts playback through setPlaying, and with an empty list
                    // setPlaying returns at once. If the box is already checked, no change event
                    // fires.
                    playCheckBox.setChecked(true);
                    break;
                case SHOW_PLAY_PANEL:
                    // Drops queued duplicates so the panel is shown once.
                    removeMessages(SHOW_PLAY_PANEL);
                    playPanel.setVisibility(View.VISIBLE);
                    playPanel.setAnimation(AnimationUtils.makeInAnimation(PlayBackGoogleJsAty.this, false));
                    playHintView.setVisibility(View.GONE);
                    // The panel hides itself after 3 seconds unless a press on a control cancels
                    // this (see touchListener).
                    handler.sendEmptyMessageDelayed(HIDE_PLAY_PANEL, 3000);
                    break;
                case HIDE_PLAY_PANEL:
                    /**隐藏控制条*/
                    removeMessages(HIDE_PLAY_PANEL);
                    playPanel.setVisibility(View.GONE);
                    playHintView.setVisibility(View.VISIBLE);
                    playHintView.setAnimation(AnimationUtils.makeInAnimation(PlayBackGoogleJsAty.this, true));
                    break;
                case MSG_PLAY:
                    // Clearing pending ticks first keeps a single tick chain alive even when
                    // several MSG_PLAY messages were queued.
                    removeMessages(MSG_PLAY);
                    int size = trackPoints.size();
                    if (playIndex < size) {
                        MarkerDataEntity markerDataEntity = trackPoints.get(playIndex);
                        LogUtil.d("index", "index=" + playIndex);
                        webView.loadUrl("javascript:movePointGoogleMapFromObj(" + gson.toJson(markerDataEntity) + "," + (playIndex + 1) + ")");

                        // While paused, the tick only redraws the current point and schedules
                        // nothing; seekToIndex relies on this to move the marker without playing.
                        if (!isPause) {
                            playIndex++;
                            // Level 1..10 maps to a delay of 450..0 ms between points; the default
                            // 5 gives (10 − 5) × 50 = 250 ms.
                            int i = 10 - speedLevel;
                            /** 进度条0表示第一个点，loadUrl 的index 1表示第一个点*/
                            playSeekBar.setProgress(playIndex);

                            syncProgress(playIndex, false);
                            handler.sendEmptyMessageDelayed(MSG_PLAY, i * 50);
                        }
                    } else if (size > 0 && !isPause) {
                        playIndex = 0;
                        handler.sendEmptyMessageDelayed(MSG_PLAY, 0);
                        isPause = false;
                    }
                    break;
            }
        }
    };

    /**
     * Exposed to the page as android. getLanguage returns the app string whose resource name is
     * given, or the name itself when no such resource exists, because getIdentifier then returns 0
     * and the exception from getString is caught.
     */
    private Object createJsBridge() {
        return new Object() {
            @JavascriptInterface
            public String getLanguage(String name) {
                try {
                    int resId = getResources().getIdentifier(name, "string", getPackageName());
                    name = getString(resId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return name;
            }
        };
    }

    /**
     * 播放控制
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The play box controls playback only through setPlaying, so code that calls
            // setChecked on it also starts or stops playback.
            if (buttonView.getId() == R.id.btn_play) {
                setPlaying(playCheckBox.isChecked());
            } else if (buttonView.getId() == R.id.cb_p) {
                // The page gets 1 when the stop box is checked and 0 when not, for the im_stop
                // group.
                int flag = 1;
                if (!stopPointCheckBox.isChecked()) {
                    flag = 0;
                }
                webView.loadUrl("javascript:removeMarkerTypes(" + flag + ",'im_stop')");
            } else if (buttonView.getId() == R.id.cb_lbs) {
                int flag = 1;
                if (!lbsCheckBox.isChecked()) {
                    flag = 0;
                } else {
                    // The page got empty LBS/Wi-Fi maps while the box was unchecked, so the cached
                    // ones are sent now.
                    TreeMap<String, TreeMap<String, MarkerDataEntity>> markerTypes = new TreeMap<>();
                    markerTypes.put("ic_lbs", lbsMarkers);
                    markerTypes.put("ic_wifi", wifiMarkers);
                    webView.loadUrl("javascript:addMarkerTypes(" + gson.toJson(markerTypes) + ")");
                }
                // Runs in both states, after any resend above, naming the LBS and Wi-Fi groups
                // together.
                webView.loadUrl("javascript:removeMarkerTypes(" + flag + ",'ic_lbs','ic_wifi')");
            }
        }
    };
    /**
     * 进度条
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // One listener serves both bars, and it also fires for progress set from code, such as
            // on each play tick.
            if (seekBar == speedSeekBar) {
                setSpeedLevel(progress);
            } else {
                // Dragging while playing makes the next tick continue from here; while play is
                // unchecked, seekToIndex redraws this point at once.
                playIndex = progress;
                seekToIndex(progress, !playCheckBox.isChecked());

                if (trackSize != 0) {
                    // Share of points drawn, rounded down: 25 of 200 gives 12%.
                    int percent = (int) ((float) progress / trackSize * 100);
                    playHintView.setText(percent + "%");
                }
                // At the start the hint shows the play label instead of 0%.
                if (playIndex == 0)
                    playHintView.setText(com.fendara.guanaibao.R.string.str_play);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private int playIndex = 0;
    private int trackSize = 0;

    private boolean isPause = false;

    private static final int HIDE_PLAY_PANEL = 2;
    private static final int SHOW_PLAY_PANEL = 3;
    private static final int MSG_PLAY = 12;
    private int speedLevel = 5;
    /**
     * Records the root and title bar heights from the first layout pass only.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        public void onGlobalLayout() {
            if (firstLayout) {
                firstLayout = false;

                panelHeight = rootLayout.getHeight();
                titleBarHeight = getTopLayout().getHeight();
            }
        }
    };

    /**
     * The argument is not read; the time selector's preset dialog opens either way.
     */
    public void queryCallbackTime(int logintime) {
        timeSelector.showPresetDialog();
    }

    /**
     * 设置播放速度
     *
     * @param progress
     */
    public void setSpeedLevel(int progress) {
        // Bar progress p becomes level p + 1, so with a tick delay of (10 − level) × 50 ms, p = 0
        // gives 450 ms and p = 9 gives 0 ms.
        speedLevel = progress + 1;
    }

    /**
     * When paused, this posts one MSG_PLAY, which draws the point at index without advancing. An
     * index equal to the point count is the end: play is unchecked and isPause stays true until
     * play is pressed again, which restarts from 0.
     */
    public void seekToIndex(int index, boolean paused) {
        playIndex = index;
        isPause = paused;
        if (paused) {
            handler.sendEmptyMessage(MSG_PLAY);
        }
        int size = trackPoints.size();
        if (size > 0 && index == size) {
            /**控制条到达终点，更新播放按钮的状态，和进度条设置到最大*/
            syncProgress(size, true);
            isPause = true;

        }
    }

    /**
     * @param index 第几个位置
     */
    @Override
    public void syncProgress(int index, boolean stop) {
        // Unchecking the box reaches setPlaying(false) through its listener, which removes pending
        // ticks before the bar is set.
        if (stop) {
            //直接停止回放
            playCheckBox.setChecked(false);
        }
        playSeekBar.setProgress(index);
    }

    public void setPlaying(boolean playing) {
        // Without a loaded track there is nothing to draw, so the play box has no effect.
        if (trackPoints.size() == 0){return;}
        isPause = !playing;
        if (!playing) {
            handler.removeMessages(MSG_PLAY);
        } else {
            // Clearing before sending keeps a single tick chain, so pressing play twice does not
            // double the speed.
            handler.removeMessages(MSG_PLAY);
            handler.sendEmptyMessage(MSG_PLAY);
        }

    }

    @Override
    public void initialize(Bundle bundle) {
        super.initialize(bundle);
        addBottomLayout(R.layout.frag_google_js_playback);

        Intent intent = getIntent();
        // Taken from the macid extra; a value AppHelper.isEmpty rejects becomes an empty string
        // before TrackTimeSelector receives it.
        macId = intent.getStringExtra("macid");
        if (AppHelper.isEmpty(macId)) {
            macId = "";
        }
    }
    @Override
    public void initData() {

        setCenterText(getString(R.string.track_playback));
        callbackTimeView = showRightText();
        callbackTimeView.setText(getString(R.string.str_callback_time));
        callbackTimeView.setOnClickListener(this);
        timeSelector = new TrackTimeSelector(this, this, macId);

        webView = (ProgressWebView) findViewById(R.id.wv_playback);

        playCheckBox = (CheckBox) findViewById(R.id.btn_play);
        stopPointCheckBox = (CheckBox) findViewById(R.id.cb_p);
        lbsCheckBox = (CheckBox) findViewById(R.id.cb_lbs);
        playPanel = (LinearLayout) findViewById(R.id.rl_play);
        playSeekBar = (SeekBar) findViewById(R.id.seekBar_play);
        speedSeekBar = (SeekBar) findViewById(R.id.sb_speed);

        speedSubView = (TextView) findViewById(R.id.tv_sub);
        speedAddView = (TextView) findViewById(R.id.tv_add);
        playHintView = (TextView) findViewById(R.id.imageButton);
        playbackCtrlView = findViewById(R.id.rr_playback_ctrl);
        Intent intent = getIntent();
        intent.getStringExtra("date");
        intent.getStringExtra("time");
        DateUtils.getInstance();
        // The phone location is requested only once the page first reports 100%, so the
        // setPhoneLocCenter call made with the result reaches a loaded page. firstLoad stops later
        // 100% reports from requesting again.
        webView.setProgressChanged(new ProgressWebView.ProgressListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100 && firstLoad) {
                    firstLoad = false;
                    MapLoader.getInstance(getContext())
                            .init()
                            .setContext(getContext().getApplicationContext())
                            .requestPhoneLocation(getContext(), PlayBackGoogleJsAty.this);
                }

            }
        });
        // The bridge is added before loadUrl so the page can call android.getLanguage while it
        // loads.
        webView.addJavascriptInterface(createJsBridge(), "android");
        webView.loadUrl("file:///android_asset/mapv3.html");

    }

    /**
     * Listeners are attached to views found in initData, so this must run after it.
     */
    @Override
    public void initView() {
        playCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        stopPointCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        lbsCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        playSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        speedSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        speedAddView.setOnClickListener(this);
        speedSubView.setOnClickListener(this);

        playHintView.setOnClickListener(this);

        speedSubView.setOnTouchListener(touchListener);
        speedAddView.setOnTouchListener(touchListener);
        speedSeekBar.setOnTouchListener(touchListener);
        playSeekBar.setOnTouchListener(touchListener);
        playCheckBox.setOnTouchListener(touchListener);

    }

    /**
     * Holding any control keeps the panel up: a press cancels the pending hide, and a release,
     * cancel or any other action schedules one 3 seconds later. Returning false leaves each event
     * to the view, so the bars and buttons still respond.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handler.removeMessages(HIDE_PLAY_PANEL);
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                default:
                    handler.sendEmptyMessageDelayed(HIDE_PLAY_PANEL, 3000);
                    break;
            }
            return false;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending play ticks and panel messages would still call the destroyed views.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v == speedAddView) {
            int progress = speedSeekBar.getProgress();
            // Steps the speed bar up by one. SeekBar clamps the value to its max, and the bar
            // listener updates speedLevel.
            if (progress <= 10) {
                progress++;
            } else {
                progress = 10;
            }
            speedSeekBar.setProgress(progress);
        } else if (v == speedSubView) {
            int progress = speedSeekBar.getProgress();
            LogUtil.i("vivi", "progress--!!!````" + progress);

            // Steps down by one, never below 0.
            if (progress > 0) {
                progress--;
            } else {
                progress = 0;
            }
            speedSeekBar.setProgress(progress);
        } else if (playHintView == v) {//展开播放条
            // Shows the panel only when it is hidden. At index 0, checking play also starts
            // playback; elsewhere the tap only reveals the controls.
            if (playPanel.getVisibility() == View.GONE) {
                handler.sendEmptyMessageDelayed(SHOW_PLAY_PANEL, 0);
            }
            if (playIndex == 0) {
                playCheckBox.setChecked(true);
            }
            return;
        } else if (v == callbackTimeView) {/**回放*/
            queryCallbackTime(0);
            return;
        }

    }

    @Override
    public void showGpsPoints(List<MarkerDataEntity> playbackListEntities) {
        // trackSize is set at once on the caller's thread, while the list reaches trackPoints
        // later through message 1 on the handler.
        trackSize = playbackListEntities.size();
        Message message = new Message();
        message.obj = playbackListEntities;
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    public void onLoadFailed() {
        // The views and the WebView are touched on the UI thread: the controls are hidden, the
        // caches emptied and the page asked to delete its overlays.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playbackCtrlView.setVisibility(View.GONE);
                stopPointCheckBox.setVisibility(View.GONE);
                stopMarkers.clear();
                lbsMarkers.clear();
                trackMarkers.clear();
                wifiMarkers.clear();
                webView.loadUrl("javascript:deleteOverlays()");//清除overLayers里的；
            }
        });
    }

    @Override
    public void showMarkerMaps(final TreeMap... treeMaps) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TreeMap<String, TreeMap<String, MarkerDataEntity>> markerTypes = new TreeMap<>();
                TreeMap<String, MarkerDataEntity> stopMap = new TreeMap<>();//停车点
                TreeMap<String, MarkerDataEntity> lbsMap = new TreeMap<>();//LBS
                TreeMap<String, MarkerDataEntity> trackMap = new TreeMap<>();//轨迹点
                TreeMap<String, MarkerDataEntity> wifiMap = new TreeMap<>();//WI-FI
                // The raw maps are copied into typed maps, which are both cached below and sent to
                // the page.
                stopMap.putAll(treeMaps[0]);
                lbsMap.putAll(treeMaps[1]);
                trackMap.putAll(treeMaps[2]);
                wifiMap.putAll(treeMaps[3]);
                // Empty maps are sent too, so a range without stop, LBS or Wi-Fi points still
                // replaces the last range's groups, and its track points are still drawn.
                int size = trackMap.size();
                // With no track points, the LBS box is ticked, so the LBS and Wi-Fi groups below
                // are sent with their contents.
                if (size == 0) {
                    //没有轨迹时默认勾选上
                    lbsCheckBox.setChecked(true);
                }
                if (stopMap.size() != 0) {
                    //有停车点显示 默认显示
                    stopPointCheckBox.setChecked(true);
                    stopPointCheckBox.setVisibility(View.VISIBLE);
                }
                // The caches are replaced, not merged, so they match the groups of the last range
                // received.
                stopMarkers.clear();
                lbsMarkers.clear();
                trackMarkers.clear();
                wifiMarkers.clear();
                stopMarkers.putAll(stopMap);
                lbsMarkers.putAll(lbsMap);
                trackMarkers.putAll(trackMap);
                wifiMarkers.putAll(wifiMap);
                markerTypes.put("im_stop", stopMap);

                // With the box unchecked the page gets empty LBS and Wi-Fi groups, while the
                // caches above keep the real ones.
                if (lbsCheckBox.isChecked()) {
                    markerTypes.put("ic_lbs", lbsMap);
                    markerTypes.put("ic_wifi", wifiMap);
                } else {
                    markerTypes.put("ic_lbs", new TreeMap<String, MarkerDataEntity>());
                    markerTypes.put("ic_wifi", new TreeMap<String, MarkerDataEntity>());
                }
                Gson gson = new Gson();
                String json = gson.toJson(markerTypes);
                webView.loadUrl("javascript:addMarkerTypes(" + json + ")");
                //画轨迹
                if (size != 0) {
                    json = gson.toJson(trackMap);
                    webView.loadUrl("javascript:drawlines(" + json + ")");
                }
            }
        });
    }

    @Override
    public void showLocatedPoints(List... lists) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    @Override
    public void onPhoneLocationChanged(Context context, final Location location) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Latitude and longitude are formatted with %s and sent as JS string literals,
                // followed by the icon name and 1.
                webView.loadUrl(String.format("javascript:setPhoneLocCenter(\"%s\",\"%s\",\"%s\",1)", location.getLatitude(), location.getLongitude(), "ic_area_phone_loc"));
            }
        });

    }

}
