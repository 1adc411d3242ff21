/*
 * Lets the user pick a time range for track playback and loads the track for it. A preset dialog
 * offers fixed ranges or opens a custom dialog whose two rows, start and end, are filled through a
 * date-time picker. parseRange turns those rows into milliseconds, and applyRange enforces a
 * three-day cap before loadTrack fetches the history. loadTrack sorts the points into GPS, stay,
 * LBS and WiFi groups and passes them to the PlaybackCallback. rangeItems, rangeAdapter and both
 * dialogs are shared fields, so showRangeDialog must run before the picker or parseRange touch
 * them.
 */
package com.fendara.guanaibao.google.js.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.calrolix.ffb.basemapdesn.utils.MapConfig;
import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnutilslib.log.LogUtil;
import com.calrolix.timepicker.DateTimePicker;
import com.calrolix.timepicker.date.DateUtils;
import com.calrolix.timepicker.date.TimePickerConfig;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.bean.CarInfo;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.presenter.BasePresenter;
import com.fendara.guanaibao.request.HistoryTravelLoader;
import com.fendara.guanaibao.util.CarMarkerConverter;
import com.fendara.guanaibao.view.PlaybackCallback;
import com.fendara.guanaibao.view.adapter.TimeHistoryAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class TrackTimeSelector extends BasePresenter {


    private final Context context;
    private final PlaybackCallback playbackCallback;
    /**
     * Device id whose stored BabyInfo supplies the id and name used on every loadTrack call.
     */
    private String macId;

    public TrackTimeSelector(Context context, PlaybackCallback playbackCallback, String macId) {

        this.context = context;
        this.playbackCallback = playbackCallback;
        this.macId = macId;
    }


    /**
     * Turns the two rows of rangeItems into {start, end} in milliseconds. A row that still holds
     * only its bare label leaves its slot at 0, which rangeClickListener reads as "not chosen". A
     * chosen row is label + ":" + time, so the substring skips the label and the one separator
     * character. The rest is split on a space, then on "-" and ":". For example, 08:07 on day 5 of
     * month 3 gives calendar.set(year, 2, 5, 8, 7).
     */
    private long[] parseRange() {
        String tagStart = rangeItems.get(0);
        long startMillis = 0l;
        long[] time = new long[2];
        if (!tagStart.equals(context.getString(R.string.guiji_start))) {
            // 自定义开始时间
            Calendar calendar;
            int year, month, date, hour, minute;
            String time_selected = tagStart.substring(
                    (context.getString(R.string.guiji_start).length())+1,
                    tagStart.length());

            calendar = Calendar.getInstance();
            String[] dateAndTime = time_selected.split(" ");
            String date_time = dateAndTime[0];
            String hour_min = dateAndTime[1];
            String[] dateParts = date_time.split("-");
            String[] timeParts = hour_min.split(":");
            LogUtil.log("lumo", "\tString[0]---- " + timeParts[0]);
            LogUtil.log("lumo", "\tString[1]---- " + timeParts[1]);
            year = (int) Double.parseDouble(dateParts[0]);
            month = (int) Double.parseDouble(dateParts[1]);
            date = (int) Double.parseDouble(dateParts[2]);
            hour = (int) Double.parseDouble(timeParts[0]);
            minute = (int) Double.parseDouble(timeParts[1]);
            // Calendar months are zero-based, so the one-based month from the text is lowered by
            // one. Seconds and milliseconds keep the values from Calendar.getInstance, because
            // this set call leaves them alone.
            calendar.set(year, month - 1, date, hour, minute);
            startMillis = calendar.getTimeInMillis();
            LogUtil.log("lumov", "mil----" + startMillis);
            LogUtil.log("lumo", "timeInMillisSta!!!!!!!"
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startMillis)));
            time[0] = startMillis;
        }


        // The end row at index 1 is parsed the same way, comparing it against the end label
        // instead.
        String tagEnd = rangeItems.get(1);

        if (!tagEnd.equals(context.getString(R.string.guiji_end))) {
            // 自定义结束时间
            Calendar calendar = null;
            int min = 0;
            int year = 0;
            int month = 0;
            int date = 0;
            int hour = 0;
            String time_selected = tagEnd
                    .substring((context.getString(R.string.guiji_end).length())+1,
                            tagEnd.length());

            String[] dateAndTime = time_selected.split(" ");
            String date_time = dateAndTime[0];
            String hour_min = dateAndTime[1];

            String[] dateParts = date_time.split("-");
            String[] timeParts = hour_min.split(":");

            calendar = Calendar.getInstance();
            year = (int) Double.parseDouble(dateParts[0]);
            month = (int) Double.parseDouble(dateParts[1]);
            date = (int) Double.parseDouble(dateParts[2]);
            hour = (int) Double.parseDouble(timeParts[0]);
            min = (int) Double.parseDouble((timeParts[1]));
            calendar.set(year, month - 1, date, hour, min);
            long endMillis = calendar.getTimeInMillis();

            LogUtil.log("lumo", "end!!!!!!!"
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(calendar.getTimeInMillis())));

            time[1] = endMillis;

        }

        return time;
    }

    private DateTimePicker timePicker;

    /**
     * type 0 edits the start row and 1 edits the end row, and the picker opens at the current
     * time. Confirming a start immediately opens the end picker, so a custom range is entered
     * start first. The click handler writes to rangeItems and rangeAdapter, which exist only after
     * showRangeDialog.
     */
    public void showTimePicker(final int type) {
        final Calendar calendar;
        int year;
        int month;
        int date;
        int hour;
        int min;

        String title_start = context.getResources().getString(R.string.startTime_empty);
        String title_end = context.getResources().getString(R.string.endTime_empty);
        LayoutInflater inflater = LayoutInflater.from(context);

        View pickerView = inflater.inflate(R.layout.timepicker, null);
        TimePickerConfig.init(context);

        timePicker = new DateTimePicker(pickerView, true);

        timePicker.textSize = TimePickerConfig.getTextSize();
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        date = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);

        timePicker.initWheels(year, month, date, hour, min);
        String title = title_start;

        if (type == 1) {
            title = title_end;
        }

        new AlertDialog.Builder(context, R.style.mydialogstyle_duan_oil)
                .setTitle(title)
                .setView(pickerView)
                .setPositiveButton(context.getResources().getString(R.string.home_queding),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String tag_start = context.getResources().getString(R.string.guiji_start);
                                if (type == 0) {
                                    // Inserting at 0 pushes the old start row to index 1, and
                                    // removing that object brings the list back to two rows.
                                    // Removal goes by equality, so if the new row equals the old
                                    // one the first match is dropped, which leaves the same list.
                                    rangeItems.add(0, tag_start + ":"
                                            + timePicker.getSelectedTime());
                                    rangeItems.remove(rangeItems.get(1));

                                    showTimePicker(1);

                                } else {
                                    String tag_end = context.getResources().getString(R.string.guiji_end);
                                    // The same swap is done at index 1: the old end row moves to
                                    // index 2 and is removed there.
                                    rangeItems.add(1, tag_end + ":" + timePicker.getSelectedTime());
                                    rangeItems.remove(rangeItems.get(2));

                                }
                                // The adapter wraps rangeItems itself, so the list view only needs
                                // a refresh to show the new row.
                                rangeAdapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.home_quxiao),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .show();

    }

    /**
     * presetDialog is null whenever no preset dialog is open, and showPresetDialog relies on this
     * to build a new one.
     */
    ListView presetList;
    Dialog presetDialog;
    /**
     * Holds two rows while the custom dialog is in use: start at index 0 and end at index 1, each
     * either its bare label or "label:time".
     */
    private List<String> rangeItems;
    private ListView rangeList;
    private ArrayAdapter<String> rangeAdapter;
    private Dialog rangeDialog;
    private TextView cancelView;
    private TextView confirmView;


    /**
     * If the store has no BabyInfo for macId, one is built from macId and the app name, so a
     * request is still sent. showDialog is passed through to the history request.
     */
    public void loadTrack(long start, long end, final boolean showDialog) {

        BabyInfo babyInfo = BabyInfoDao.getInstance(context).getBabyInfo(macId);

        if (babyInfo == null) {
            babyInfo = new BabyInfo();
            babyInfo.Macid = macId;
            babyInfo.BabyName = context.getString(R.string.app_name);
        }
        final String id = babyInfo.Macid;
        final String name = babyInfo.BabyName;
        final String type = MapConfig.mapType;
        HistoryTravelLoader.request(context, id, name, start, end, type, true, showDialog,
                new NetCallback.NetworkCallback() {
                    @Override
                    public void onFailure(NetworkReasonEnums reason, String msg) {
                        showMessage(context, msg);
                        playbackCallback.onLoadFailed();

                    }

                    @Override
                    public void onSuccess(List data) {
                        // count numbers LBS and WiFi points together in arrival order, so labels
                        // run 1, 2, 3 across both kinds. previousTime is the time of the last GPS
                        // point, and 0 means none has been seen yet.
                        int count = 0;
                        long previousTime = 0;
                        List<MarkerDataEntity> gpsList = new ArrayList<>();
                        TreeMap<String, MarkerDataEntity> stopMarkers = new TreeMap<>();
                        TreeMap<String, MarkerDataEntity> lbsMarkers = new TreeMap<>();
                        TreeMap<String, MarkerDataEntity> gpsMarkers = new TreeMap<>();
                        TreeMap<String, MarkerDataEntity> wifiMarkers = new TreeMap<>();

                        List<MarkerDataEntity> typeStop = new ArrayList<>();
                        List<MarkerDataEntity> typeLbs = new ArrayList<>();
                        List<MarkerDataEntity> typeWifi = new ArrayList<>();

                        DateUtils dateUtils = DateUtils.getInstance();


                        for (final CarInfo item : (List<CarInfo>) data) {
                            MarkerDataEntity point = CarMarkerConverter.toMarkerData(item);
                            //gps
                            if (point.getSetSignalType()
                                    .equals("0")) {
                                // sim_id becomes the point's timestamp, so the map key is "gps_"
                                // plus that time. Two points with the same time share a key, and
                                // the later replaces the earlier in the map, while gpsList keeps
                                // both.
                                point.setSim_id(point.getDatetime() + "");

                                gpsList.add(point);
                                gpsMarkers.put("gps_" + point.getSim_id(), point);

                                long datetime = point.getDatetime();
                                // Integer division truncates to whole minutes. For example,
                                // 10:00:00 to 10:07:30 is 450000 ms, which gives 7 minutes and so
                                // a stay. A gap of 4 min 59 s gives 4, and no stay is made.
                                long gapMinutes = (datetime - previousTime) / 1000 / 60;

                                // a gap of five minutes or more between gps points is a stay point
                                if (previousTime != 0 && gapMinutes >= 5) {
                                    // The stay marker is a copy, so the GPS point itself stays
                                    // unchanged in gpsList and gpsMarkers. The copy sits at the
                                    // later point's position but is keyed by previousTime, the
                                    // start of the stay.
                                    MarkerDataEntity copy = (MarkerDataEntity) point.deepCopy(point);

                                    copy.setMyLoc(true);
                                    copy.setEnable(true);
                                    copy.setExpire(false);
                                    copy.setHangxiang(0);

                                    String duringTime = dateUtils.formatDuration(context, datetime - previousTime);
                                    String begin = dateUtils.formatDate(previousTime, "yyyy-MM-dd HH:mm:ss");
                                    String finish = dateUtils.formatDate(datetime, "yyyy-MM-dd HH:mm:ss");

                                    String stayLabel = String.format(context.getString(R.string.str_stay_point),
                                            duringTime) + "\n"
                                            + String.format(context.getString(R.string.str_stay_start),
                                            begin) + "\n"
                                            + String.format(context.getString(R.string.str_stay_end),
                                            finish);
                                    copy.setUser_name(stayLabel);
                                    copy.setSim_id(previousTime + "");
                                    stopMarkers.put("stop_" + copy.getSim_id(), copy);
                                    typeStop.add(copy);

                                }

                                // Updated only for GPS points, so LBS or WiFi points arriving
                                // between two GPS points do not split the gap.
                                previousTime = datetime;

                            }
                            //lbs or wifi
                            else {
                                count++;
                                point.setUser_name(context.getString(R.string.str_serial_number) + count);
                                point.setMyLoc(false);
                                point.setEnable(true);
                                point.setExpire(false);
                                point.setMotionState("0");
                                point.setSim_id(point.getDatetime() + "");
                                if (point.getSetSignalType()
                                        .equals("16")) {

                                    point
                                            .setMotionDescription("LBS");
                                    lbsMarkers.put("lbs_" + point.getSim_id(), point);

                                    typeLbs.add(point);


                                } else {
                                    point.setMotionDescription("WIFI");
                                    wifiMarkers.put("wifi_" + point.getSim_id(), point);
                                    typeWifi.add(point);
                                }

                            }
                        }

                        // Results are delivered in three calls in this order. The TreeMaps iterate
                        // in the string order of their prefixed keys.
                        playbackCallback.showGpsPoints(gpsList);
                        playbackCallback.showMarkerMaps(stopMarkers, lbsMarkers, gpsMarkers, wifiMarkers);
                        playbackCallback.showLocatedPoints(typeStop, typeLbs, typeWifi);
                    }
                });
    }

    public boolean applyRange(long start, long end) {
        // This is three days, 259200000 ms. A range of exactly three days passes, while a longer
        // one is rejected with a message and nothing is loaded.
        long MAX_INTERVAL = 3 * 24 * 3600 * 1000;
        if (end - start > MAX_INTERVAL) {
            showMessage(context, context.getString(R.string.str_history_choose_time_tip));
            return false;
        }
        // The loading dialog is always requested for ranges chosen through this method.
        loadTrack(start, end, true);

        return true;
    }

    /**
     * Covers the hour ending now: both ends come from the same currentTimeMillis reading, exactly
     * 3600000 ms apart.
     */
    public long[] getLastHourRange() {
        long[] time = new long[2];
        long millis = System.currentTimeMillis();
        long startMillis;
        startMillis = millis - 1000 * 60 * 60;
        time[0] = startMillis;
        time[1] = millis;
        LogUtil.log("lumo",
                "获取一小时的日期---"
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(startMillis)));
        return time;
    }

    /**
     * Runs from today's 00:00:00 on the device clock up to now.
     */
    public long[] getTodayRange() {
        long startMillis;
        long[] time = new long[2];
        long millis = System.currentTimeMillis();
        // 获取当前时间的毫秒数
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // 获取当前时间的年
        int month = calendar.get(Calendar.MONTH);
        // 获取当前时间的月
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, date, 0, 0, 0);
        startMillis = calendar.getTimeInMillis();

        LogUtil.log("lumo", "getDayTime---"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(startMillis)));

        time[0] = startMillis;
        time[1] = millis;
        return time;
    }

    /**
     * The start is found by subtracting the hours since midnight plus 24 from now, then the
     * minutes; seconds and milliseconds are not subtracted. For example, at 14:35:20 going back 38
     * h 35 min gives yesterday 00:00:20. The end is exactly one day after the start.
     */
    public long[] getYesterdayRange() {
        long startMillis;
        long[] time = new long[2];
        long millis = System.currentTimeMillis();
        // 获取当前时间的毫秒数
        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        LogUtil.log("lumo", "h--" + h);
        LogUtil.log("lumo", "min--" + min);
        startMillis = millis - (3600 * 1000) * (h + 24) - (min * 60 * 1000);

        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        LogUtil.log("lumo", "获取昨天的开始时间---" + form.format(new Date(startMillis)));
        long oneDay = (long) 24 * 3600 * 1000;

        time[0] = startMillis;
        time[1] = startMillis + oneDay;
        LogUtil.log("lumo", "获取昨天的结束时间---" + form.format(new Date(time[1])));
        return time;
    }

    /**
     * Works like getYesterdayRange with 48 extra hours. For example, at 14:35 the start is 00:00
     * two days ago and the end is 24 hours later.
     */
    public long[] getDayBeforeRange() {
        long startMillis;
        long[] time = new long[2];
        long millis = System.currentTimeMillis();

        // 获取当前时间的毫秒数
        Calendar calendar = Calendar.getInstance();
        int h = calendar
                .get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // 获取当前时间的分
        LogUtil.log("lumo", "h--" + h);
        LogUtil.log("lumo", "min--" + min);
        startMillis = millis - (3600 * 1000) * (h + 24 * 2) - (min * 60 * 1000);

        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        LogUtil.log("lumo", "获取前一天的时间---" + form.format(new Date(startMillis)));
        long oneDay = (long) 24 * 3600 * 1000;

        time[0] = startMillis;
        time[1] = startMillis + oneDay;
        LogUtil.log("lumo", "获取前一天的结束时间---" + form.format(new Date(time[1])));
        return time;
    }

    /**
     * Builds a new custom-range dialog on each call, with a fresh rangeItems holding the two bare
     * labels, so earlier picks are cleared. Its list shares presetClickListener, and its cancel
     * and confirm views go to rangeClickListener.
     */
    public void showRangeDialog() {
        rangeDialog = new Dialog(context, R.style.mydialogstyle_history);

        View view = LayoutInflater.from(context).inflate(R.layout.dilaog_select_time_history_act, null);

        rangeList = (ListView) view.findViewById(R.id.listView_select_time_histoty);
        rangeItems = new ArrayList<>();
        rangeItems.add(context.getResources().getString(R.string.guiji_start));
        rangeItems.add(context.getResources().getString(R.string.guiji_end));

        rangeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rangeItems);
        rangeList.setAdapter(rangeAdapter);
        rangeList.setOnItemClickListener(presetClickListener);

        cancelView = (TextView) view.findViewById(R.id.tv_cancel_dialog);
        confirmView = (TextView) view.findViewById(R.id.tv_pos_dialog);
        // The same layout as the preset dialog is reused, and the confirm view is made visible
        // here.
        confirmView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(rangeClickListener);
        confirmView.setOnClickListener(rangeClickListener);

        rangeDialog.setContentView(view);
        rangeDialog.setCancelable(true);
        rangeDialog.show();
    }

    /**
     * Serves both the preset list and the custom-range list, telling them apart by which
     * AdapterView sent the click. Preset positions follow the order the labels are added in
     * showPresetDialog.
     */
    private AdapterView.OnItemClickListener presetClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (adapterView == presetList) {
                long[] range;
                if (position == 0) {
                    // 前天
                    range = getDayBeforeRange();
                    applyRange(range[0], range[1]);
                    presetDialog.dismiss();
                } else if (position == 1) {
                    // 昨天
                    range = getYesterdayRange();
                    applyRange(range[0], range[1]);
                    presetDialog.dismiss();
                } else if (position == 2) {
                    // 今天
                    range = getTodayRange();
                    applyRange(range[0], range[1]);
                    presetDialog.dismiss();
                } else if (position == 3) {
                    // 一小时内
                    range = getLastHourRange();
                    applyRange(range[0], range[1]);
                    presetDialog.dismiss();
                } else if (position == 4) {
                    // The preset dialog is dismissed before the custom dialog opens, and its
                    // dismiss listener then sets presetDialog back to null.
                    presetDialog.dismiss();
                    //自定义
                    showRangeDialog();
                }
            } else if (adapterView == rangeList) {
                if (position == 0) {
                    showTimePicker(0);
                } else if (position == 1) {
                    showTimePicker(1);
                }


            }
        }
    };

    /**
     * Cancel closes the custom dialog without loading anything. Confirm parses both rows, where 0
     * means a row was not chosen.
     */
    private View.OnClickListener rangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_cancel_dialog) {
                rangeDialog.dismiss();
            } else if (v.getId() == R.id.tv_pos_dialog) {
                long[] range = parseRange();

                if (range[0] == 0) {
                    Toast.makeText(context,
                            context.getResources().getString(
                                    R.string.startTime_empty), Toast.LENGTH_LONG).show();
                } else if (range[1] == 0 || range[1] < range[0]) {
                    // An end before the start is asked for again, as a missing one is.
                    Toast.makeText(context,
                            context.getResources().getString(
                                    R.string.endTime_empty), Toast.LENGTH_LONG).show();
                } else {
                    // The dialog closes even when applyRange rejects a range longer than three
                    // days.
                    applyRange(range[0], range[1]);
                    rangeDialog.dismiss();
                }
            }
        }
    };

    /**
     * Does nothing while a preset dialog is open. The dismiss listener resets the field to null on
     * any dismiss, so the next call builds the dialog again.
     */
    public void showPresetDialog() {
        if (presetDialog == null) {
            presetDialog = new Dialog(context, R.style.mydialogstyle_history);

            View view = LayoutInflater.from(context).inflate(R.layout.dilaog_select_time_history_act, null);

            presetList = (ListView) view.findViewById(R.id.listView_select_time_histoty);
            List<String> strings = new ArrayList<>();
            strings.add(context.getResources().getString(R.string.guiji_qiantian));
            strings.add(context.getResources().getString(R.string.guiji_zuotian));
            strings.add(context.getResources().getString(R.string.guiji_jintian));
            strings.add(context.getResources().getString(R.string.guiji_yixiaoshiqian));
            strings.add(context.getResources().getString(R.string.guiji_zidingyi));
            TimeHistoryAdapter adapter = new TimeHistoryAdapter(context, strings);
            presetList.setAdapter(adapter);
            presetList.setOnItemClickListener(presetClickListener);

            TextView cancelButton = (TextView) view.findViewById(R.id.tv_cancel_dialog);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presetDialog.dismiss();
                }
            });

            presetDialog.setContentView(view);
            presetDialog.setCancelable(true);
            presetDialog.show();
            presetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    presetDialog = null;
                }
            });
        }
    }
}
