// Stand-in for Baidu location's LocationClient (a device and a map service that are not here):
// start() reports one position, on the main looper, taken from the system property
// "baidu.location" = "lat,lng,city,address[,street]" (default: Beijing, 东长安街). The nearby
// place list comes from the POI stand-in's data file.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.StandInPoiData;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String SETTING = "baidu.location";
    static final String DEFAULT = "39.915119,116.403963,北京市,北京市东城区东长安街,东长安街";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        BMapManager.setContextIfAbsent(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation locate() {
        String[] parts = parse(System.getProperty(SETTING, DEFAULT));
        if (parts == null) {
            Log.w("BaiduStandIn", "bad " + SETTING + ", using the default");
            parts = parse(DEFAULT);
        }
        double lat = Double.parseDouble(parts[0]);
        double lng = Double.parseDouble(parts[1]);
        String city = null;
        String address = null;
        String street = null;
        if (option.needAddress) {
            city = parts[2];
            address = parts[3];
            street = parts.length > 4 ? parts[4] : null;
        }
        List<Poi> pois = null;
        if (option.needPoiList) {
            pois = new ArrayList<>();
            // At most one place goes into this list here; Baidu's client can list several places
            // near the position.
            StandInPoiData.Place near = StandInPoiData.nearest(parts[2], lat, lng);
            if (near != null) {
                pois.add(new Poi(near.name));
            }
        }
        return new BDLocation(lat, lng, city, street, address, pois);
    }

    private static String[] parse(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",", 5);
        if (parts.length < 4) {
            return null;
        }
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        try {
            Double.parseDouble(parts[0]);
            Double.parseDouble(parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        return parts;
    }
}
