/*
 * Plays back a device's recorded track on a Baidu map. initialize reads the "macid" extra, and
 * initData builds the map controller and TrackTimeSelector. Once the map is ready, it either loads
 * the range given by the "date" and "time" extras or opens the preset time dialog and marks the
 * phone's own position. Results come back through the PlaybackCallback methods: showGpsPoints
 * passes the track to the Handler, which draws it and starts playing. showMarkerMaps caches and
 * shows the stop, lbs and wifi groups, and onLoadFailed hides the controls. Handler messages 2 and
 * 3 collapse and expand the play panel, with a 3-second auto-collapse that touches on the controls
 * hold off.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.calrolix.ffb.desnutilslib.log.LogUtil;
import com.calrolix.timepicker.date.DateUtils;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.google.js.controller.TrackTimeSelector;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.view.PlaybackCallback;
import com.example.BaiduMap.BaseBaiduMaps;
import com.example.BaiduMap.BaiduMapController;
import com.example.BaiduMap.listener.BaiduMapListener;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class PlayBackAct extends BaseFragmentActivity implements View.OnClickListener,
        PlaybackCallback, BaiduMapListener {


    private MyApplication app;
    /**
     * Device id passed to TrackTimeSelector in initData, so initialize must have set it before
     * initData runs.
     */
    private String macId;
    private TrackTimeSelector playbackHelper;
    private TextureMapView mapView;
    private CheckBox playCheckBox, pointCheckBox, lbsCheckBox;
    private LinearLayout playLayout;
    private SeekBar playSeekBar, speedSeekBar;
    private TextView subTextView, addTextView, progressTextView;
    /**
     * Last value of the play seek bar. At 0 the progress label shows the play text, and a tap on
     * the label also starts playback.
     */
    private int progress = 0;
    /**
     * Point count of the last track from showGpsPoints. The percent label is only computed while
     * it is non-zero, so no division by zero happens before a track arrives.
     */
    private int markerCount = 0;
    private BaiduMapController mapController;
    private View playbackCtrlView;
    private RelativeLayout rootLayout;
    /**
     * Lets layoutListener record the two heights on the first layout pass only, so later passes do
     * not overwrite them.
     */
    private boolean firstLayout = true;
    private int layoutHeight, contentHeight;
    private TextView callbackTimeView;


    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (firstLayout) {
                firstLayout = false;
                layoutHeight = rootLayout.getHeight();
                contentHeight = getTopLayout().getHeight();
            }
        }
    };
    /**
     * Latest marker groups, keyed by string and kept so the lbs check box can put groups back on
     * the map without loading again.
     */
    TreeMap<String, MarkerDataEntity> pointMarkers = new TreeMap<>(); //停留点数据
    TreeMap<String, MarkerDataEntity> lbsMarkers = new TreeMap<>();//lbs点数据
    TreeMap<String, MarkerDataEntity> trackMarkers = new TreeMap<>();
    TreeMap<String, MarkerDataEntity> wifiMarkers = new TreeMap<>();//wifi数据
    /**
     * One listener for three check boxes, chosen by view id. Play toggles controller playback, the
     * stop box shows or hides the markers drawn with im_stop, and the lbs box shows or hides the
     * lbs and wifi groups together.
     */
    private CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.btn_play) {
    /*
    * 播放
    * */
                mapController.setPlaying(playCheckBox.isChecked());
            } else if (buttonView.getId() == R.id.cb_p) {
    /*
    * 停止点
    * */
                mapController.setMarkersVisible(R.drawable.im_stop,
                        pointCheckBox.isChecked());

            } else if (buttonView.getId() == R.id.cb_lbs) {
    /*
    * lbs以及wifi
    * */
                mapController.queryMarkers(new BaseBaiduMaps.MarkerQueryListener() {
                    // An empty result means the lbs/wifi groups are not on the map yet, so they
                    // are rebuilt from the cached maps. The argument order must stay point, lbs,
                    // track, wifi to match showMarkerMaps.
                    @Override
                    public void onMarkersQueried(HashMap<String, Marker> markers) {
                        if (markers == null || markers.size() == 0) {
                            showMarkerMaps(pointMarkers, lbsMarkers, trackMarkers, wifiMarkers);//按类型（停留、lbs等）显示数据集合到map，注：传入的参数顺序与方法中的参数顺序有对应关系
                            return;
                        }


                        // Markers already exist, so only the visibility of both groups follows the
                        // box.
                        mapController.setMarkerGroupsVisible(lbsCheckBox.isChecked(),
                                new int[]{R.drawable.ic_lbs, R.drawable.ic_wifi});


                    }
                }, new int[]{R.drawable.ic_lbs, R.drawable.ic_wifi});

            }
        }
    };
    /**
     * Shared by both bars. Speed bar values go straight to the controller, and play bar values
     * seek the track and update the percent label.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (seekBar == speedSeekBar) {
                mapController.setSpeed(i);
            } else {
                progress = i;
                if (markerCount != 0) {
                    // Example: i = 25 with markerCount = 200 gives 0.125, times 100 is 12.5, and
                    // the label shows "12%".
                    float percent = (float) i / (float) markerCount;
                    percent *= 100;
                    progressTextView.setText(((int) percent) + "%");
                }
                // At the start the percent text is replaced with the play text, so "0%" never
                // shows.
                if (progress == 0) {
                    progressTextView.setText(R.string.str_play);
                }
                // The second argument is true while the play box is unchecked, that is, when the
                // seek happens while stopped.
                mapController.seekTo(i, !playCheckBox.isChecked());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void initialize(Bundle savedInstanceState) {
        addBottomLayout(R.layout.frag_playback);  //加载底部Layout
        app = (MyApplication) getApplication();
        app.addActivity(this);

        macId = getIntent().getStringExtra("macid");
        // Always non-null after this, so TrackTimeSelector never receives a null id.
        if(AppHelper.isEmpty(macId)){
            macId ="";
        }
    }

    @Override
    public void showGpsPoints(List<MarkerDataEntity> markerDataEntities) {
        // Set before the hand-off so the seek bar's percent label can divide by it. The list goes
        // to the Handler as message 1, so drawing and view changes run on the main thread.
        markerCount = markerDataEntities.size();
        Message message = new Message();
        message.obj = markerDataEntities;
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    public void showLocatedPoints(final List... lists) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public void showMarkerMaps(final TreeMap... treeMaps) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TreeMap<Integer, TreeMap<String, MarkerDataEntity>> showMap = new TreeMap<>();
                TreeMap<String, MarkerDataEntity> pointTreeMap = new TreeMap<>();
                TreeMap<String, MarkerDataEntity> lbsTreeMap = new TreeMap<>();
                TreeMap<String, MarkerDataEntity> trackTreeMap = new TreeMap<>();
                TreeMap<String, MarkerDataEntity> wifiTreeMap = new TreeMap<>();

                // The maps are copied before the caches are cleared below. The lbs check box
                // passes the cache maps themselves, so clearing first would empty what it passed.
                pointTreeMap.putAll(treeMaps[0]);
                lbsTreeMap.putAll(treeMaps[1]);
                trackTreeMap.putAll(treeMaps[2]);
                wifiTreeMap.putAll(treeMaps[3]);
                // Empty maps are shown too, so a range without point, lbs or wifi markers still
                // replaces the last range's groups.


                if (trackTreeMap.size() == 0) {
                    // A range without track points turns the lbs box on so the lbs and wifi
                    // positions show. If the box was off, this change also runs checkedListener.
                    lbsCheckBox.setChecked(true);
                }
                // The stop box is only made visible when stop points exist. onLoadFailed hides it
                // again.
                if (pointTreeMap.size() != 0) {
                    //如果有停留点刚默认选中
                    pointCheckBox.setChecked(true);
                    pointCheckBox.setVisibility(View.VISIBLE);
                }

                pointMarkers.clear();
                lbsMarkers.clear();
                trackMarkers.clear();
                wifiMarkers.clear();
                pointMarkers.putAll(pointTreeMap);
                lbsMarkers.putAll(lbsTreeMap);
                trackMarkers.putAll(trackTreeMap);
                wifiMarkers.putAll(wifiTreeMap);
//                同时把lbs以及wifi一起加入map集合显示
                showMap.put(R.drawable.im_stop, pointTreeMap);
                if (lbsCheckBox.isChecked()) {
                    showMap.put(R.drawable.ic_lbs, lbsTreeMap);
                    showMap.put(R.drawable.ic_wifi, wifiTreeMap);
                } else {
                    showMap.put(R.drawable.ic_lbs, new TreeMap<String, MarkerDataEntity>());
                    showMap.put(R.drawable.ic_wifi, new TreeMap<String, MarkerDataEntity>());
                }
//                将数据集合添加到图标显示集合
                mapController.showMarkerGroups(showMap, 0, false);
            }
        });


    }

    @Override
    public void syncProgress(int index, boolean isFromUser) {
        if (index == playSeekBar.getProgress()) {
            playCheckBox.setChecked(false);
        } else {
            if (isFromUser) {
                playCheckBox.setChecked(false);
            }
            playSeekBar.setProgress(index);
        }

    }
    /**
     * Reopens the preset time dialog so another range can be loaded. The right title text calls
     * it.
     */
    public void queryTrack(int hours) {
    playbackHelper.showPresetDialog();
    }
    @Override
    public void onBackClicked() {
        app.removeActivity(this);
    }

    @Override
    public void initData() {
        // The right title text lets the user choose a new range. onMapReady hides it when the
        // range came from the intent.
        getBackButton();
        setCenterText(getString(R.string.track_playback));
        callbackTimeView = showRightText();
         callbackTimeView.setText(getString(R.string.str_callback_time));
        callbackTimeView.setOnClickListener(this);

        // Loads tracks for macId and reports back through this activity's PlaybackCallback
        // methods.
        playbackHelper = new TrackTimeSelector(this,this, macId);
        mapView = (TextureMapView) findViewById(R.id.mv_playback);
        playCheckBox = (CheckBox) findViewById(R.id.btn_play);
        pointCheckBox = (CheckBox) findViewById(R.id.cb_p);
        lbsCheckBox = (CheckBox) findViewById(R.id.cb_lbs);
        playLayout = (LinearLayout) findViewById(R.id.rl_play);
        playSeekBar = (SeekBar) findViewById(R.id.seekBar_play);
        speedSeekBar = (SeekBar) findViewById(R.id.sb_speed);
        subTextView = (TextView) findViewById(R.id.tv_sub);
        addTextView = (TextView) findViewById(R.id.tv_add);
        progressTextView = (TextView) findViewById(R.id.imageButton);
        playbackCtrlView = findViewById(R.id.rr_playback_ctrl);

        /**加载地图
         */
        mapController = new BaiduMapController();
        mapController.setContext(PlayBackAct.this.getContext());
        // Zoom level 15. The map must be initialised before listeners are added and before
        // anything is drawn on it.
        mapController.initMap(mapView, 15f, false);
        mapController.setMapMode(0);

        Intent intent = getIntent();
        final String date = intent.getStringExtra("date");
        final String time = intent.getStringExtra("time");
        final DateUtils dateUtils = DateUtils.getInstance();

        // Track loading waits for this callback, so nothing is drawn on a map that is not ready.
        mapController.setOnMapReadyListener(new BaseBaiduMaps.MapReadyListener() {
            @Override
            public void onMapReady() {
                if (!TextUtils.isEmpty(date)) {
                    callbackTimeView.setVisibility(View.GONE);
                    // The time extra is read as "start - end". For example, "08:00 - 10:30" gives
                    // start date + " 08:00" and end date + " 10:30", each then parsed to
                    // milliseconds.
                    String startTime = date + " " + time.split("-")[0].trim();
                    String endTime =  date + " " + time.split("-")[1].trim();
                   long s =  dateUtils.parseToMillis(startTime);
                    long e =  dateUtils.parseToMillis(endTime);
                    LogUtil.d("vivi", "sT-" + s);
                    LogUtil.d("vivi", "eT-" + e);
                    playbackHelper.loadTrack(s, e, true);
                } else {
                    callbackTimeView.setVisibility(View.VISIBLE);
                    // No range was passed in, so the user picks one while the map marks the
                    // phone's current position.
                    playbackHelper.showPresetDialog();

                    mapController.requestLocation(new BaseBaiduMaps.LocationListener() {
                        @Override
                        public void onLocationReceived(BDLocation bdLocation) {
                            MarkerDataEntity locData = new MarkerDataEntity();
                            locData.setLat(bdLocation.getLatitude());
                            locData.setLng(bdLocation.getLongitude());
                            locData.setUser_name(getString(R.string.str_my_position));

                            locData.setMore(false);
                            locData.setMyLoc(true);
                            Marker myLocMarker = mapController.addMarker(locData, true, R.drawable.ic_myloc);
                            Bundle bundle = new Bundle();
                            // Stores the entity on the marker so it can be read back from the
                            // marker under "markerDataEntity".
                            bundle.putSerializable("markerDataEntity", locData);
                            myLocMarker.setExtraInfo(bundle);

                        }
                    });

                }
            }
        });


    }

    @Override
    public void initView() {
        playCheckBox.setOnCheckedChangeListener(checkedListener);
        pointCheckBox.setOnCheckedChangeListener(checkedListener);
        lbsCheckBox.setOnCheckedChangeListener(checkedListener);
        playSeekBar.setOnSeekBarChangeListener(seekBarListener);
        speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
        addTextView.setOnClickListener(this);
        subTextView.setOnClickListener(this);
        progressTextView.setOnClickListener(this);

        // These touch listeners only move the panel's auto-hide timer. They return false, so each
        // view still handles its own touch.
        subTextView.setOnTouchListener(touchListener);
        addTextView.setOnTouchListener(touchListener);
        speedSeekBar.setOnTouchListener(touchListener);
        playSeekBar.setOnTouchListener(touchListener);
        playCheckBox.setOnTouchListener(touchListener);


    }

    @Override
    public void onClick(View view) {
        // Each tap steps the speed bar by one. setProgress then runs seekBarListener, which passes
        // the new speed to the controller.
        if (view == addTextView) {
            int p = speedSeekBar.getProgress();
            if (p <= 10) {
                p += 1;
            } else {
                p = 10;
            }
            speedSeekBar.setProgress(p);
        } else if (view == subTextView) {
            int p = speedSeekBar.getProgress();
            LogUtil.print("vivi", "progress--!!!````" + p);
            // Decrements stop at 0, so the bar is never set below its minimum.
            if (p > 0) {
                p -= 1;
            } else {
                p = 0;
            }
            speedSeekBar.setProgress(p);
        } else if (progressTextView == view) {
            // Tapping the collapsed label expands the panel through message 3. At progress 0 it
            // also starts playback.
            if (playLayout.getVisibility() == View.GONE) {
                handler.sendEmptyMessageDelayed(3, 0);
            }
            if (progress == 0) {
                playCheckBox.setChecked(true);
            }
        } else if (view == callbackTimeView) {
            queryTrack(0);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Map lifecycle calls are forwarded to the controller in each of onDestroy, onPause and
        // onResume.
        mapController.onDestroy();
        // Queued track and panel messages would still touch the destroyed views.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onPause() {
        super.onPause();
        mapController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapController.onResume();
    }

    /**
     * Created with the activity, so messages are handled on the main thread. what = 1 draws a
     * track list, 2 collapses the panel to the progress label, and 3 expands it and schedules a
     * collapse 3 seconds later.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    mapController.setTrackingEnabled(false);
                    playbackCtrlView.setVisibility(View.VISIBLE);
                    mapController.setMapMode(0);
                    List<MarkerDataEntity> list = (List<MarkerDataEntity>) msg.obj;
                    // Bar maximum equals the point count, matching markerCount, so the percent
                    // reaches 100 at the last point.
                    playSeekBar.setMax(list.size());
                    mapController.drawTrack(list, R.drawable.ic_baby_loc, PlayBackAct.this);
                    // The panel is expanded before play is checked. Checking play runs
                    // checkedListener, which starts the controller playing.
                    this.sendEmptyMessage(3);

                    playCheckBox.setChecked(true);
                    break;
                case 2:
                    // Drops other pending collapse messages so one collapse does not repeat after
                    // this one.
                    removeMessages(2);
                    playLayout.setVisibility(View.GONE);
                    progressTextView.setVisibility(View.VISIBLE);
                    progressTextView.setAnimation(AnimationUtils.makeInAnimation(PlayBackAct.this, true));
                    break;
                case 3:
                    // Drops pending expand messages, because each expand posts a new collapse.
                    removeMessages(3);
                    playLayout.setVisibility(View.VISIBLE);
                    playLayout.setAnimation(AnimationUtils.makeInAnimation(PlayBackAct.this, false));
                    progressTextView.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(2, 3 * 1000);
                    break;
            }
        }
    };


    /**
     * ACTION_DOWN cancels any pending collapse. Every other action except MOVE schedules one 3
     * seconds later, so the panel stays open while a control is held.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    handler.removeMessages(2);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    handler.sendEmptyMessageDelayed(2, 3 * 1000);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    handler.sendEmptyMessageDelayed(2, 3 * 1000);
                    break;
                }
                default: {
                    handler.sendEmptyMessageDelayed(2, 3 * 1000);
                    break;
                }
            }
            return false;


        }


    };

    @Override
    public void onLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playbackCtrlView.setVisibility(View.GONE);
                pointCheckBox.setVisibility(View.GONE);
                mapController.clear();
            }
        });

    }
}
