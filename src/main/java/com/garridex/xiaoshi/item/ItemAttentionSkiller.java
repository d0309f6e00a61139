/*
 * Shows a horizontal strip of users for list model 1, with a title row that is hidden while the
 * strip is empty. initview sets up the list, adapter and layout manager and starts the first
 * request. The OkHttp callback parses rows off the main thread and passes them to the handler,
 * which appends them to datalist and redraws. setmodel wraps the caller's listener so a row is
 * removed here before the event is passed on, and it registers the receiver; a "skillrefresh"
 * broadcast then empties the strip and reloads it.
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

public class ItemAttentionSkiller extends RelativeLayout {
    public MainRecyclerAdapter adapter;
    List<ItemType> datalist;
    RecyclerView hrecyclerview;
    LinearLayoutManager layoutManager;
    TextView tv;
    MainRecyclerAdapter.UpdateListener listener;
    View atitle;
    Context context;
    /**
     * Sent with the request and stored in each row's model field; this strip uses 1.
     */
    int id=1;
    public ItemAttentionSkiller(Context context) {
        super(context);
        this.context = context;
        // The framework does not inflate views built in code, so it never calls onFinishInflate
        // for them; this constructor calls it to load the layout, while the XML constructors leave
        // that to the inflater.
        onFinishInflate();
    }

    public ItemAttentionSkiller(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
    }

    public ItemAttentionSkiller(Context _context, AttributeSet attrs, int defStyleAttr) {
        super(_context, attrs, defStyleAttr);
        context = _context;
    }
    /**
     * Empties the data without telling the adapter, so callers must call notifyDataSetChanged
     * afterwards, as the receiver does.
     */
    public void clear(){
        if(datalist!=null){
            datalist.clear();
        }
    }
    @Override
    protected void onFinishInflate() {
        // The layout has to be inflated into this view before initview looks up its children, or
        // findViewById finds nothing.
        LayoutInflater.from(context).inflate(R.layout.item_attention_skiller, this);
        initview();
        super.onFinishInflate();
    }
    /**
     * A null listener leaves the adapter's listener unchanged but still registers the receiver.
     */
    public void setmodel(MainRecyclerAdapter.UpdateListener _listener){
        listener=_listener;
        if(listener!=null){
            adapter.setUpdateListener(new MainRecyclerAdapter.UpdateListener() {
                @Override
                public void attention(ItemType it,int position) {
                    // Positions at or past the end are ignored, so a stale tap neither removes a
                    // row nor reaches the caller. With 3 rows, position 3 is dropped and position
                    // 2 removes the last row.
                    if(position<datalist.size()){
                        datalist.remove(position);
                        Message msg = new Message();
                        // What 3 only makes the handler redraw; arg1 records the removed position.
                        msg.what=3;
                        msg.arg1=position;
                        handler.sendMessage(msg);
                        // The caller hears about the row only after it has been removed locally,
                        // and receives its old position.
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
        tv.setText("技能精英");
        // The first load starts as soon as the views exist, before setmodel has been called.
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
    /**
     * Results are appended, not swapped in, so calling this twice without clear() shows every row
     * twice.
     */
    public void getdata(){
        Xattention.getUnfocusedSkills(UserInfo.getUserinfo().uid, 1,id, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // What 0 only redraws, and the rows already shown stay.
                handler.sendEmptyMessage(0);
                XiaoshiApplication.netnotavailable();
            }
            @Override
            public void onResponse(Call call, Response response) {
                // Rows parsed before an exception are kept because the partial list is still
                // posted below; a null or empty array posts an empty list.
                List<ItemType> loaded=new ArrayList<>();
                try {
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
                // This runs on an OkHttp thread, so the list goes to the handler instead of being
                // changed here.
                handler.sendMessage(handler.obtainMessage(1, loaded));
            }
        });
    }
    /**
     * Built without a Looper, so it runs on the thread that creates the view, normally the main
     * thread.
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
                    // Visibility follows the total size after appending, so a reload that finds
                    // nothing hides the title.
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
                // Clearing and redrawing first shows an empty strip while the new request runs;
                // getdata then appends into the empty list.
                clear();
                adapter.notifyDataSetChanged();
                getdata();
            }
        }
    };
}
