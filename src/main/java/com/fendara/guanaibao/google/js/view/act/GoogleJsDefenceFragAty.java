/*
 * Lets the user view and edit a circular safe-area fence on a map web page for the device named by
 * the "macid" intent extra, then upload it. One local Fence holds the center, radius and on/off
 * status. The seek bar, the switch, the page's JavaScript bridge and location results all write
 * into it, and the save button hands it to the presenter. Once the page reports full progress, a
 * first circle is drawn and the saved fence and the newest device location are requested. Drawing
 * is done by loading javascript: URLs into the WebView.
 */
package com.fendara.guanaibao.google.js.view.act;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calrolix.ffb.baseacitylib.view.view.ProgressWebView;
import com.calrolix.ffb.basemapdesn.geocoder.reverse.ReverseGeocoder;
import com.calrolix.ffb.basemapdesn.listener.OnAddressListener;
import com.calrolix.ffb.basemapdesn.loader.MapLoader;
import com.calrolix.ffb.lib_discreteseekbar.widgets.discreteseekbar.DiscreteSeekBar;
import com.fendara.guanaibao.BaseFragmentAct;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Fence;
import com.fendara.guanaibao.bean.NewestLoc;
import com.fendara.guanaibao.google.js.controller.GoogleFencePresenter;
import com.fendara.guanaibao.google.js.view.FenceCallback;

public class GoogleJsDefenceFragAty extends BaseFragmentAct implements View.OnClickListener, MapLoader.MapCallback, FenceCallback {

    /**
     * The bar's progress is an offset from minRadius, so its range 0 to 800 covers radii of 200 to
     * 1000 metres.
     */
    private DiscreteSeekBar radiusBar = null;
    private int minRadius = 200; // the origin of the RadiusBar
    // the end of the seekBar unit m
    private int maxRadius = 1000;
    // the value of the circle's radius
    private int radius = 0;
    private String macid;
    private Intent intent;
    private ProgressWebView fenceWebView;
    private ImageView monitorIcon;
    private TextView timeView;
    private TextView contentView;
    private TextView addrView;
    private View babyLocLayout;
    private View phoneLocLayout;
    private TextView saveView;
    private ToggleButton fenceSwitch;
    private TextView phoneLocView;
    private TextView babyLocView;
    /**
     * Cleared on the first progress report of 100, so the initial draw and the two loads happen
     * only once.
     */
    boolean firstLoad = true;
    private Fence fence;
    /**
     * Set once a fence with a non-zero radius has been loaded, so the first location result does
     * not move that saved center.
     */
    private boolean fenceLoaded;
    private GoogleFencePresenter fenceController;

    private Object createJsBridge() {
        return new Object() {
            @JavascriptInterface
            public String returnFenceCenterLatLng(double lat, double lng) {
                fence.defenceLat = lat;
                fence.defenceLon = lng;
                showAddress(lat, lng, addrView);
                return "";
            }
        };
    }

    public void showAddress(double lat, double lng, final TextView addressView) {
        ReverseGeocoder.getAddress(this, lat, lng, true, new OnAddressListener() {
            @Override
            public void onAddress(final String address, String addressCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addressView.setText(address);
                    }
                });
            }
        });
    }

    /**
     * Builds the page call from plain concatenation, e.g. radius 200, lat 22.5, lng 114.0 and
     * center 0 give "javascript:setFence(1, 200,22.5,114.0,0)". Callers pass center 1 after a
     * phone fix and 0 elsewhere.
     */
    public void drawFence(int radius, double lat, double lng, int center) {
        fenceWebView.loadUrl("javascript:setFence(1, "+ radius + "," + lat + "," + lng + "," + center +")");
    }

    /**
     * Sends only the radius, with first argument 0 where drawFence sends 1.
     */
    public void updateRadius(int radius) {
        fenceWebView.loadUrl("javascript:setFence(0, "+ radius +")");
    }


    @Override
    public void onPhoneLocationChanged(Context context, Location location) {

        // The coordinates go through %s and are quoted as strings. This call adds a trailing 1
        // that the device-location call in showLoc leaves out.
        fenceWebView.loadUrl(String.format("javascript:setPhoneLocCenter(\"%s\",\"%s\",\"%s\",1)", location.getLatitude(), location.getLongitude(), "ic_area_phone_loc"));

        // The phone's position becomes the fence center, and the circle is redrawn there.
        fence.defenceLat = location.getLatitude();
        fence.defenceLon = location.getLongitude();

        drawFence((int) fence.defenceRad, fence.defenceLat, fence.defenceLon, 1);
    }

    @Override
    public void initView() {

        // These views are assigned in initData, so this has to run after it.
        babyLocLayout.setOnClickListener(this);
        phoneLocLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);

    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        addBottomLayout(R.layout.google_js_fragaty_fence);
        fence = new Fence();
        // A new fence starts at the minimum radius of 200 m.
        radius = minRadius;
        fence.defenceRad = radius;
        intent = getIntent();
        macid = intent.getStringExtra("macid");
        fence.macid = macid;
    }

    @Override
    public void initData() {
        setCenterText(getString(R.string.fragaty_safe_area));
        saveView = showRightText();
        fenceWebView = (ProgressWebView) findViewById(R.id.wv_fence);
        monitorIcon = (ImageView) findViewById(R.id.iv_monitoring);
        timeView = (TextView) findViewById(R.id.tv_time);
        contentView = (TextView) findViewById(R.id.tv_content);
        addrView = (TextView) findViewById(R.id.tv_addr);
        phoneLocView = (TextView) findViewById(R.id.phone_loc);
        babyLocView = (TextView) findViewById(R.id.baby_loc);
        babyLocLayout = findViewById(R.id.ll_baby_loc);
        phoneLocLayout = findViewById(R.id.ll_phone_loc);

        fenceSwitch = (ToggleButton) findViewById(R.id.tb_item_function_lv);
        radiusBar = (DiscreteSeekBar) findViewById(R.id.seekBar_play);

        radiusBar.setMax(maxRadius - minRadius);
        // Only changes the value shown on the bar, e.g. progress 300 is shown as 500.
        radiusBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                return value + minRadius;
            }
        });
        radiusBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // While dragging, only the stored radius follows the bar. The map is updated when
                // the touch ends.
                fence.defenceRad = (minRadius + value);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // On release the radius is recomputed from the final progress and sent to the
                // page.
                radius = (minRadius + seekBar.getProgress());

                fence.defenceRad = radius;
                updateRadius(radius);
            }
        });


        fenceSwitch.setOnClickListener(switchListener);


        fenceWebView.addJavascriptInterface(createJsBridge(), "android");

        // The presenter gets this activity twice, once as the FenceCallback whose showFence and
        // showLoc receive its results.
        fenceController = new GoogleFencePresenter(this, this);

        // once the page has finished loading, draw the fence and fetch the data
        fenceWebView.setProgressChanged(new ProgressWebView.ProgressListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A page may report 100 more than once. The firstLoad flag keeps the fetches from
                // repeating.
                if (newProgress == 100 && firstLoad) {
                    firstLoad = false;

                    // Draws the current local fence right away, before either load returns.
                    drawFence((int) fence.defenceRad, fence.defenceLat, fence.defenceLon, 0);
                    // isFirst is true here, which lets showLoc keep a saved fence's center.
                    fenceController.loadNewestLocation(true, macid);
                    fenceController.loadFence(macid);
                }
            }
        });
        // The page is loaded only after the progress listener and the bridge are attached, so its
        // first report of 100 is seen.
        fenceWebView.loadUrl("file:///android_asset/mapv3.html");
    }

    @Override
    public void showFence(Fence fence) {
        try {
            // A null fence or a zero radius counts as no saved fence. In that case the current
            // local fence is drawn unchanged.
            if (fence != null && fence.defenceRad != 0) {
                String status = "" + fence.defenceStatus;
                // The status is compared as text, so any value other than 0 turns the switch on.
                if (!status.equals("0") && status != "0") {
                    fenceSwitch.setChecked(true);
                } else {
                    fenceSwitch.setChecked(false);
                }
                radius = (int) (fence.defenceRad);
                // Turns the radius back into a bar offset, e.g. 500 m gives progress 300.
                radiusBar.setProgress((radius - minRadius));
                // From here on, edits and uploads apply to the loaded fence object instead of the
                // one built in initialize.
                this.fence = fence;
                fenceLoaded = true;
            }
            // show fence;
            drawFence((int) this.fence.defenceRad, this.fence.defenceLat, this.fence.defenceLon, 0);
        } catch (Exception e) {
            // A failure is printed and not passed on, so the screen stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void showLoc(boolean isFirst, NewestLoc loc) {
        if (loc != null) {
            // The device location becomes the fence center and the circle is redrawn there. On the
            // first load (isFirst) a saved fence keeps its center, as on the Baidu screen.
            fenceWebView.loadUrl(String.format("javascript:setPhoneLocCenter(\"%s\",\"%s\",\"%s\")", loc.Lat, loc.Lon, "ic_area_baby_loc"));
            if (isFirst && fenceLoaded)
                return;
            // The device's position is stored as the fence center before redrawing.
            fence.defenceLat = loc.Lat;
            fence.defenceLon = loc.Lon;
            drawFence((int) fence.defenceRad, fence.defenceLat, fence.defenceLon, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (babyLocLayout == v) {
            // isFirst is false, so showLoc always moves the center to the device.
            fenceController.loadNewestLocation(false, macid);
        } else if (phoneLocLayout == v) {
            // The phone's position comes back through onPhoneLocationChanged.
            MapLoader.getInstance(this).init().setContext(getApplicationContext()).requestPhoneLocation(this, this);
        } else if (v == saveView) {
            // Uploads the fence as it now stands: center, radius, status and macid.
            fenceController.uploadFence(fence);
        }
    }


    /**
     * The click arrives after the toggle has flipped, so isChecked already shows the new state. It
     * maps to status 1 or 0.
     */
    View.OnClickListener switchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (fenceSwitch.isChecked()) {
                fence.defenceStatus = (1);
            } else {
                fence.defenceStatus = (0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the field nulled, which releases the page and its bridge.
        if (fenceWebView != null) {
            fenceWebView.destroy();
            fenceWebView = null;
        }
    }
}
