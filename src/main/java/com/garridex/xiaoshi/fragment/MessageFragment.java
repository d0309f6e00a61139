/*
 * Shows the user's message list: two notice rows at the top, followed by chat conversations, all
 * held in dataList and drawn by MainRecyclerAdapter. Chats are fetched from the server a page at a
 * time and written into a local greenDAO table. The same page is then read back from that table
 * for display, so without a network the screen shows whatever was stored before. Incoming NIM
 * messages and returns from a chat screen refetch a single conversation and move it to the top of
 * the chat section. Network callbacks post their list changes to the handler, where message 0
 * redraws the list and message 1 loads the next page.
 */
package com.garridex.xiaoshi.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.ItemListener;
import com.garridex.xiaoshi.adapter.MainRecyclerAdapter;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.chat.ChatUtil;
import com.garridex.xiaoshi.data.ChatDao;
import com.garridex.xiaoshi.data.DaoMaster;
import com.garridex.xiaoshi.data.DataUtil;
import com.garridex.xiaoshi.model.Chat;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xmessage;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.utils.NetUtil;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.widget.MenuDialog;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */

public class MessageFragment extends BaseFragment {

    /**
     * Created along with the fragment, so it is bound to the looper of the thread that constructs
     * it. OkHttp callbacks post their list changes here, so dataList is only changed on that
     * thread.
     */
    MyHandler handler = new MyHandler();
    /**
     * Positions 0 and 1 hold the system and payment notice rows, and chat rows start at index 2.
     * getchat and the item decoration both depend on this layout.
     */
    public List<ItemType> dataList = new ArrayList<>();
    RecyclerView recyclerview;
    MainRecyclerAdapter adapter;
    /**
     * One-based page index, used for the server request and for the local query. Each local page
     * holds 15 rows.
     */
    int page = 1;
    /**
     * Set when a local page comes back empty. It blocks further scroll-triggered paging until a
     * refresh or onResume clears it.
     */
    boolean nodata;
    private SmartRefreshLayout srl_refresh;

    /**
     * Refreshed on every scroll and checked when scrolling stops, to decide whether the end of the
     * list was reached.
     */
    private int lastVisibleItem = 0;
    /**
     * True while a server page request and its local read are running.
     */
    boolean isgetdata = false;

    ImageView back;
    TextView title;
    /**
     * Message codes handled by MyHandler. Code 0 is also sent as a plain literal 0 in the network
     * callbacks.
     */
    final int UPDATA = 0;
    final int GETNEWDATA = 1;
    final int FAILUR = 2;

    @Override
    public void onResume() {
        super.onResume();
        ChatUtil.doLogin(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                L.d("nim登录成功");
            }

            @Override
            public void onFailed(int code) {
                L.d("nim登录失败" + code);
            }

            @Override
            public void onException(Throwable exception) {
                ExceptionUtils.getException(exception);
            }
        });
        // Paging is reset and the list emptied on every return to the screen, so the notice rows
        // and chats are rebuilt from scratch.
        page = 1;
        nodata = false;
        dataList.clear();
        initsystemmsg();
        initdata();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_message, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.half_transparent);
        setData();
    }

    /**
     * 设置数据和监听等
     */
    private void setData() {
        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh indicator closes after 1000 ms, whether or not the reload has
                // finished.
                refreshlayout.finishRefresh(1000);
                page = 1;
                nodata = false;
                dataList.clear();
                initdata();
                initsystemmsg();

            }
        });
        back.setVisibility(View.GONE);
        title.setText("我的消息");
        // Registered here and unregistered in onDestroy with the same observer instance.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        adapter = new MainRecyclerAdapter(getActivity(), dataList);
        adapter.setItemListener(new ItemListener() {
            @Override public void onItemClick(int position) {

            }

            @Override public void onItemDeleteClick(int position) {
                // The position can be stale if the list changed after the click, so out-of-range
                // positions are ignored.
                if (position < dataList.size()) {
                    // deletemsg reads the chat at this position, so it must run before the row is
                    // removed.
                    deletemsg(position);
                    dataList.remove(position);
                    adapter.notifyItemRemoved(position);
                }

            }

            @Override public void onItemLongClick(final int position) {
                if (position < dataList.size()) {
                    // The menu has the single entry "删除", so any selection deletes the row.
                    new MenuDialog(getActivity(), new MenuDialog.IOnItemSelectListener() {
                        @Override public void onItemClick(int i) {
                            deletemsg(position);
                            dataList.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                    }, "删除").show();
                }
            }

        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 20 px below the row at position 1, the second notice row, which separates
                // the notices from the chats.
                if (parent.getChildLayoutPosition(view) == 1) {
                    outRect.bottom = 20;
                }
            }
        });
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(adapter);
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging fires when scrolling stops with the last item visible. Example: with 17
                // items (2 notices and 15 chats), the last visible position is 16, and 16 + 1 ==
                // 17 sends GETNEWDATA.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    handler.sendEmptyMessage(GETNEWDATA);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                //获取最后一个可见view的位置
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        });
    }

    private void initView(View view) {
        back = (ImageView) view.findViewById(R.id.back);
        title = (TextView) view.findViewById(R.id.title);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        srl_refresh = (SmartRefreshLayout) view.findViewById(R.id.srl_refresh);
    }

    /**
     * 初始化数据
     */
    void initdata() {
        // With a network, the server page is saved locally and then read back. Without one, only
        // the local table is read.
        if (NetUtil.isNetworkAvailable(getActivity())) {
            getdata();
        } else {
            //没网加载本地
            loadlocal();
        }

    }

    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages.size() > 0) {
                for (IMMessage msg : messages) {
                    // Each incoming message triggers a fetch of its whole conversation from the
                    // server, keyed by sender and the "demandId" extension value. A missing
                    // extension or extension value is sent as the string "null".
                    getchat(msg.getFromAccount(), (msg.getRemoteExtension() != null ? msg.getRemoteExtension().get("demandId") : null) + "", 0);
                }
            }
        }
    };

    /**
     * delay is in milliseconds, and every caller passes 0. The new Handler uses the calling
     * thread's looper.
     */
    private void getchat(final String from, final String reqid, long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Xmessage.getSingleChatList(from, UserInfo.getUserinfo().uid, reqid, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The response is parsed on the OkHttp thread, while every dataList change
                        // happens in the posted runnable.
                        final JSONObject obj = HttpUtils.getObj(response);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                        if (obj != null) {
                            boolean isnew = true;
                            try {
                                Chat chat = JSON.parseObject(obj.toString(), Chat.class);
                                // Starts at 2 to skip the notice rows. Every row from there on is
                                // cast to Chat.
                                for (int i = 2; i < dataList.size(); i++) {
                                    if (((Chat) dataList.get(i).obj).id.equals(chat.id)) {
                                        // Only a changed last body moves the row up. Example: a
                                        // chat at index 5 with new text is removed and reinserted
                                        // at 2, and the rows that were at 2 to 4 shift down by
                                        // one.
                                        boolean changed = !chat.lastBody.equals(((Chat) dataList.get(i).obj).lastBody);
                                        dataList.get(i).obj = chat;
                                        if (changed) {
                                            dataList.add(2, dataList.remove(i));
                                        }
                                        handler.sendEmptyMessage(0);
                                        isnew = false;
                                    }
                                }
                                // A conversation not yet in the list goes to the top of the chat
                                // section.
                                if (isnew) {
                                    ItemType ti = new ItemType();
                                    ti.type = MainRecyclerAdapter.ITEM_USER_MESSAGE;
                                    ti.obj = chat;
                                    dataList.add(2, ti);
                                    handler.sendEmptyMessage(0);
                                }
                                // Saved locally in either case, so later local page reads include
                                // the updated conversation.
                                DataUtil.getinstance().saveChatlist(chat);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                            }
                        });
                    }
                });
            }
        }, delay);
    }

    /**
     * 获取未读消息条数 系统通知和物品通知
     */
    private void initsystemmsg() {
        // The response is an array of entries of type 1 (system) or type 2 (payment). Each entry
        // has optional count and lastTime fields that default to 0. A failure, an empty array or a
        // parse error adds both notice rows with zero values.
        Xmessage.getUnReaderCount(UserInfo.getUserinfo().uid, 1, -1, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
                addsys(0, 0);
                addservice(0, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONArray array = HttpUtils.getArray(response);
                if (array != null && array.length() > 0) {
                    try {
                        Boolean isSysF = false;
                        for (int i = 0; i < array.length(); i++) {
                            int c = 0;
                            long t = 0;
                            if (array.getJSONObject(i) != null && array.getJSONObject(i).has("count")) {
                                c = array.getJSONObject(i).getInt("count");
                            }
                            if (array.getJSONObject(i) != null && array.getJSONObject(i).has("lastTime")) {
                                t = array.getJSONObject(i).getLong("lastTime");
                            }
                            switch (array.getJSONObject(i).getInt("type")) {
                                case 1:
                                    //系统消息
                                    addsys(c, t);
                                    isSysF = true;
                                    // When only one entry comes back, the missing row is filled
                                    // with zeros. Example: [{type:2,count:3,lastTime:t}] runs
                                    // addsys(0,0) and then addservice(3,t), so both rows exist.
                                    if (array.length() == 1) {
                                        addservice(0, 0);
                                    }
                                    break;
                                case 2:
                                    //物品消息
                                    if (array.length() == 1) {
                                        addsys(0, 0);
                                    }
                                    addservice(c, t);
                                    break;
                            }
                            // Redraws after each entry rather than once at the end.
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        addsys(0, 0);
                        addservice(0, 0);
                    }

                } else {
                    addsys(0, 0);
                    addservice(0, 0);
                }
            }
        });
    }

    //系统通知
    void addsys(int count, long time) {
        // The row is built on the calling thread, but its insertion at index 0 is posted to the
        // handler so it happens alongside the other list changes.
        final ItemType it1 = new ItemType();
        it1.title = "系统通知";
        it1.res = R.mipmap.icon_system_notify;
        it1.type = MainRecyclerAdapter.ITEM_SYSTEM_MESSAGE;
        it1.count = count;
        it1.timelong = time;
        handler.post(new Runnable() {
            @Override
            public void run() {
                dataList.add(0, it1);
                handler.sendEmptyMessage(0);
            }
        });
    }

    //服务通知
    void addservice(int count, long time) {
        final ItemType it2 = new ItemType();
        it2.res = R.mipmap.icon_service_notify;
        it2.title = "支付通知";
        it2.type = MainRecyclerAdapter.ITEM_SYSTEM_MESSAGE;
        it2.count = count;
        it2.timelong = time;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Inserted at index 1 so it sits after the system row, assuming that row was added
                // first.
                dataList.add(1, it2);
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 加载本地数据
     */
    private void loadlocal() {
        // The request flag is cleared here, so the guard in getdata only releases once the stored
        // page has been read.
        isgetdata = false;
        ChatDao dao = DaoMaster.getDefaultDaoSession(getActivity()).getChatDao();
        QueryBuilder<com.garridex.xiaoshi.data.model.Chat> qb = dao.queryBuilder();
        // Newest chats come first. Example: page 3 skips the 30 most recent rows and takes the
        // next 15.
        qb.orderDesc(ChatDao.Properties.LastTime).offset((page - 1) * 15).limit(15);
        List<com.garridex.xiaoshi.data.model.Chat> data = qb.list();
        if (data.size() == 0) {
            nodata = true;
        } else {
            for (int i = 0; i < data.size(); i++) {
                try {
                    ItemType ti = new ItemType();
                    ti.type = MainRecyclerAdapter.ITEM_USER_MESSAGE;
                    // Each stored row keeps the serialized chat in its data field. A row that
                    // fails to convert is reported and skipped, and the rest still load.
                    ti.obj = Chat.objectFromData(data.get(i).getData());
                    dataList.add(ti);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    ExceptionUtils.getException(e);
                }
            }
        }
    }

    /**
     * OkHttp callbacks run off the handler's thread, so loadlocal is posted there before it
     * touches dataList.
     */
    private void loadlocalOnUi() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadlocal();
            }
        });
    }

    /**
     * Passed with every chat list request. Nothing in this class assigns it.
     */
    String lasttime = "";

    /**
     * 加载服务数据
     */
    void getdata() {
        // This guard prevents overlapping server requests. The flag is cleared by loadlocal once
        // the request finishes.
        if (isgetdata) {
            return;
        }
        isgetdata = true;
        // Server results only fill the local table, and the display is always rebuilt through
        // loadlocalOnUi. A failure, a null array or a parse error still shows the stored page.
        Xmessage.getChatList(UserInfo.getUserinfo().uid, page, lasttime, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The network notice appears only when chat rows are already shown beyond the two
                // notice rows.
                if (dataList.size() > 2) {
                    XiaoshiApplication.netnotavailable();
                }
                loadlocalOnUi();
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONArray array = HttpUtils.getArray(response);
                if (array != null) {
                    try {
                        Chat chat;
                        for (int i = 0; i < array.length(); i++) {
                            chat = JSON.parseObject(array.getJSONObject(i).toString(), Chat.class);
                            DataUtil.getinstance().saveChatlist(chat);
                        }
                        loadlocalOnUi();
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadlocalOnUi();
                    }
                } else {
                    loadlocalOnUi();
                }
            }
        });
    }

    /**
     * Removes the local rows whose Cid equals the chat id, then asks the server to delete the
     * conversation. The server's result is ignored, so the local removal stands either way.
     */
    void deletemsg(final int position) {
        ChatDao dao = DaoMaster.getDefaultDaoSession(getActivity()).getChatDao();
        QueryBuilder<com.garridex.xiaoshi.data.model.Chat> qb = dao.queryBuilder();
        qb.where(ChatDao.Properties.Cid.eq(((Chat) dataList.get(position).obj).id));
        List<com.garridex.xiaoshi.data.model.Chat> data = qb.list();
        if (data.size() > 0) {
            dao.deleteInTx(data);
        }
        Xmessage.deleteMsg(UserInfo.getUserinfo().uid, ((Chat) dataList.get(position).obj).id, "", "1", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {

            }
        });
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA:
                    adapter.notifyDataSetChanged();
                    break;
                case GETNEWDATA:
                    //加载更多
                    if (!nodata && !isgetdata) {
                        // The page advances only while more data may exist and no request is
                        // running. A rejected scroll leaves page unchanged.
                        page++;
                        initdata();
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 comes back from a chat screen. That conversation is refetched using
            // the returned id and demandId extras, which updates its row and its position.
            case 0:
                //消息
                getchat(data.getStringExtra("id"), data.getStringExtra("demandId"), 0);
                break;
            case 1:
                //系统通知
                try {
                    // Both notice rows at positions 0 and 1 are dropped, and initsystemmsg then
                    // adds them again with fresh counts. Any failure here is only printed.
                    dataList.remove(0);
                    dataList.remove(0);
                    initsystemmsg();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer registered in setData, so no further messages reach this
        // fragment.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
    }

    @Override
    public String getPagename() {
        return null;
    }
}
