/*
 * Shows one user's skills in a horizontally scrolling RecyclerView that loads page by page. setuid
 * stores the user id and requests the current page. When scrolling stops with the last item
 * visible, the scroll listener advances page and requests the next one. Each response is parsed
 * off the main thread into rows, which the handler appends to datalist, the same list the adapter
 * renders. An empty or missing page sets nodata, and after that getdata returns without sending a
 * request.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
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
import com.garridex.xiaoshi.model.Skill;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xskill;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;

public class ItemSkillHorizontal extends RelativeLayout {
    Context context;

    /**
     * Renders datalist directly, so handler changes become visible after notifyDataSetChanged.
     */
    public MainRecyclerAdapter adapter;
    List<ItemType> datalist;
    String uid;
    boolean nodata = false;
    private RecyclerView hrecyclerview;
    LinearLayoutManager layoutManager;
    /**
     * Refreshed on every scroll callback and read when scrolling becomes idle.
     */
    private int lastVisibleItem = 0;
    /**
     * Set by the scroll listener just before getdata, so a failure can tell a next-page load from
     * the first one.
     */
    private boolean nextpage = false;

    public ItemSkillHorizontal(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }


    public ItemSkillHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemSkillHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.item_horizontal_recyclerview, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {

        datalist = new ArrayList<>();
        adapter = new MainRecyclerAdapter(context, datalist);
        hrecyclerview = (RecyclerView) findViewById(R.id.hrecyclerview);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hrecyclerview.setLayoutManager(layoutManager);
        hrecyclerview.setAdapter(adapter);
        hrecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped and the last adapter item is visible;
                // with 10 items, lastVisibleItem must be 9.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // page advances before the request is sent; message 2 moves it back if the
                    // request fails.
                    page++;
                    nextpage = true;
                    getdata();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * Must be called before any scroll-triggered load, since getdata sends uid with every request.
     */
    public void setuid(String uid) {
        this.uid = uid;
        getdata();
    }

    /**
     * Page number sent to Xskill.getSkills, starting at 1.
     */
    int page = 1;

    public void getdata() {
        // Reads and clears the flag in one step, so only this request is treated as a next-page
        // load.
        final boolean next = nextpage;
        nextpage = false;
        // After an empty page, no further requests are made while nodata stays true.
        if (nodata)
            return;
        Xskill.getSkills(uid, "-1", page, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed first load sends 0, which the handler ignores; a failed next-page load
                // sends 2 so page is restored.
                handler.sendEmptyMessage(next ? 2 : 0);
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs off the main thread, so rows are collected here and appended to the list
                // through the handler. Each skill becomes item type 17.
                final List<ItemType> rows = new ArrayList<>();
                try {
                    JSONArray array = HttpUtils.getArray(response);
                    // A null or empty array marks the end of the data; rows stays empty but
                    // message 1 is still sent.
                    if (array == null || array.length() == 0)
                        nodata = true;
                    else {
                        nodata = false;

                        for (int i = 0; i < array.length(); i++) {
                            Skill req = Skill.objectFromData(array.getJSONObject(i).toString());
                            ItemType ti = new ItemType();
                            ti.type = MainRecyclerAdapter.ITEM_SKILL_H;
                            ti.obj = req;
                            rows.add(ti);
                        }
                    }
                } catch (Exception e) {
                    ExceptionUtils.getException(e);
                }
                handler.obtainMessage(1, rows).sendToTarget();
            }
        });
    }


    /**
     * Runs on the thread that created the view; message 1 appends the rows and refreshes the list,
     * message 2 from a failed next-page request restores the page, and message 0 does nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Appends rather than replaces, so pages build up in the order they load.
                    datalist.addAll((List<ItemType>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    page--;
                    break;
            }

        }
    };

}
