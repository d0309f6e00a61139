/*
 * Shows one paged list in a RecyclerView, picking the server request, the JSON model and the row
 * type from the APITYPE code that newInstance stores in the arguments or that changetype sets
 * later. getdata sends the request for the current page under the isgetdata guard. The shared
 * OkHttp callback posts the parsing to the main thread, appends ItemType rows to dataList, and
 * sends MyHandler messages that notify the adapter, release the guard and show or hide the empty
 * view. Scrolling to the last row posts GETNEWDATA to fetch the next page. refresh, changetype and
 * getnewdata restart at page 1 and use reload so that an answer already in flight is dropped and
 * the request is sent again.
 */
package com.garridex.xiaoshi.fragment;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.MainRecyclerAdapter;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.data.DaoMaster;
import com.garridex.xiaoshi.data.RequirementDao;
import com.garridex.xiaoshi.model.Comment;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.Notice;
import com.garridex.xiaoshi.model.Payment;
import com.garridex.xiaoshi.model.Refund;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.Skill;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.Xattention;
import com.garridex.xiaoshi.net.Xbalance;
import com.garridex.xiaoshi.net.Xcomment;
import com.garridex.xiaoshi.net.Xmessage;
import com.garridex.xiaoshi.net.Xorder;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.net.Xskill;
import com.garridex.xiaoshi.receiver.NetChangeReceiver;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.NetUtil;
import com.garridex.xiaoshi.view.ViewNoData;
import com.garridex.xiaoshi.widget.ToastUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetChangeListener so a connection coming back can reload a short list;
 * setUserVisibleHint registers it only while the page is visible.
 */
public class ListFragment extends BaseFragment implements NetChangeReceiver.NetChangeListener {
    protected View mMainView;
    /**
     * Static, so one callback is shared by every instance: the last one passed to
     * setvisiblecallback runs whenever any instance is hidden.
     */
    static stopCallback stopcallback;
    ViewNoData nodataview;
    RecyclerView recyclerview;
    /**
     * Bound to the main looper, so every change to dataList, the adapter and the empty view is
     * made from the main thread through this handler.
     */
    private MyHandler handler=new MyHandler(this);
    /**
     * Passed to every request as a category, keyword or filter, depending on APITYPE; for the
     * local fallback the value "1" means all categories.
     */
    String title="";
    private int lastVisibleItem = 0;
    /**
     * Page number, starting at 1. GETNEWDATA raises it, and a failed load lowers it again so that
     * the same page is asked for next time.
     */
    int page=1;
    public List<ItemType> dataList=new ArrayList<>();
    /**
     * Snapshot of dataList taken at every UPDATA. When a refreshed list comes back longer than
     * this snapshot, onResponse removes the snapshot's rows from it.
     */
    public List<ItemType> tempdata=new ArrayList<>();
    /**
     * True from refresh until UPDATA or FAILUR; while it is set, touches are swallowed and
     * GETNEWDATA does nothing.
     */
    boolean refreshed=false;
    /**
     * When false, onViewCreated loads at once whatever the user-visible hint says; set through
     * setviewinit.
     */
    boolean visibleHint=true;
    /**
     * One of the constants declared below. It selects the request in getdata, the parser in
     * getmodelinstance, the row type in getitemtype and the header rows in initheader.
     */
    public int APITYPE=0;
    /**
     * Sent as a string with the order and comment requests.
     */
    public int ordertype=1;
    private int mCurrentPosition = 0;
    /**
     * Set when a page comes back empty, and cleared by the next non-empty page; while it is set,
     * GETNEWDATA does not advance the page.
     */
    boolean nodata;

    /**
     * List kinds for APITYPE. NODATA (17) is also sent as a MyHandler message code, and it does
     * not clash with the codes 0 to 5 below.
     */
    public static final int GET_REQUIREMENT = 0,SEARCH_REQUIREMENT=1,MY_REQUIREMENT=2,MY_SKILL=3,MY_ORDER=4,MESSAGE=5,REFUND=6,
         GET_ATTENTION_REQUIREMENT=7,SKILLER=8,SEARCH_ATTENTION_REQUIREMENT=9,GET_COMMENT=10,GET_SYSNOTICE=11,
            SEARCH_ATTENTION_SKILLER=12,PAMENT=13,MY_COMMENT=14,SKILL_ORDER=15,AFTERSALE=16,NODATA=17;
    public MainRecyclerAdapter adapter;
    static final String EXTRA_TITLE="title",EXTRA_APITYPE="apitype";
    /**
     * Message codes handled by MyHandler.
     */
    static final int GETNEWDATA =1, FAILUR =2, UPDATA =0,NODATA_SHOW=3,NODATA_HIDE=4,NOTIFY=5;
    public int mSuspensionHeight;
    /**
     * Stores the title and API type in the arguments; onCreate reads them back, so they are in
     * place before the first getdata.
     */
    public static final ListFragment newInstance(String mtitle,int apitype)
    {

        ListFragment f= new ListFragment();
        Bundle bdl = new Bundle();
        bdl.putString(EXTRA_TITLE, mtitle);
        bdl.putInt(EXTRA_APITYPE,apitype);

        f.setArguments(bdl);

        return f;
    }
    public interface stopCallback
    {
        void stop();
    }
    /**
     * Restarts at page 1. If a request is still in flight, getdata returns at once because the
     * guard is still held, and reload is left true. Trace: the old answer arrives, is dropped and
     * sends UPDATA; the handler releases the guard, clears reload and calls getdata for page 1.
     */
    public void refresh()
    {
        page=1;
        refreshed=true;
        dataList.clear();
        reload=isgetdata;
        getdata();
    }
    /**
     * Sends the requirement list request directly with text as the keyword. It does not go through
     * getdata, so the isgetdata guard and reload are neither checked nor set; the answer still
     * arrives through the shared callback.
     */
    public void refresh(String text)
    {
        page=1;
        refreshed=true;
        dataList.clear();
        Xrequirement.getRequirementList(UserInfo.getUserinfo().uid,page,10,text,title,callback);
    }
    /**
     * Same path as reaching the bottom of the list: the page advances only if no load or refresh
     * is running and the last page was not empty.
     */
    public  void loadMore()
    {
        handler.sendEmptyMessage(GETNEWDATA);
    }
    /**
     * position indexes dataList itself, so header, loading and finish rows count as well.
     */
    public void update(int position,ItemType itemType)
    {
        dataList.remove(position);
        dataList.add(position,itemType);
        adapter.notifyDataSetChanged();

    }
    /**
     * Switches this fragment to another list kind in place, reloading from page 1 with the same
     * reload handling as refresh.
     */
    public void changetype(int apitype,String title,int ordertype)
    {
        this.title=title;
        this.APITYPE=apitype;
        this.ordertype=ordertype;
        page=1;
        dataList.clear();
        reload=isgetdata;
        getdata();
    }
    /**
     * Reloads from page 1 with a new title only, keeping the current APITYPE and ordertype.
     */
    public void getnewdata(String title)
    {
        this.title=title;
        page=1;
        dataList.clear();
        reload=isgetdata;
        getdata();
    }
    @Override
    public void NetDisconnect() {

    }

    /**
     * Loads again when there are fewer than three rows. For example, the two SKILLER header rows
     * with nothing below count as a short list. It asks for the current page, not page 1.
     */
    @Override
    public void NetConnected() {
        if(dataList.size()<3)
            getdata();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mMainView = inflater.inflate(R.layout.fragment_list, container, false);
        return mMainView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && !getArguments().isEmpty()) {
            title = getArguments().getString(EXTRA_TITLE);
            APITYPE=getArguments().getInt(EXTRA_APITYPE,0);
        }
    }

    /**
     * Static setter: replaces the stop callback for every instance.
     */
    public static void setvisiblecallback(stopCallback callback)
    {
         stopcallback=callback;
    }
    /**
     * The net listener is attached only while the page is visible. The first time it is shown with
     * no rows, it loads; when it is hidden, the shared stop callback runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            addNetChangeListener(this);
            if(dataList.isEmpty())
                getdata();
        } else {
            deleteNetChangeListener(this);
            if(stopcallback!=null)
                stopcallback.stop();
        }
    }
    /**
     * Returns this so it can be chained after newInstance; it must be called before the view is
     * created to affect the first load.
     */
    public ListFragment setviewinit(boolean visibleHint)
    {
        this.visibleHint=visibleHint;
        return this;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nodataview=(ViewNoData)view.findViewById(R.id.nodata);
        recyclerview=(RecyclerView) view.findViewById(R.id.recyclerview);
        // Nested scrolling is turned off, so the list does not pass scroll deltas on to a
        // scrolling parent.
        recyclerview.setNestedScrollingEnabled(false);
        adapter=new MainRecyclerAdapter(getActivity(),dataList);
        adapter.setfragmentmanager(getChildFragmentManager());
        // a follow or unfollow in a row changes this list: reload it (the rows report off the main thread)
        adapter.setUpdateListener(new MainRecyclerAdapter.UpdateListener() {
            @Override
            public void attention(ItemType it, int position) {
                // A follow and an unfollow are handled the same way: both lead to a full refresh.
                unattention(it, position);
            }

            @Override
            public void unattention(ItemType it, int position) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        });
        final LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(adapter);
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // The position is read inside a try block, so a failure leaves the last stored
                    // value in lastVisibleItem.
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Example: with 12 rows, the last visible position is 11, and 11 + 1 == 12 posts
                // GETNEWDATA. This fires on every scroll event at the bottom; the handler ignores
                // the message while a load is running.
                if ((lastVisibleItem + 1) == adapter.getItemCount()) {
                    handler.sendEmptyMessage(GETNEWDATA);
                }
            }
        });
        // swallow touches while a refresh is in progress
        recyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return refreshed;
            }
        });
        // When the fragment is not driven by setUserVisibleHint, or is the page already shown,
        // it loads as soon as its view exists.
        if (!visibleHint||getUserVisibleHint()) {
            getdata();
        }
    }
    boolean isgetdata=false;
    // a reload asked for while a request was in flight: that request's answer is dropped and the
    // reload goes out when the guard is released
    boolean reload=false;
    /**
     * Each branch either starts an asynchronous request answered through callback or releases the
     * guard itself. The guard is cleared only by UPDATA, by FAILUR or by the explicit resets in
     * this method.
     */
    void getdata() {
        // A pager's hint or a host's refresh can come before the fragment is added (arguments
        // not yet read, no activity): onViewCreated loads it then.
        if (!isgetdata&&isAdded()) {
            // Taken before the request goes out, so a second call made before the answer arrives
            // returns without sending anything.
            isgetdata = true;
            if(nodataview!=null)
            {
                // Sets up the empty view for the current APITYPE ahead of the answer; it is shown
                // only later, if the list stays empty.
                handler.sendEmptyMessage(NODATA);
            }
            if (APITYPE == GET_REQUIREMENT) {
                // Offline on the main list, the first page falls back to the local database
                // instead of the network; a later page fails and is asked for again.
                if(NetUtil.isNetworkAvailable(getActivity()))
                Xrequirement.getRequirementList(UserInfo.getUserinfo().uid, page, 10, "", title, callback);
                else if(page<=1) loadlocal();
                else {
                    // The page was already raised by GETNEWDATA, so it is lowered back, and FAILUR
                    // releases the guard.
                    page--;
                    handler.sendEmptyMessage(FAILUR);
                }
            } else if (APITYPE == SEARCH_REQUIREMENT) {
                // A search with no keyword sends nothing; the guard is released here instead of by
                // a handler message.
                if(TextUtils.isEmpty(title))
                {
                    isgetdata=false;
                }
                else
                Xrequirement.getSearchRequirementList(UserInfo.getUserinfo().uid, title, page, callback);
            } else if (APITYPE == SEARCH_ATTENTION_REQUIREMENT) {
                if(TextUtils.isEmpty(title))
                {
                    isgetdata=false;
                }else
                Xattention.getSearchFocusRequirementList(UserInfo.getUserinfo().uid, title, page, callback);
            } else if (APITYPE == SEARCH_ATTENTION_SKILLER) {
                if(TextUtils.isEmpty(title))
                {
                    isgetdata=false;
                }else
                Xattention.getSearchSkillers(UserInfo.getUserinfo().uid, title, page, callback);
            } else if (APITYPE == MY_REQUIREMENT) {
                Xrequirement.getMyRequirementList(UserInfo.getUserinfo().uid,title, page, callback);
            } else if (APITYPE == MY_SKILL) {
                Xskill.getSkills(UserInfo.getUserinfo().uid, "-1", page, callback);
            } else if (APITYPE == MY_ORDER) {
                // MY_ORDER and SKILL_ORDER send the same request; they differ only in the
                // ordertype and title set by the caller.
                Xskill.getOrderList(UserInfo.getUserinfo().uid,""+ordertype,title,page,callback);
            }else if (APITYPE == SKILL_ORDER) {
                Xskill.getOrderList(UserInfo.getUserinfo().uid,""+ordertype,title,page,callback);
            }else if (APITYPE == MY_COMMENT) {
                Xskill.demandlist(UserInfo.getUserinfo().uid,title,page,10,callback);
            }else if (APITYPE == REFUND) {
                Xorder.getRefunds(UserInfo.getUserinfo().uid, 1, page, callback);
            }else if (APITYPE == AFTERSALE) {
                Xorder.refundMy(UserInfo.getUserinfo().uid, 2, page, callback);
            } else if (APITYPE == GET_ATTENTION_REQUIREMENT) {
                Xattention.getFocusedRequirementList(UserInfo.getUserinfo().uid,title,page,callback);
            }else if (APITYPE == SKILLER) {
                    Xattention.getFocusedSkills(UserInfo.getUserinfo().uid,page,callback);
            }
            else if (APITYPE == GET_COMMENT) {
                Xcomment.getAppraiseList(UserInfo.getUserinfo().uid,title,""+ordertype,page,10,callback);
            }else if (APITYPE == GET_SYSNOTICE) {
                Xmessage.getNoticeDetailsByUid(UserInfo.getUserinfo().uid,title,page,callback);
            }else if (APITYPE == PAMENT) {
                Xbalance.paymentDetails(UserInfo.getUserinfo().uid,title,page,callback);
            } else {
                // Any other API type, such as MESSAGE, sends nothing and releases the guard.
                isgetdata = false;
            }
            // Nothing was sent, so a refresh that led here must not keep swallowing touches.
            if (!isgetdata) {
                refreshed = false;
            }
        }
    }
    /**
     * Runs after each answer. On page 1 it puts header rows at the top. For SKILLER, two container
     * rows go at 0 and 1, and a title row goes at 2 only if results follow. Example: 3 results
     * give a size of 5, so the title is inserted; 0 results leave size 2, so there is no title.
     */
    void initheader()
    {
        if(page==1)
        {
            if(APITYPE==GET_ATTENTION_REQUIREMENT)
            {
                ItemType ti=new ItemType();
                ti.type=MainRecyclerAdapter.ITEM_ATTENTION_REQUIREMENT_VP;
                ti.categotyid=title;
                // The pager row carries the title as its category id.
                dataList.add(0, ti);
            }
            else if(APITYPE==SKILLER)
            {

                ItemType a1=new ItemType();
                a1.type=MainRecyclerAdapter.ITEM_ATTENTION_SKILLER_CONTAINER;
                a1.model=1;
                dataList.add(0,a1);
                ItemType a2=new ItemType();
                a2.type=MainRecyclerAdapter.ITEM_ATTENTION_SKILLER_CONTAINER2;
                a2.model=2;
                dataList.add(1,a2);

            }
            else if(APITYPE==GET_REQUIREMENT)
            {

            }
        }
        if(APITYPE==SKILLER&&dataList.size()>2&&page==1)
        {
            ItemType ti=new ItemType();
            ti.type=MainRecyclerAdapter.ITEM_SKILL_TITLE;
            dataList.add(2, ti);
        }
    }
    /**
     * Maps APITYPE to the model class that parses one array element; any type not listed is parsed
     * as a Requirement.
     */
    Object getmodelinstance(String jsonstr)
    {
        Object o;

        switch (APITYPE)
        {
            case GET_ATTENTION_REQUIREMENT:
            case SEARCH_ATTENTION_REQUIREMENT:
            case SEARCH_REQUIREMENT:
            case GET_REQUIREMENT:
            case MY_REQUIREMENT:
            case MY_ORDER:case SKILL_ORDER:
            case MY_COMMENT:
                o=Requirement.objectFromData(jsonstr);
                break;
            case MY_SKILL:
                o=Skill.objectFromData(jsonstr);
                break;
            case REFUND:case AFTERSALE:
                o=Refund.objectFromData(jsonstr);
                break;
            case SKILLER:case SEARCH_ATTENTION_SKILLER:
                o=User.objectFromData(jsonstr);
                break;
            case GET_COMMENT:
                o=Comment.objectFromData(jsonstr);
                break;
            case GET_SYSNOTICE:o=Notice.objectFromData(jsonstr);
                break;
            case PAMENT:o= Payment.objectFromData(jsonstr);
                break;
            default:
                o=Requirement.objectFromData(jsonstr);
                break;
        }
        return o;
    }
    /**
     * One callback shared by every request this fragment sends; it relies on reload and page to
     * know which request it is answering.
     */
    okhttp3.Callback callback=new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // dataList is changed by loadlocal, so this also runs on the main thread.
            handler.post(new Runnable() {
            @Override
            public void run() {
            if (isAdded()) {
                // A reload was asked for, so this failure is dropped: UPDATA releases the guard
                // and sends the reload.
                if (reload) { handler.sendEmptyMessage(UPDATA); return; }
                XiaoshiApplication.netnotavailable();
                // Runs before the page is lowered, so the local fallback sees the page that
                // failed; it acts only for GET_REQUIREMENT page 1.
                loadlocal();
                // The failed page is asked for again on the next load.
                if (page > 1)
                    page--;
                handler.sendEmptyMessage(FAILUR);
            }
            }
            });
        }

        @Override
        public void onResponse(Call call, Response response) {
            String body = null;
            try {
                // The body is read on the OkHttp thread, before posting; if the read fails, result
                // stays null.
                body = response.body().string();
            } catch (Exception e) {
                ExceptionUtils.getException(e);
            }
            final String result = body;
            // The OkHttp callback runs off the main thread, so the parsing and every change to
            // dataList, views and adapter below are posted to the main thread through handler.
            handler.post(new Runnable() {
            @Override
            public void run() {
            // The answer belongs to a request made before the reload, so it is dropped and the
            // list is not touched.
            if (reload) { handler.sendEmptyMessage(UPDATA); return; }
            try {
                JSONObject object = new JSONObject(result);
                JSONArray data = new JSONArray();
                if (object != null) {
                    try {
                        // Two response shapes are accepted: data as an object holding a dataList
                        // array, or data as the array itself. Any other shape throws into the
                        // catch below, and then initheader and UPDATA still run.
                        if (object.optJSONObject("data") != null && object.getJSONObject("data").has("dataList")) {
                            data = object.getJSONObject("data").getJSONArray("dataList");
                        }
                        else {
                            data = object.getJSONArray("data");
                        }
                        // An empty page shows the empty view when there are no rows at all;
                        // otherwise it appends the finish footer under the existing rows.
                        if (data == null || data.length() == 0) {
                            nodata=true;
                            if(dataList.size()<1)
                            setnodata(true);
                            else addloadingfinishview();

                        } else {
                            // Both footers are removed before new rows are appended, so that any
                            // footer ends up after them again.
                            removeloadingfinishview();
                            removeloadingview();
                            nodata=false;
                            for (int i = 0; i < data.length(); i++) {
                                Object o=null;
                                try {
                                     o=getmodelinstance(data.getJSONObject(i).toString());
                                    if (o != null) {
                                        ItemType ti = new ItemType();
                                        // Only Requirement and Skill rows get a media-based view
                                        // type; every other model keeps the default viewtype of
                                        // ItemType.
                                        if (o instanceof Requirement) {
                                            ti.viewtype = getviewtype(ti, ((Requirement) o).media);
                                        } else if (o instanceof Skill) {
                                            ti.viewtype = getviewtype(ti, ((Skill) o).media);
                                        }
                                        ti.type = getitemtype();
                                        ti.obj = o;
                                        dataList.add(ti);
                                    }
                                }catch (JSONException e){
                                    // An element that fails to parse is skipped, and the rest of
                                    // the page is still added.
                                    ExceptionUtils.getException(e);
                                }
                            }
                            addloadingview();
                            setnodata(false);
                        }
                    } catch (JSONException e) {
                        ExceptionUtils.getException(e);
                    }
                }
              }catch (Exception e){
                ExceptionUtils.getException(e);
            }
            // Runs even when parsing failed, so page 1 still gets its header rows.
            initheader();
            if (refreshed && dataList.size() > tempdata.size()) {
                dataList.removeAll(tempdata);
            }
            // Sent on every path, so the guard is always released and a pending reload is sent.
            handler.sendEmptyMessage(UPDATA);
            }
            });
        }
    };
    /**
     * Offline fallback that reads the cached requirements from the local greenDAO store, newest
     * first. When the title is "1", every category is loaded; otherwise only the rows whose
     * category equals the title. For any other list kind or page it does nothing.
     */
    void loadlocal() {
        if (APITYPE == GET_REQUIREMENT&&page<=1) {
            RequirementDao dao = DaoMaster.getDefaultDaoSession(getActivity()).getRequirementDao();
            List<com.garridex.xiaoshi.data.model.Requirement> data;
            QueryBuilder<com.garridex.xiaoshi.data.model.Requirement> qb = dao.queryBuilder();
            if(title.equals("1"))
                qb.orderDesc(RequirementDao.Properties.CreateTime);
            else qb.where(RequirementDao.Properties.Category.eq(title)).orderDesc(RequirementDao.Properties.CreateTime);
            data = qb.list();
            removeloadingview();
            for (int i = 0; i < data.size(); i++) {
                try {
                    ItemType ti = new ItemType();
                    // Cached rows use a fixed row type and get no media view type, unlike rows
                    // parsed from the network.
                    ti.type = MainRecyclerAdapter.ITEM_REQUIREMENT2;
                    // Each cached entity keeps its JSON in its data string; an entry that fails to
                    // parse is skipped.
                    ti.obj = Requirement.objectFromData(data.get(i).getData());
                    dataList.add(ti);
                }catch (Exception e){
                    ExceptionUtils.getException(e);
                }
            }
            // Releases the guard that getdata took for this page-1 load.
            handler.sendEmptyMessage(UPDATA);
        }
    }
    /**
     * Row type codes understood by MainRecyclerAdapter; any API type not listed gets the default
     * 501.
     */
    int getitemtype()
    {
        int i=501;
        switch (APITYPE)
        {
            case GET_ATTENTION_REQUIREMENT:
            case SEARCH_ATTENTION_REQUIREMENT:
            case SEARCH_REQUIREMENT:
            case GET_REQUIREMENT:
                i=501;
                break;
            case REFUND:case AFTERSALE:
                i=6;
                break;
            case MY_COMMENT:case MY_ORDER:case SKILL_ORDER:
                i=5;
                break;
            case MY_REQUIREMENT:i=4;
                break;
            case MY_SKILL:i=11;
                break;
            case SKILLER:
                i=13;
                break;
            case SEARCH_ATTENTION_SKILLER:
                i=20;
                break;
            case PAMENT:i=22;
                break;
            case  GET_COMMENT:i=18;
                break;
            case GET_SYSNOTICE:i=19;
        }
        return i;
    }
    /**
     * Added only for GET_REQUIREMENT and MY_SKILL lists with more than five rows. Example: a first
     * page of 5 rows gets no footer, and a page of 6 does. The same loading object is reused, so
     * removeloadingview finds it again.
     */
    public void addloadingview() {

        if(dataList.size()>5) {
            switch (APITYPE)
            {
                case GET_REQUIREMENT:case MY_SKILL:
                {
                    loading.type = MainRecyclerAdapter.ITEM_LOADING;
                    dataList.add(loading);
                    handler.sendEmptyMessage(NOTIFY);
                }
            }
        }
    }

    public void removeloadingview() {
        if (dataList.contains(loading)) {
            dataList.remove(loading);
            handler.sendEmptyMessage(NOTIFY);
        }
    }
    public void removeloadingfinishview() {
        if (dataList.contains(loadingfinish)) {
            dataList.remove(loadingfinish);
            handler.sendEmptyMessage(NOTIFY);
        }
    }
    /**
     * The loading row is removed first, so the two footers never show together. The finish row is
     * added at most once, and only when more than three rows remain.
     */
    public void addloadingfinishview() {

        removeloadingview();
        if(dataList.size()>3) {
            switch (APITYPE)
            {
                case GET_REQUIREMENT:
                case MY_SKILL:
                {
                    if(!dataList.contains(loadingfinish)) {
                        loadingfinish.type = MainRecyclerAdapter.ITEM_LOADING_FINISH;
                        dataList.add(loadingfinish);
                        handler.sendEmptyMessage(NOTIFY);
                    }
                }
            }
        }
    }
    @Override
    public void onDestroyView() {

        super.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Shared footer rows, reused on every page rather than created again.
     */
    ItemType loading=new ItemType();
    ItemType loadingfinish=new ItemType();
    /**
     * Handles messages only while the fragment in the weak reference can still be reached.
     */
    class MyHandler extends Handler {
        WeakReference<Fragment> reference;

        MyHandler(Fragment fragment) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Fragment fragment = reference.get();
            if (null != fragment) {

                switch (msg.what)
                {
                    case NOTIFY:
                        if(adapter!=null)
                        adapter.notifyDataSetChanged();
                        break;
                    // Ends a load: it redraws the list, clears both flags, takes the tempdata
                    // snapshot, and then sends any reload that was waiting.
                    case UPDATA:
                        if(adapter!=null)
                            adapter.notifyDataSetChanged();
                        refreshed = false;
                        isgetdata = false;
                        tempdata.clear();
                        tempdata.addAll(dataList);
                        if (reload) { reload = false; getdata(); }
                        break;
                    // Also sends NODATA again, so the empty view is set up for the current APITYPE
                    // when it appears.
                    case NODATA_SHOW:handler.sendEmptyMessage(NODATA);
                        nodataview.setVisibility(View.VISIBLE);
                        break;
                    case NODATA_HIDE:
                        nodataview.setVisibility(View.GONE);
                        break;
                    case NODATA:
                        nodataview.setview(APITYPE);
                        break;
                    // A failed load with no rows shows the empty view, and any waiting reload is
                    // sent just as after UPDATA.
                    case FAILUR:
                        if (dataList.size() < 1) {
                            setnodata(true);
                        }
                        isgetdata = false;
                        refreshed=false;
                        if (reload) { reload = false; getdata(); }
                        break;
                    case GETNEWDATA:
                        // Example: if page 3 came back empty, nodata is true and scrolling to the
                        // bottom does nothing. refresh still works, because it calls getdata
                        // directly.
                        if (!refreshed&&!isgetdata) {
                            if(!nodata)
                            {
                                page++;
                                getdata();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    void setnodata(boolean no)
    {
        if(no)
            handler.sendEmptyMessage(NODATA_SHOW);
        else handler.sendEmptyMessage(NODATA_HIDE);
    }
    /**
     * Fills it.medias and returns a view type code from the media type values. A type-3 entry goes
     * first and stops the scan, giving 1. Otherwise one type-1 entry gives 2, two give 3 and three
     * or more give 4; a single type-2 entry alone gives 5. Any other mix, a null list or an empty
     * list gives 0. Example: types [1,1,2] give 3, and [1,3] give 1 with medias [the 3, the 1].
     */
    public static int getviewtype(ItemType it, List<Media> medias) {
        int type = 0;
        int pics=0;
        int auo=0;
        it.medias=new ArrayList<>();
        try {
            if (medias != null && medias.size() > 0)
            {
                for(int i=0;i<medias.size();i++)
                {
                    if(medias.get(i).type== 3)
                    {
                        type=1;
                        it.medias.add(0,medias.get(i));
                        break;
                    }else  if(medias.get(i).type== 1)
                    {
                        pics++;
                        it.medias.add(medias.get(i));
                    }else  if(medias.get(i).type== 2)
                    {
                        auo++;
                        it.medias.add(medias.get(i));
                    }
                }

                if(type!=1&&pics==0&&auo==1)
                {
                    type=5;
                }
                else if(type!=1&&pics>0)
                {
                    if (pics == 1) {
                        type=2;
                    }
                    else if (pics == 2) {
                        type=3;
                    } else {
                        type=4;
                    }
                }
            }
        }catch (Exception e){
            ExceptionUtils.getException(e);
        }
        return type;
    }




    /**
     * Drag moves rows within dataList; a swipe asks for confirmation before removing the row.
     */
    ItemTouchHelper.Callback mCallback=new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP| ItemTouchHelper.DOWN,
            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

        /**
         * 当我们拖动时会回调此方法 返回true表示我们处理了此动作 返回false表示我们没有处理此动作
         */

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // 得到当拖拽的viewHolder的Position
            int fromPosition = viewHolder.getAdapterPosition();
            // 拿到当前拖拽到的item的Position
            int toPosition = target.getAdapterPosition();
            // Swapping one step at a time shifts the rows in between. Example: moving 1 to 3 swaps
            // (1,2) then (2,3), so the row lands at 3 and the old rows 2 and 3 move up by one.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(dataList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(dataList, i, i - 1);
                }
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;

        }

        /**
         * 当我们滑动时候会回调此方法 我们可以根据参数viewHolder得到当前的position 并根据direction作相应的处理
         */

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            // The position is captured now, because the dialog answers later.
            final int position = viewHolder.getAdapterPosition();
            ToastUtils.customDialog(getActivity(), false, "是否删除？", null, false, new ToastUtils.CustomDialogClickListener() {
                @Override
                public void onCancelClicked() {
                    super.onCancelClicked();
                    // Redraws the swiped row so it comes back into place after a cancel.
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onOkClicked() {
                    super.onOkClicked();
                    // Removes the row only from the local list.
                    dataList.remove(position);
                    adapter.notifyItemRemoved(position);
                    if (APITYPE==GET_REQUIREMENT) {

                    }
                }
            });

        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            // 我们滑动时，线性修改透明度
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // 我们滑动的时候的透明度处理。
                float alpha = 1 - Math.abs(dX) / (float) viewHolder.itemView.getWidth();

                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,
                                      int actionState) {

            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * 当用户交互结束或者取消后会调用此方法
         */
        @Override
        public void clearView(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }
    };



    @Override
    public String getPagename() {
        return null;
    }
}
