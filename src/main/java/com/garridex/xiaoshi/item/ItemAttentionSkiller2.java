/*
 * Fills a horizontal strip of users for list model 2 and hides its title row whenever the strip
 * has no rows. The request starts from initview, and its callback parses the JSON into rows. The
 * handler appends those rows to datalist and refreshes the adapter. The listener that setmodel
 * installs removes a tapped row locally and then forwards the event. The receiver that setmodel
 * registers answers "skillrefresh" by clearing the list and requesting it again.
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
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.MainRecyclerAdapter;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xattention;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

public class ItemAttentionSkiller2 extends RelativeLayout {
    public MainRecyclerAdapter adapter;
    List<ItemType> datalist;
    RecyclerView hrecyclerview;
    LinearLayoutManager layoutManager;
    TextView tv;
    MainRecyclerAdapter.UpdateListener listener;
    View atitle;
    Context context;
    /**
     * Passed to getUnfocusedSkills and written into every row's model field; here it is 2.
     */
    int id=2;
    public ItemAttentionSkiller2(Context context) {
        super(context);
        this.context = context;
        // Views made in code skip the inflater's onFinishInflate call, so this constructor makes
        // it itself to build the layout.
        onFinishInflate();
    }

    public ItemAttentionSkiller2(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
    }

    public ItemAttentionSkiller2(Context _context, AttributeSet attrs, int defStyleAttr) {
        super(_context, attrs, defStyleAttr);
        context = _context;
    }
    @Override
    protected void onFinishInflate() {
        // Children exist only after this inflate, which is why initview must come after it.
        LayoutInflater.from(context).inflate(R.layout.item_attention_skiller2, this);
        initview();
        super.onFinishInflate();
    }
    public void clear(){
        // Same effect as an unconditional clear; the adapter is not notified here.
        if(datalist!=null&&datalist.size()>0){
            datalist.clear();
        }
    }
    public void setmodel(MainRecyclerAdapter.UpdateListener _listener){
        listener=_listener;
        // With a null listener the adapter keeps its current listener, yet the receiver is still
        // registered below.
        if(listener!=null){
            adapter.setUpdateListener(new MainRecyclerAdapter.UpdateListener() {
                @Override
                public void attention(ItemType it,int position) {
                    // A position equal to or beyond the size is dropped silently. For 2 rows,
                    // position 1 removes the second row and position 2 does nothing.
                    if(position<datalist.size()){
                        datalist.remove(position);
                        Message msg = new Message();
                        msg.what=3;
                        msg.arg1=position;
                        // Message 3 makes the handler redraw after the removal; arg1 holds the old
                        // position.
                        handler.sendMessage(msg);
                        // The outer listener is called after the row is gone from datalist.
                        _listener.attention(it,position);
                    }
                }
            });
        }
        register();
    }

    private void initview() {
        atitle = findViewById(R.id.atitle);
        hrecyclerview= (RecyclerView) findViewById(R.id.hrecyclerview);
        tv= (TextView) findViewById(R.id.tv);
        datalist=new ArrayList<>();
        adapter=new MainRecyclerAdapter(context,datalist);
        layoutManager=new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hrecyclerview.setLayoutManager(layoutManager);
        hrecyclerview.setAdapter(adapter);
        tv.setText("生活达人");
        // Loading begins from initview, so data can arrive before setmodel is called.
        getdata();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // registering first keeps unregisterReceiver from failing when setmodel was never called
        register();
        context.unregisterReceiver(receiver);
    }
    void register() {
        IntentFilter itf = new IntentFilter("skillrefresh");
        context.registerReceiver(receiver, itf);
    }
    public void getdata(){
        // New rows are added to whatever datalist already holds; the receiver clears it first when
        // reloading.
        Xattention.getUnfocusedSkills(UserInfo.getUserinfo().uid, 1,id, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only redraws, leaving current rows in place.
                handler.sendEmptyMessage(0);
                XiaoshiApplication.netnotavailable();
            }
            @Override
            public void onResponse(Call call, Response response) {
                // If parsing throws partway, the rows built so far are still posted; a null or
                // empty array posts nothing but an empty list.
                List<ItemType> loaded=new ArrayList<>();
                try {
                    // Parsing happens on the OkHttp thread; the rows are added to the list through
                    // the handler, on the main thread.
                    JSONArray array=HttpUtils.getArray(response);
                    if(array!=null&&array.length()!=0){
                        for (int i = 0; i < array.length(); i++) {
                            User u=User.objectFromData(array.getJSONObject(i).toString());
                            ItemType ti=new ItemType();
                            ti.type=MainRecyclerAdapter.ITEM_ATTENTION_SKILLER;
                            ti.obj=u;
                            ti.model=id;
                            loaded.add(ti);
                        }
                    }
                }catch (Exception e){
                    ExceptionUtils.getException(e);
                }
                // Message 1 carries the parsed rows to the handler for appending.
                handler.sendMessage(handler.obtainMessage(1, loaded));
            }
        });
    }
    /**
     * Without a Looper argument it binds to the creating thread's looper, normally the main thread
     * for views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if(msg.obj!=null){
                        datalist.addAll((List<ItemType>) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    // Checks the full list after appending, so the title hides only when no rows
                    // are left at all.
                    if(datalist.size()==0){
                        atitle.setVisibility(GONE);
                    }else{
                        atitle.setVisibility(VISIBLE);
                    }
                    break;
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("skillrefresh")) {
                // The empty strip is drawn before getdata runs, and the fresh results then fill
                // the emptied list.
                clear();
                adapter.notifyDataSetChanged();
                getdata();
            }
        }
    };

}
