/*
 * Location picker built on Baidu location and place search. At start, LocationClient gets one fix.
 * That fix sets the city and a default keyword (the street), and builds a "current location"
 * PoiInfo. It then runs a city search. Each successful search rebuilds pois with that entry at
 * index 0, followed by the hits, and LocationAdapter displays that list. Pressing Enter repeats
 * the search in the same city with the typed keyword. Choosing a row, or the no-location option,
 * packs the choice into JSON and returns it as the "address" extra.
 */
package com.garridex.xiaoshi.baidumap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchActivity extends BaseActivity implements View.OnClickListener, OnGetPoiSearchResultListener, BDLocationListener {

    private PoiSearch mPoiSearch = null;
    private LinearLayout activity_poi_search;
    private EditText et_search;
    private ListView list;
    private RelativeLayout search_bar;
    private ImageView clear;
    private TextView nolocation;
    LocationAdapter adpter;
    /**
     * Passed to the search as pageCapacity, so it caps each result page at 20 entries. It is not a
     * distance.
     */
    int radius = 20;

    /**
     * Defaults used until a location fix replaces them. Search results arriving before a fix come
     * from this city and keyword.
     */
    String city = "北京";
    String searchkey = "北京";
    LatLng pt;
    LocationClient locationClient;
    /**
     * The same list instance is given to the adapter, so clearing and refilling it, then calling
     * notifyDataSetChanged, refreshes the ListView.
     */
    List<PoiInfo> pois;
    InputMethodManager imm;
    /**
     * The current-location entry. It stays null until the first location fix.
     */
    PoiInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search);
        ((TextView) findViewById(R.id.title)).setText("需求位置");
        findViewById(R.id.back).setOnClickListener(this);
        initview();
    }

    private void initview() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        pois = new ArrayList<>();
        mPoiSearch = PoiSearch.newInstance();
        // The result listener is registered before any search can be started.
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        activity_poi_search = (LinearLayout) findViewById(R.id.activity_poi_search);
        search_bar = (RelativeLayout) findViewById(R.id.search_bar);
        et_search = (EditText) findViewById(R.id.et_search);
        nolocation = (TextView) findViewById(R.id.nolocation);
        clear = (ImageView) findViewById(R.id.clear);
        list = (ListView) findViewById(R.id.list);
        adpter = new LocationAdapter(this, pois);
        list.setAdapter(adpter);

        nolocation.setOnClickListener(this);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                clear.setVisibility(View.GONE);
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Reacts only to the key-down of Enter and returns false, so the key event still
                // reaches the EditText's default handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    if (TextUtils.isEmpty(et_search.getText())) {
                        XiaoshiApplication.Otoast("请输入内容");
                    } else {
                        searchCity();
                    }
                }
                return false;
            }
        });
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!et_search.getText().toString().isEmpty()) {
                    clear.setVisibility(View.VISIBLE);
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions map directly to pois, so position 0 returns the current-location
                // entry.
                resultaddress(pois.get(position));
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() <= 0) {
                    clear.setVisibility(View.GONE);
                } else
                    clear.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Location starts last, after the views and the adapter exist, because the location
        // callback calls searchCity, which uses clear and et_search.
        initLocation();
    }

    /**
     * Converts the chosen place to JSON with lat, lng, info (the address), city and name, returns
     * it with result code 0 and closes the screen. A null info sends "{}".
     */
    public void resultaddress(PoiInfo info) {
        JSONObject obj = new JSONObject();
        if (info != null) {
            try {
                obj.put("lat", info.location.latitude);
                obj.put("lng", info.location.longitude);
                obj.put("info", info.address);
                obj.put("city", info.city);
                obj.put("name", info.name);
            } catch (JSONException e) {
                ExceptionUtils.getException(e);
            }
        }
        Intent it = new Intent();
        it.putExtra("address", obj.toString());
        setResult(0, it);
        finish();
    }

    /**
     * Reads the activity's pois list directly rather than a copy.
     */
    public class LocationAdapter extends BaseAdapter {

        private List<PoiInfo> list;
        private Context context;

        public LocationAdapter(Activity activity, List<PoiInfo> list) {
            if (list != null) {
                this.list = list;
            }
            context = activity;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                // Inflates a new row only when there is no recycled view. Recycled rows reuse the
                // holder stored in the tag.
                convertView = LayoutInflater.from(PoiSearchActivity.this).inflate(R.layout.item_location, null);
                vh = new PoiSearchActivity.ViewHolder();
                vh.location = (TextView) convertView.findViewById(R.id.location);
                vh.locationdetail = (TextView) convertView.findViewById(R.id.locationdetail);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // the first entry is always the device's own location
            vh.location.setText(position == 0 ? "当前位置" : list.get(position).name);
            // Index 0 can hold null when a search finishes before the first location fix. That row
            // then shows "当前位置" with an empty detail, and tapping it returns "{}".
            vh.locationdetail.setText(list.get(position) == null ? "" : list.get(position).address);
            return convertView;
        }

    }

    public static class ViewHolder {
        TextView location, locationdetail;
    }

    void hideimm() {
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    void showimm() {
        imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.nolocation:
                // Choosing "no location" returns the empty JSON object "{}".
                resultaddress(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            // The city is replaced only when both the address and the city are present. Otherwise
            // the previous city is kept.
            if (bdLocation.getAddress() != null && bdLocation.getCity() != null)
                city = bdLocation.getCity();
            if (bdLocation.getStreet() != null)
                searchkey = bdLocation.getStreet();
            pt = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // Further location updates stop after the first non-null result.
            locationClient.stop();

            // Builds the entry shown first in the list. Its name is the first nearby POI when the
            // fix includes any, otherwise the street.
            info = new PoiInfo();
            LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            info.location = latLng;
            info.city = bdLocation.getCity();
            info.address = bdLocation.getAddrStr();
            if (bdLocation.getPoiList() != null && bdLocation.getPoiList().size() > 0) {
                Poi poi = bdLocation.getPoiList().get(0);
                info.name = poi.getName();
            } else {
                info.name = bdLocation.getStreet();
            }
            // Searches straight away, using the street as the keyword unless the search box
            // already has text.
            searchCity();
        }
    }

    /**
     * Text in the box replaces searchkey and stays in it. With an empty box, the previous keyword
     * is searched again. Only the first page is requested.
     */
    public void searchCity() {
        clear.setVisibility(View.GONE);
        hideimm();
        if (!TextUtils.isEmpty(et_search.getText())) {
            searchkey = et_search.getText().toString();
        }

        mPoiSearch.searchInCity((new PoiCitySearchOption())
                .city(city)
                .keyword(searchkey)
                .pageNum(0)
                .isReturnAddr(true)
                .pageCapacity(radius)
        );
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // On a null result or "not found", a toast is shown and the current list is left
        // unchanged.
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Rebuilds the list: clear, insert info at 0, then append the hits. For example, 20
            // hits give 21 rows.
            pois.clear();
            pois.add(0, info);
            pois.addAll(result.getAllPoi());
            adpter.notifyDataSetChanged();
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            String strInfo = "在";
            // Lists each suggested city followed by a comma, so with two suggestions the message
            // ends with a comma just before "找到结果". Error codes not handled here change nothing.
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(this, strInfo, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    private void initLocation() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with bd09ll coordinates. Address, description and POI list are
        // requested because onReceiveLocation reads the city, street, address string and POI list.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        // Results arrive in onReceiveLocation, which this activity registered above.
        locationClient.start();
    }

    @Override
    public String getPagename() {
        // Page name reported to the base activity.
        return "定位";
    }
}
