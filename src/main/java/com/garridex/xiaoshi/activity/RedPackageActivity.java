/*
 * Lists the user's red packets from /wallet/redPackageList, fetched once in onCreate. In choosing
 * mode (showtype 1), tapping a row or the no-use button calls done. done reports the choice both
 * as an activity result and as a RedpackageEvent, then closes. In plain mode the rows have no
 * click listener and the no-use button is hidden.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.RedPackageAdapter;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.eventbus.RedpackageEvent;
import com.garridex.xiaoshi.model.RedPackage;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;

import org.json.JSONArray;
import org.simple.eventbus.EventBus;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 我的红包。Extra showtype 为 1 时是为一笔支付选红包（另有 requirementId）：点一个红包或“不使用红包”后
 * 返回 RESULT_OK（redPackageMoney, luckyMoneyId），并以 tag "redPackage" 发出 RedpackageEvent。
 */
public class RedPackageActivity extends BaseActivity {
    private ListView lv_list;
    private TextView tv_empty;
    /**
     * Created together with the field so setAdapter has it straight away; it stays empty until
     * getData fills it.
     */
    private RedPackageAdapter adapter = new RedPackageAdapter();
    /**
     * true only when showtype is 1; any other value, including a missing extra (default 0), gives
     * the plain list.
     */
    private boolean choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_red_package);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        choose = getIntent().getIntExtra("showtype", 0) == 1;
        ((TextView) findViewById(R.id.title)).setText(choose ? "选择红包" : "我的红包");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_list = (ListView) findViewById(R.id.lv_list);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        lv_list.setAdapter(adapter);
        TextView tv_nouse = (TextView) findViewById(R.id.tv_nouse);
        if (choose) {
            lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RedPackage packet = (RedPackage) adapter.getItem(position);
                    // Marks the tapped row as checked and redraws it just before the page closes.
                    packet.setChecked(true);
                    adapter.notifyDataSetChanged();
                    done(packet.getValue(), packet.getId());
                }
            });
            tv_nouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A money value of 0 with a null id means no red packet; receivers get both
                    // values through the event and the result alike.
                    done(0, null);
                }
            });
        } else {
            tv_nouse.setVisibility(View.GONE);
        }
        getData();
    }

    private void getData() {
        // The signed-in user's uid is the only form field sent.
        FormBody body = new FormBody.Builder().add("uid", UserInfo.getUserinfo().uid).build();
        HttpManager.post(HttpManager.host + "/wallet/redPackageList", body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONArray array = HttpUtils.getArray(response);
                // A null array leaves the list and the empty hint untouched, so a failed fetch
                // shows nothing new.
                if (array != null) {
                    // Parsed on the network thread; only the adapter update and the hint run on
                    // the main thread.
                    final List<RedPackage> list = JSON.parseArray(array.toString(), RedPackage.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setList(list);
                            // The empty hint shows only when the server returned an empty array.
                            tv_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            }
        });
    }

    private void done(int money, String luckyMoneyId) {
        RedpackageEvent event = new RedpackageEvent();
        event.redPackageMoney = money;
        event.luckyMoneyId = luckyMoneyId;
        // The event goes out under the tag "redPackage" for subscribers, and the same two values
        // also go into the result for callers that started this page for a result.
        EventBus.getDefault().post(event, "redPackage");
        Intent data = new Intent();
        data.putExtra("redPackageMoney", money);
        data.putExtra("luckyMoneyId", luckyMoneyId);
        // RESULT_OK is used for the no-use choice too, so callers tell it apart by money 0 and a
        // null luckyMoneyId.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public String getPagename() {
        return "红包";
    }
}
