/*
 * Sets up the map for a map screen. attachMap binds the map, installs the marker-tap and map-tap
 * handlers and adds a hidden bottom bar to the map view, so init must run first for the bar's
 * views to have a context. A marker tap reads the MarkerDataEntity from the marker's extra info
 * and fills the bar with its text and, when the entity has more actions, one button per action
 * code, each routed to the ActionListener. A map tap hides the bar. The accuracy and fence circles
 * are single overlays, replaced on every draw.
 */
package com.example.BaiduMap;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.calrolix.ffb.basemapdesn.callback.AddressCallback;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.calrolix.ffb.basemapdesn.geocoder.reverse.ReverseGeocoder;
import com.calrolix.ffb.basemapdesn.listener.ActionListener;
import com.calrolix.ffb.basemapdesn.listener.OnAddressListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * A map screen's map: markers with their data, a bottom bar showing the tapped marker's data and its
 * action buttons, the accuracy circle, the fence circle, map taps, the phone's position and addresses.
 */
public class BaiduMapHelper extends BaseBaiduMaps {

    public interface MapClickListener {
        void onMapClick(LatLng point);
    }

    /** Action code of the SOS button every baby marker's bar offers. */
    private static final int ACTION_SOS = 3;

    private ActionListener actionListener;
    private MapClickListener mapClickListener;
    private Circle accuracyCircle;
    private Circle fenceCircle;
    private LinearLayout bottomBar;
    private TextView bottomText;
    private LinearLayout buttonRow;
    /**
     * The marker whose data the bar is showing, so updateMarker can tell when a moved marker needs
     * the bar rebuilt.
     */
    private Marker shownMarker;

    public void init(Context context) {
        this.context = context;
    }

    public void attachMap(MapView view, float zoom) {
        bindMap(view, zoom);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showBottom(marker);
                return true;
            }
        });
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Any tap on the map outside a marker hides the bar before the caller's listener
                // runs.
                setBottomVisibility(View.GONE);
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(point);
                }
            }
        });

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        bottomBar.setBackgroundColor(Color.WHITE);
        bottomBar.setPadding(16, 16, 16, 16);
        bottomText = new TextView(context);
        bottomText.setTextColor(Color.BLACK);
        buttonRow = new LinearLayout(context);
        bottomBar.addView(bottomText);
        bottomBar.addView(buttonRow);
        bottomBar.setVisibility(View.GONE);
        // Added to the map view itself, pinned to the bottom edge at full width, so the bar
        // overlays the map.
        view.addView(bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The marker's name, description and time, and (for a baby marker) its action buttons. */
    private void showBottom(Marker marker) {
        shownMarker = marker;
        // Relies on the entity that addMarker stores under this key.
        final MarkerDataEntity entity = (MarkerDataEntity) marker.getExtraInfo().getSerializable("markerDataEntity");
        StringBuilder text = new StringBuilder(entity.getUser_name() == null ? "" : entity.getUser_name());
        if (entity.getMotionDescription() != null) {
            text.append('\n').append(entity.getMotionDescription());
        }
        // Shows the heart time when the entity asks for it and the system time otherwise; a time
        // of 0 or less adds no line.
        long time = entity.isShowHeartTime() ? entity.getHeart_time() : entity.getSys_time();
        if (time > 0) {
            // The time is read as epoch milliseconds and printed in the device's default time
            // zone.
            text.append('\n').append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
        }
        bottomText.setText(text);

        // The row is emptied on every call, so a marker without more actions shows no buttons left
        // over from the previous marker.
        buttonRow.removeAllViews();
        if (entity.isMore()) {
            // A TreeMap orders the buttons by action code, and putting SOS after the expansion
            // entries overrides any entry that also uses code 3.
            TreeMap<Integer, String> actions = new TreeMap<>();
            if (entity.getExpansionMarkerData() != null) {
                actions.putAll(entity.getExpansionMarkerData().treeMap);
            }
            actions.put(ACTION_SOS, "SOS");
            for (final Map.Entry<Integer, String> action : actions.entrySet()) {
                Button button = new Button(context);
                button.setText(action.getValue());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            // Each button captures its own action code and the tapped marker's
                            // entity, so tapping other markers later does not change what it
                            // reports.
                            actionListener.onAction(action.getKey(), entity);
                        }
                    }
                });
                // A width of zero with weight 1 splits the row equally among the buttons.
                buttonRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    /** Moves the marker; with moveTo the map centres on it. A shown bar follows the marker's new data. */
    public void updateMarker(boolean moveTo, Marker marker, double lat, double lng, BaiduMap map) {
        marker.setPosition(new LatLng(lat, lng));
        if (moveTo) {
            map.setCenter(marker.getPosition());
        }
        // Only the marker whose bar is on screen triggers a rebuild, and the rebuild reads that
        // marker's current extra info.
        if (marker == shownMarker && bottomBar.getVisibility() == View.VISIBLE) {
            showBottom(marker);
        }
    }

    /** Centres the map on the marker (none: nothing), with showInfo also showing its bar. */
    public void focusMarker(Marker marker, boolean showInfo) {
        if (marker == null) {
            return;
        }
        baiduMap.setCenter(marker.getPosition());
        if (showInfo) {
            showBottom(marker);
        }
    }

    /** The accuracy circle of a LBS/WIFI fix (one at a time). */
    public void drawCircle(double lat, double lng, int radius) {
        clearCircle();
        accuracyCircle = baiduMap.addOverlay(new Circle(new LatLng(lat, lng), radius));
    }

    public void clearCircle() {
        if (accuracyCircle != null) {
            accuracyCircle.remove();
            accuracyCircle = null;
        }
    }

    /** The safe-area circle (one at a time; without a centre none is drawn). */
    public void drawFence(LatLng center, int radius) {
        if (fenceCircle != null) {
            fenceCircle.remove();
            fenceCircle = null;
        }
        // A null centre only removes the previous fence.
        if (center != null) {
            fenceCircle = baiduMap.addOverlay(new Circle(center, radius));
        }
    }

    public void setBottomVisibility(int visibility) {
        bottomBar.setVisibility(visibility);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void moveTo(LatLng latLng) {
        baiduMap.setCenter(latLng);
    }

    public void setLocationListener(LocationListener listener) {
        // Despite the setter name, this starts a location request right away instead of storing
        // the listener.
        requestLocation(listener);
    }

    public void setMapClickListener(MapClickListener mapClickListener) {
        this.mapClickListener = mapClickListener;
    }

    /** The address of the position, handed to the callback with the TextView off the UI thread. */
    public void getAddress(double lat, double lng, final TextView textView, final AddressCallback callback) {
        // The geocoder's addressCode is dropped; the callback gets the address text together with
        // the TextView it should fill.
        ReverseGeocoder.getAddress(context, lat, lng, true, new OnAddressListener() {
            @Override
            public void onAddress(String address, String addressCode) {
                callback.onAddress(address, textView);
            }
        });
    }
}
