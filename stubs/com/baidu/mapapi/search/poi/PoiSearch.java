// Stand-in for Baidu's PoiSearch: finds, by keyword (in the name or address) and city, the places
// of the stand-in's data file (/com/baidu/mapapi/pois.json). The result arrives on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.StandInPoiData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This stub has no destroy(), which Baidu's PoiSearch provides for releasing a search instance
 * once it is no longer used.
 */
public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null) {
            return false;
        }
        // The search runs here, on the calling thread, against the local data file, and only the
        // callback is posted; Baidu's PoiSearch instead sends the query to its online service.
        final PoiResult result = search(option);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    private static PoiResult search(PoiCitySearchOption option) {
        PoiResult result = new PoiResult();
        String keyword = option.keyword == null ? "" : option.keyword.trim().toLowerCase();
        if (keyword.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        String city = StandInPoiData.normalizeCity(option.city);
        List<StandInPoiData.Place> inCity = new ArrayList<>();
        Map<String, Integer> elsewhere = new LinkedHashMap<>();
        for (StandInPoiData.Place p : StandInPoiData.places()) {
            boolean match = p.name.toLowerCase().contains(keyword)
                    || (p.address != null && p.address.toLowerCase().contains(keyword));
            if (!match) {
                continue;
            }
            if (StandInPoiData.normalizeCity(p.city).equals(city)) {
                inCity.add(p);
            } else {
                Integer n = elsewhere.get(p.city);
                elsewhere.put(p.city, n == null ? 1 : n + 1);
            }
        }
        if (inCity.isEmpty()) {
            if (elsewhere.isEmpty()) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } else {
                result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
                for (Map.Entry<String, Integer> e : elsewhere.entrySet()) {
                    CityInfo info = new CityInfo();
                    info.city = e.getKey();
                    info.num = e.getValue();
                    result.suggestCities.add(info);
                }
            }
            return result;
        }
        int capacity = Math.max(1, option.pageCapacity);
        int from = Math.max(0, option.pageNum) * capacity;
        if (from >= inCity.size()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        for (StandInPoiData.Place p : inCity.subList(from, Math.min(inCity.size(), from + capacity))) {
            PoiInfo info = new PoiInfo();
            info.name = p.name;
            info.address = option.returnAddr ? p.address : null;
            info.city = p.city;
            info.location = new LatLng(p.lat, p.lng);
            result.pois.add(info);
        }
        result.error = SearchResult.ERRORNO.NO_ERROR;
        return result;
    }
}
