/*
 * Shows the current user's followed requirements for one category in a horizontal RecyclerView.
 * setcategoty resets the page and flag, registers the skillrefresh receiver, clears the list and
 * calls getdata, which asks Xattention for that user, category and page. The callback wraps each
 * JSON object as an ItemType of type ITEM_ATTENTION_REQUIREMENT and posts the batch as message 0
 * to the handler. The handler appends the batch to datalist, the list the adapter was built over,
 * and notifies the adapter. A skillrefresh broadcast clears the list and fetches again.
 */
package com.garridex.xiaoshi.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.MainRecyclerAdapter;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xattention;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.simple.eventbus.EventBus;

public class ItemAttentionRequiermentVp extends RelativeLayout {

    private RecyclerView hrecyclerview;
    public MainRecyclerAdapter adapter;
    LinearLayoutManager layoutManager;
    private Context context;
    /**
     * True after a reply with a missing or empty array; false after a non-empty one or a category
     * change.
     */
    boolean nodata = false;
    private int lastVisibleItem = 0;
    /**
     * Shared with the adapter from initview and changed only in place (clear, addAll), so the
     * adapter sees the current rows.
     */
    List<ItemType> datalist = new ArrayList<ItemType>();
    int page = 1;
    /**
     * Category sent with each request until setcategoty replaces it.
     */
    String categoryid = "2";

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view, normally the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj must be the List<ItemType> posted by getdata; the cast is unchecked.
                    datalist.addAll((List<ItemType>) msg.obj);
                    // drop duplicate entries before refreshing the list, in the list the adapter
                    // holds, so that later loads reach it too
                    LinkedHashSet<ItemType> unique = new LinkedHashSet<ItemType>(datalist);
                    datalist.clear();
                    datalist.addAll(unique);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    public ItemAttentionRequiermentVp(Context context) {
        super(context);
        this.context = context;
        // A view built in code is not inflated from XML, so onFinishInflate is called here to
        // inflate the layout and build the list; only this constructor registers with EventBus.
        onFinishInflate();
        EventBus.getDefault().register(this);
    }

    public ItemAttentionRequiermentVp(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemAttentionRequiermentVp(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(
                R.layout.item_horizontal_recyclerview, this);
        initview();
        super.onFinishInflate();
    }

    public void setcategoty(String id) {
        categoryid = id;
        nodata = false;
        // Paging is reset before the fetch, so the new category starts at page 1.
        page = 1;
        register();
        // The list is emptied without a notify; the handler's notify after the reply redraws it.
        clear();
        getdata();
    }

    public void clear() {
        if (datalist != null) datalist.clear();
    }

    private void initview() {
        adapter = new MainRecyclerAdapter(context, datalist);
        hrecyclerview = (RecyclerView) findViewById(R.id.hrecyclerview);
        layoutManager = new LinearLayoutManager(context);
        // Horizontal orientation makes the cards scroll sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hrecyclerview.setLayoutManager(layoutManager);
        hrecyclerview.setAdapter(adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        register();
        // Stops broadcasts reaching this view once it leaves the window.
        context.unregisterReceiver(receiver);
    }

    void register() {
        IntentFilter itf = new IntentFilter(
                "skillrefresh");
        context.registerReceiver(receiver, itf);
    }

    public void getdata() {
        // Runs on an OkHttp worker thread. Rows are collected here and handed to the handler,
        // which adds them to the list on the main thread.
        Xattention.getFocusRequiremenet(UserInfo.getUserinfo().uid,
                categoryid, page, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure no message is posted, so the list keeps its current rows.
                        XiaoshiApplication.netnotavailable();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Starts empty so the handler always receives a list: an empty array posts
                        // an empty list, which only triggers a re-notify.
                        List<ItemType> loaded = new ArrayList<ItemType>();
                        try {
                            JSONArray array = HttpUtils.getArray(response);
                            if (array != null && array.length() != 0) {
                                nodata = false;
                                for (int i = 0; i < array.length(); i++) {
                                    Requirement req = Requirement.objectFromData(array
                                            .getJSONObject(i).toString());
                                    ItemType ti = new ItemType();
                                    ti.type = MainRecyclerAdapter.ITEM_ATTENTION_REQUIREMENT;
                                    ti.obj = req;
                                    loaded.add(ti);
                                }
                            } else {
                                nodata = true;
                            }
                        } catch (Exception e) {
                            // Rows parsed before an exception are still posted below.
                            ExceptionUtils.getException(e);
                        }
                        handler.obtainMessage(0, loaded).sendToTarget();
                    }
                });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the skillrefresh action, the one passed to registerReceiver, triggers a reload.
            if (intent.getAction().equals(
                    "skillrefresh")) {
                // Clears and redraws at once, then fetches the same category and page again.
                clear();
                adapter.notifyDataSetChanged();
                getdata();
            }
        }
    };

}
