/*
 * Shows the details of one SportsReult received under the extra "SportsResult": sport name and
 * icon from Constant.getSportMode, calories, the start–end time, and six metric tiles, plus a
 * Google map. The tiles share one layout, so each is filled by looking up the same child ids
 * inside a different container. onCreate parses the stored latlon JSON into latlons before asking
 * for the map. onMapReady then draws that route if it has at least two points, and otherwise marks
 * the last position held by AMLocationManager. For sports other than walk, running, riding and
 * mountaineering, the step, distance, speed and pace tiles and the map container are hidden, but
 * the map is still requested.
 */
package com.lanvano.health.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanvano.health.android.BaseFragmentActivity;
import com.lanvano.health.android.entity.SportNameAndIcon;
import com.lanvano.health.android.manager.AMLocationManager;
import com.lanvano.health.android.utils.Constant;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.GCJ02_WGS84Utils;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportsRecorderActivity extends BaseFragmentActivity implements OnMapReadyCallback {

    GillsansTextView tvSportName, tvSportCalorie, tvSportTime, tvSportStarttimeAndEndtime;
    ImageView icon;
    SportsReult sportsResult;

    /**
     * Null or shorter than two points means no route is drawn. Only parserLatlon sets it.
     */
    LatLng latlons[] = null;

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_recorder);
        setStatusBarHeight();
        // The caller must supply a SportsReult under "SportsResult", because the next lines
        // dereference it straight away.
        sportsResult = (SportsReult) getIntent().getSerializableExtra("SportsResult");
        DebugLogger.e("latlon", "Sportresult latlon:"+sportsResult.getLatlon());
        // Parsing happens before getMapAsync, so latlons is ready when onMapReady reads it.
        parserLatlon(sportsResult.getLatlon());
        SportNameAndIcon sportNameAndIcon = Constant.getSportMode(sportsResult.getSportsState());
        initTitleBar(sportNameAndIcon.name);
        icon = findViewById(R.id.sportIcon);
        icon.setImageResource(sportNameAndIcon.iconId);
        tvSportName = findViewById(R.id.tv_sportName);
        tvSportName.setText(sportNameAndIcon.name);
        tvSportTime = findViewById(R.id.tv_sporttime);
        tvSportTime.setText(DateUtils.getSystemDataATimeddMM(sportsResult.getStartTime()));
        tvSportCalorie = findViewById(R.id.tv_sportValue);
        // Integer division drops the remainder, so a stored 2500 shows as 2.
        tvSportCalorie.setText(String.valueOf(sportsResult.getCalorie() / 1000));
        tvSportStarttimeAndEndtime = findViewById(R.id.tv_sportduration);
        tvSportStarttimeAndEndtime.setText(DateUtils.getSystemDataAHm(sportsResult.getStartTime()) + " - " + DateUtils.getSystemDataAHm(sportsResult.getEndTime()));

        // Every tile reuses the ids icon, title, tv_sportValue and tv_sportUnit, so each lookup
        // must be scoped to its tile's container.
        View durationView = findViewById(R.id.layout_duration);
        ImageView durationIcon = durationView.findViewById(R.id.icon);
        durationIcon.setImageResource(R.mipmap.ic_sport_duration);
        GillsansTextView durationTitle = durationView.findViewById(R.id.title);
        durationTitle.setText(R.string.duration);
        GillsansTextView durationTv = durationView.findViewById(R.id.tv_sportValue);
        StringBuffer stringBuffer = new StringBuffer();
        // The duration is split into hours, minutes and seconds. For 3725: hour is 1, min is 62 -
        // 60 = 2, second is 5, which shows "01:02:05".
        int hour = sportsResult.getDuration()/3600;
        int min = sportsResult.getDuration()/60- hour*60;
        int second = sportsResult.getDuration()%60;
        // Values below 10 get a leading "0"; hours of 100 or more print in full.
        durationTv.setText(stringBuffer.append(hour>=10?hour:"0"+hour).append(":")
                .append(min>=10?min:"0"+min).append(":")
                .append(second>=10?second:"0"+second).toString());
        GillsansTextView durationUnitTv = durationView.findViewById(R.id.tv_sportUnit);
        durationUnitTv.setVisibility(View.GONE);

        View heartRateView = findViewById(R.id.layout_heartrate);
        ImageView heartRateIcon = heartRateView.findViewById(R.id.icon);
        heartRateIcon.setImageResource(R.mipmap.ic_sport_heartrate);
        GillsansTextView heartRateTitle = heartRateView.findViewById(R.id.title);
        heartRateTitle.setText(R.string.avg_heartrate);
        GillsansTextView heartRateTv = heartRateView.findViewById(R.id.tv_sportValue);
        heartRateTv.setText(String.valueOf(sportsResult.getAvgHeart()));
        GillsansTextView heartRateUnitTv = heartRateView.findViewById(R.id.tv_sportUnit);
        heartRateUnitTv.setText("bpm");

        View stepView = findViewById(R.id.layout_steps);
        ImageView stepIcon = stepView.findViewById(R.id.icon);
        stepIcon.setImageResource(R.mipmap.ic_sport_step);
        GillsansTextView stepTitle = stepView.findViewById(R.id.title);
        stepTitle.setText(R.string.sport_step);
        GillsansTextView stepTv = stepView.findViewById(R.id.tv_sportValue);
        stepTv.setText(String.valueOf(sportsResult.getStep()));
        GillsansTextView stepUnitTv = stepView.findViewById(R.id.tv_sportUnit);
        stepUnitTv.setText(R.string.sport_step);

        View distanceView = findViewById(R.id.layout_distance);
        ImageView distanceIcon = distanceView.findViewById(R.id.icon);
        distanceIcon.setImageResource(R.mipmap.ic_sport_distance);
        GillsansTextView distanceTitle = distanceView.findViewById(R.id.title);
        distanceTitle.setText(R.string.tatal_distance);
        GillsansTextView distanceTv = distanceView.findViewById(R.id.tv_sportValue);
        // Stored distance over 1000 to two decimals, so 1234 shows "1.23". Locale.ENGLISH keeps
        // the dot as the decimal separator in any device locale.
        distanceTv.setText(String.format(Locale.ENGLISH,"%.2f", (float) sportsResult.getDistance() / 1000));
        GillsansTextView distanceUnitTv = distanceView.findViewById(R.id.tv_sportUnit);
        distanceUnitTv.setText(R.string.km);

        View speedView = findViewById(R.id.layout_speed);
        ImageView speedIcon = speedView.findViewById(R.id.icon);
        speedIcon.setImageResource(R.mipmap.ic_sport_speed);
        GillsansTextView speedTitle = speedView.findViewById(R.id.title);
        speedTitle.setText(R.string.avg_speed);
        GillsansTextView speedTv = speedView.findViewById(R.id.tv_sportValue);
        speedTv.setText(String.format(Locale.ENGLISH,"%.2f", sportsResult.getSpeed()));
        GillsansTextView speedUnitTv = speedView.findViewById(R.id.tv_sportUnit);
        speedUnitTv.setText(R.string.speed_unit);

        View averagePaceView = findViewById(R.id.layout_average_pace);
        ImageView paceIcon = averagePaceView.findViewById(R.id.icon);
        paceIcon.setImageResource(R.mipmap.ic_sport_pace);
        GillsansTextView paceTitle = averagePaceView.findViewById(R.id.title);
        paceTitle.setText(R.string.sport_pace);
        GillsansTextView paceTv = averagePaceView.findViewById(R.id.tv_sportValue);
        short pi = sportsResult.getPi();
        // Pace is split into minutes and seconds without padding, so 365 shows 6'5''.
        paceTv.setText(pi/60+"'"+pi%60+"''");
        GillsansTextView paceUnitTv = averagePaceView.findViewById(R.id.tv_sportUnit);
        paceUnitTv.setVisibility(View.GONE);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back later with the map; nothing else draws on it.
        mapFragment.getMapAsync(this);

        // The map container is hidden here only after getMapAsync has been called, so the callback
        // still runs for these sports.
        if (sportsResult.getSportsState() != SportsMode.WALK
                && sportsResult.getSportsState() != SportsMode.RUNNING
                && sportsResult.getSportsState() != SportsMode.RIDING
                && sportsResult.getSportsState() != SportsMode.MOUNTAINEERING) {
            stepView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
            speedView.setVisibility(View.GONE);
            averagePaceView.setVisibility(View.GONE);
            findViewById(R.id.rl_map).setVisibility(View.GONE);
        }
    }

    /**
     * Expects a JSON array of objects with numeric "lat" and "lon". A null or empty string leaves
     * latlons null. A malformed string is caught and logged, and the screen still opens with no
     * route.
     */
    private void parserLatlon(String latlon) {
        if (TextUtils.isEmpty(latlon)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(latlon);
            // The array is sized to the JSON length, so a one-point array gives length 1, which
            // onMapReady treats as no route.
            latlons = new LatLng[array.length()];
            // Chinese locale: convert WGS84 coordinates to GCJ-02
            boolean isZh = ContextUtil.isZh(this);
            LatLng googleLatLon;
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // isZh is read once before the loop, so every point in one route gets the same
                // conversion.
                if (isZh) {
                    GCJ02_WGS84Utils.LocateInfo info =
                            GCJ02_WGS84Utils.wgs84_To_Gcj02(object.getDouble("lat"), object.getDouble("lon"));
                    googleLatLon = new LatLng(info.getLatitude(), info.getLongitude());
                } else {
                    // A missing "lat" or "lon" in any element throws JSONException, and the catch
                    // below discards the whole route.
                    googleLatLon = new LatLng(object.getDouble("lat"), object.getDouble("lon"));
                }
                latlons[i] = googleLatLon;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            latlons = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            // Removes any polyline or markers already on the map before drawing.
            mMap.clear();
            // A polyline needs two points. With fewer, the screen falls back to the current
            // location instead.
            if (latlons != null && latlons.length > 1) {
                mMap.addPolyline(new PolylineOptions().add(latlons).color(Color.RED).width(5));
                LatLng latLng = latlons[0];
                LatLng latLngEnd = latlons[latlons.length - 1];

                // The first point gets a blue marker and the last point a red one, and the camera
                // centres on the first point at zoom 18.
                mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                mMap.addMarker(new MarkerOptions().position(latLngEnd).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(18)
                        .build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                // These static fields hold the last position from AMLocationManager, and -1 in
                // either is taken as no fix, leaving the map empty.
                double locLatitude = AMLocationManager.googlelat;
                double locLongitude = AMLocationManager.googlelong;
                if (locLatitude == -1 || locLongitude == -1) {
                    return;
                }
                LatLng latLng;
                // The same locale-based conversion as in parserLatlon, so this marker uses the
                // same coordinate system as a drawn route.
                if (ContextUtil.isZh(this)) {
                    GCJ02_WGS84Utils.LocateInfo locateInfo = GCJ02_WGS84Utils.wgs84_To_Gcj02(locLatitude, locLongitude);
                    latLng = new LatLng(locateInfo.getLatitude(), locateInfo.getLongitude());
                } else {
                    latLng = new LatLng(locLatitude, locLongitude);
                }
                mMap.addMarker(new MarkerOptions().position(latLng));
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(18)
                        .build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }
}
