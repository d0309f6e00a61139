/*
 * Shows a banner carousel whose entries come from the server, a cached copy or a built-in list,
 * and opens an entry's link in WebViewActivity when tapped. The carousel view, the image list and
 * the host activity are static, so every update writes to the most recently inflated view through
 * the most recent setactivity activity. update and updateBanner follow the same path: fetch the
 * banner array, cache it under BANNAR on success, fall back to the cache and then to the built-in
 * list on failure, and hand the JSON to setdata, which parses it on the UI thread.
 */
package com.garridex.xiaoshi.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.WebViewActivity;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.view.BannerView;
import com.garridex.xiaoshi.view.BinnerView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemBinnerView extends RelativeLayout {
    static BinnerView binner;
    static BannerView binner2;
    // built-in banner list used when the request fails and nothing is cached
    static String bannarstring="[{\"hrefurl\":\"http://www.bannerhome.example\",\"imgurl\":\"\",\"orderId\":2},{\"hrefurl\":\"\",\"imgurl\":\"\",\"orderId\":1},{\"hrefurl\":\"\",\"imgurl\":\"\",\"orderId\":3}]";
    static String category = "1";
    Context context;
    int delay=4000;
    public ItemBinnerView(Context _context) {
        super(_context);
        context = _context;
        // Views built in code miss the inflater's onFinishInflate call, so the constructor makes
        // it.
        onFinishInflate();
    }

    public ItemBinnerView(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
    }

    public ItemBinnerView(Context _context, AttributeSet attrs, int defStyleAttr) {
        super(_context, attrs, defStyleAttr);
        context = _context;
    }
    /**
     * Must be set through setactivity before any response reaches setdata, which posts its work to
     * this activity's UI thread.
     */
    static Activity activity;

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.item_homebinner, this);
        initview();
        super.onFinishInflate();
    }
    /**
     * Replaced as a whole by each setdata; the click listener reads whichever list is current.
     */
    static ArrayList<BannerView.BinnerImage> imglist;
    private void initview() {
        binner2 = (BannerView) findViewById(R.id.binner2);
        binner2.setOnBannerItemClickListener(new BannerView.OnBannerItemClickListener() {
            @Override
            public void onClick(int position) {
                // A tap before any data arrives, or at a position not in imglist, throws, and the
                // catch reduces it to a logged no-op.
                try {
                    Intent it = new Intent(context, WebViewActivity.class);
                    it.putExtra("title", "");
                    it.putExtra("url", imglist.get(position).hrefurl);
                    context.startActivity(it);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        RelativeLayout.LayoutParams params= (LayoutParams) binner2.getLayoutParams();
        // Keeps the banner at 536/1080 of the window width: a width of 1080 gives 536, and 720
        // gives 720*536/1080 = 357 after integer division.
        params.height=(XiaoshiApplication.getInstance().getWindowWidth())*536/1080;
        binner2.setLayoutParams(params);
    }
    public static final String BANNAR = "bannar";
    public void setactivity(Activity _activity){
        activity=_activity;
        // The first request is sent with category "-1" as soon as the activity is stored.
        update("-1");
    }
    public void update(String category){
        // The category argument is passed straight to the request.
        Xrequirement.getBanner(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
                // On failure the last cached server list wins; the built-in list is used only when
                // the cache is empty.
                if(!TextUtils.isEmpty(ValueStorage.getString(BANNAR))){
                    setdata(ValueStorage.getString(BANNAR));
                }else{
                    setdata(bannarstring);
                }
            }
            @Override
            public void onResponse(Call call, Response response) {
                try {
                   JSONArray res=HttpUtils.getArray(response);
                    // When getArray gives null, neither the cache nor the carousel changes.
                    if (res!=null) {
                        // The cache is written before display, so a later failure can still show
                        // this list.
                        ValueStorage.put(BANNAR,res.toString());
                        setdata(res.toString());
                    }
                }catch (Exception e){
                    ExceptionUtils.getException(e);
                }
            }
        },category);

    }
    /**
     * Reads "imgurl" and "hrefurl" in lower case, as the server and the built-in list write them.
     */
    static void setdata(String s){
        // Callers run on OkHttp threads, so parsing and the view update are posted to the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array=new JSONArray(s);
                    // A new list is built on every call, so a reload replaces all entries instead
                    // of adding to them.
                    imglist = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj=array.getJSONObject(i);
                        BannerView.BinnerImage imge = new BannerView.BinnerImage();
                        // A missing key leaves that field at its default, and the entry is still
                        // added.
                        if (obj.has("imgurl")) {
                            imge.imgurl = obj.getString("imgurl");
                        }
                        if (obj.has("hrefurl")) {
                            imge.hrefurl = obj.getString("hrefurl");
                        }
                        imglist.add(imge);
                    }
                    // An empty array leaves the carousel showing its previous images.
                    if (imglist != null && imglist.size() > 0) {
                        binner2.setList(imglist);
                    }
                }catch (Exception e){
                    ExceptionUtils.getException(e);
                }
            }
        });
    }
    /**
     * A static form of update for callers without an instance. It uses the same static carousel
     * and activity, so an ItemBinnerView must already be inflated and given an activity.
     */
    public static void updateBanner(String category){
        Xrequirement.getBanner(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
                if(!TextUtils.isEmpty(ValueStorage.getString(BANNAR))){
                    setdata(ValueStorage.getString(BANNAR));
                }else{
                    setdata(bannarstring);
                }
            }
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONArray res=HttpUtils.getArray(response);
                    if (res!=null) {
                        ValueStorage.put(BANNAR,res.toString());
                        setdata(res.toString());
                    }
                }catch (Exception e){
                    ExceptionUtils.getException(e);
                }
            }
        },category);
    }
}
