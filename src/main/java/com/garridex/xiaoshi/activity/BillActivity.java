/*
 * Shows the signed-in user's bills for one month as a paged list with income and payment totals,
 * filterable by month and by bill type. getdata requests one page through Xbalance.billStatement
 * using cutime, billtype, page and lastTime; parsed rows are appended to dataList on the UI
 * thread, and a message to handler then toggles the empty-state view and refreshes the adapter.
 * When scrolling settles on the last row, page is incremented and the next page is requested. A
 * date or type change goes through getnewdata, which clears the list and resets page and nomore
 * before loading again. The adapter reads the same dataList object that getdata fills.
 */
package com.garridex.xiaoshi.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.item.ItemBill;
import com.garridex.xiaoshi.model.Bill;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xbalance;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.view.ViewNoData;
import com.garridex.xiaoshi.widget.ScrollPicker.DatePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerview;
    SimpleAdapter mAdapter;
    private TextView year;
    private TextView month;
    private TextView in;
    private TextView out;
    private TextView typeall;
    private TextView typein;
    private TextView typeout;
    private LinearLayout choosedate;
    private LinearLayout type;
    ViewNoData nodata;
    int billtype = -1;//-1全部，1支出，2收入
    /**
     * One-based page number, incremented before each load-more request.
     */
    int page = 1;
    List<Bill> dataList = new ArrayList<>();
    /**
     * Year-month string sent with each request; it starts at the current time and is replaced when
     * a date is picked.
     */
    String cutime;
    /**
     * Checked by getdata before sending a request; reset only by getnewdata.
     */
    boolean nomore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        String cudate = Utils.getYM();//获取当前日期
        cutime = TimeUtil.convertYYYYMMTime(System.currentTimeMillis());//当前年月
        findViewById(R.id.back).setOnClickListener(this);
        choosedate = (LinearLayout) findViewById(R.id.choosedate);
        nodata = (ViewNoData) findViewById(R.id.nodata);
        nodata.setview(R.mipmap.icon_noorder, "暂无账单");
        year = (TextView) findViewById(R.id.year);
        month = (TextView) findViewById(R.id.month);
        in = (TextView) findViewById(R.id.in);
        out = (TextView) findViewById(R.id.out);
        type = (LinearLayout) findViewById(R.id.type);
        typeall = (TextView) findViewById(R.id.typeall);
        typein = (TextView) findViewById(R.id.typein);
        typeout = (TextView) findViewById(R.id.typeout);
        choosedate.setOnClickListener(this);
        typeall.setOnClickListener(this);
        typein.setOnClickListener(this);
        typeout.setOnClickListener(this);
        // cudate is split on "-": part 0 becomes the year text and part 1 the month text.
        year.setText(cudate.split("-")[0]);
        month.setText(cudate.split("-")[1]);
        // Stays visible until the first response shows there are rows.
        nodata.setVisibility(View.VISIBLE);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        final LinearLayoutManager manager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerview.setLayoutManager(manager);
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped and the last visible position is the
                // final row, e.g. with 20 rows, position 19 + 1 == 20 triggers page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    page++;
                    getdata();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle check above sees the latest last-visible
                // position.
                lastVisibleItem = manager.findLastVisibleItemPosition();
            }
        });
        // The adapter gets the dataList reference itself, so rows appended later are visible to it
        // without copying.
        mAdapter = new SimpleAdapter(this, dataList);
        recyclerview.setAdapter(mAdapter);
        getdata();
    }

    private int lastVisibleItem = 0;
    /**
     * Sent unchanged with every request.
     */
    String lastTime = "0";

    private void getdata() {

        // Once a response fails to parse into an object, nomore stays true and no further request
        // is sent until a date or type change resets it.
        if (!nomore) {
            // On failure only a network notice is shown; no handler message is sent, so the list
            // and empty view keep their previous state.
            Xbalance.billStatement(UserInfo.getUserinfo().uid, cutime, billtype, page, lastTime, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    XiaoshiApplication.netnotavailable();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        final JSONObject s = HttpUtils.getObj(response);
                        if (s != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Appends the rows from this page to dataList and hands it
                                        // to the adapter, so earlier pages stay in the list.
                                        dataList.addAll(JSON.parseArray(s.getJSONArray("dataList").toString(), Bill.class));
                                        // Totals are overwritten with the values from the latest
                                        // response rather than summed across pages.
                                        in.setText(s.getDouble("totalIncome") + "");
                                        out.setText(s.getDouble("totalPayment") + "");
                                        mAdapter.setList(dataList);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            nomore = false;
                        } else
                            nomore = true;
                    } catch (Exception e) {
                        // Exceptions from reading or parsing the response are handed to
                        // ExceptionUtils; the handler message below is still sent.
                        ExceptionUtils.getException(e);
                    }
                    // Sent after every response, parsed or not, so the empty-state view and
                    // refresh run even when nothing was loaded; it may run before the
                    // runOnUiThread block has added to the list.
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Shows the empty-state view only when no rows have been loaded.
                    if (dataList.size() > 0)
                        nodata.setVisibility(View.GONE);
                    else
                        nodata.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.choosedate:
                // The callback reuses the same "-" split as onCreate for the labels and rebuilds
                // cutime from the picked time, then reloads from page 1.
                new DatePickerDialog(this, true, new DatePickerDialog.ChooseCallback() {
                    @Override
                    public void getDate(String date, long time) {
                        year.setText(date.split("-")[0]);
                        month.setText(date.split("-")[1]);
                        cutime = TimeUtil.convertYYYYMMTime(time);
                        getnewdata();
                    }
                }).show();
                break;
            case R.id.typeall:
                // Codes follow the billtype field: -1 all, 2 income, 1 payment; setchoose also
                // reloads the list.
                billtype = -1;
                setchoose(typeall);
                break;
            case R.id.typein:
                billtype = 2;
                setchoose(typein);
                break;
            case R.id.typeout:
                billtype = 1;
                setchoose(typeout);
                break;

        }
    }

    /**
     * The list is cleared so rows from the previous filter do not mix with the new ones. nomore is
     * reset before getdata because getdata sends nothing while it is true.
     */
    private void getnewdata() {
        dataList.clear();
        page = 1;
        nomore = false;
        getdata();
    }

    /**
     * Clears the background of all three tabs and resets their text colour, then highlights the
     * chosen tab and reloads data for the new billtype.
     */
    void setchoose(TextView tv) {
        typeall.setBackgroundResource(0);
        typein.setBackgroundResource(0);
        typeout.setBackgroundResource(0);
        typeall.setTextColor(getResources().getColor(R.color.mastercolor));
        typeout.setTextColor(getResources().getColor(R.color.mastercolor));
        typein.setTextColor(getResources().getColor(R.color.mastercolor));
        tv.setBackgroundResource(R.drawable.bg_round_nav);
        tv.setTextColor(getResources().getColor(R.color.white));
        getnewdata();
    }

    @Override
    public String getPagename() {
        return "账单";
    }

    /**
     * Binds Bill rows to ItemBill views. Its list is normally the activity's dataList, so changes
     * appear once notifyDataSetChanged is called.
     */
    public class SimpleAdapter extends RecyclerView.Adapter {

        private List<Bill> list = new ArrayList<>();

        public SimpleAdapter(Context context, List<Bill> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is an ItemBill built in code; viewType is not used.
            ItemBill view = new ItemBill(BillActivity.this);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((ItemBill) ((ViewHolder) viewHolder).getView()).setview(list.get(position).id, list.get(position).imgUrl,
                    list
                            .get(position).userName, TimeUtil.convertYYYYMMTime(Long.valueOf(list.get(position)
                            .createTime)), list
                            .get(position).price);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Only swaps the reference and does not notify; the handler's notifyDataSetChanged redraws
         * the list.
         */
        public void setList(List<Bill> dataList) {
            this.list = dataList;
        }

        /**
         * Keeps the root view so onBindViewHolder can cast it back to ItemBill.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private View view;

            public ViewHolder(View view) {
                super(view);
                this.view = view;
            }

            public View getView() {
                return view;
            }
        }
    }
}
