// Part of the Baidu location and POI search stand-in (not a Baidu class): the places of the
// stand-in's map, read once from the class path at /com/baidu/mapapi/pois.json.
package com.baidu.mapapi;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInPoiData {

    public static final class Place {
        public final String name;
        public final String address;
        public final String city;
        public final double lat;
        public final double lng;

        Place(String name, String address, String city, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static List<Place> places;

    private StandInPoiData() {
    }

    public static synchronized List<Place> places() {
        if (places == null) {
            places = load();
        }
        return places;
    }

    /** "北京" and "北京市" name the same city. */
    public static String normalizeCity(String city) {
        if (city == null) {
            return "";
        }
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** The place of the city nearest to the point, or null if the city has none. */
    public static Place nearest(String city, double lat, double lng) {
        String c = normalizeCity(city);
        Place best = null;
        double bestDist = Double.MAX_VALUE;
        for (Place p : places()) {
            if (!normalizeCity(p.city).equals(c)) {
                continue;
            }
            double d = (p.lat - lat) * (p.lat - lat) + (p.lng - lng) * (p.lng - lng);
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    private static List<Place> load() {
        List<Place> list = new ArrayList<>();
        try (InputStream in = StandInPoiData.class.getResourceAsStream("/com/baidu/mapapi/pois.json")) {
            if (in == null) {
                Log.w("BaiduStandIn", "pois.json not on the class path");
                return list;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONArray array = new JSONArray(new String(out.toByteArray(), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new Place(o.getString("name"), o.optString("address"), o.getString("city"),
                        o.getDouble("lat"), o.getDouble("lng")));
            }
        } catch (Exception e) {
            Log.w("BaiduStandIn", "cannot read pois.json", e);
        }
        return Collections.unmodifiableList(list);
    }
}
