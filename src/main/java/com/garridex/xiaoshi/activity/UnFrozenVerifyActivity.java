/*
 * Lets the signed-in user pick verifiers so that a reported loss on their account can be lifted.
 * onCreate reads the identity fields, a media JSON array and a second person's name and number
 * from the launching intent. It then calls getdata, which fetches the candidate verifiers and
 * shows them in a three-column grid. Tapping an item's choose icon toggles that Vuser's selected
 * flag and adds or removes it in chooselist and uids; the adapter and the submit handler share
 * these lists. Pressing commit sends uids as a JSON array, together with the intent data, through
 * Xbalance.payAccountCancelLoss; on a non-null response it opens the unsuspend page and closes.
 */
package com.garridex.xiaoshi.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.XiaoshiHtml;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xbalance;
import com.garridex.xiaoshi.widget.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//解除挂失，需要实名验证人选择
public class UnFrozenVerifyActivity extends BaseActivity {

    /**
     * Created once in onCreate and reused for every submit; each response path and the
     * network-failure path dismiss it.
     */
    Dialog dialog;
    RecyclerView recyclerView;

    TextView commit;
    /**
     * list holds every fetched verifier in display order and backs the adapter, while chooselist
     * holds the Vuser objects currently ticked; all three lists are created in onCreate before
     * getdata can add to them.
     */
    List<Vuser> list, chooselist;
    simpleAdapter adapter;

    /**
     * These values come from intent extras and are passed to the submit call unchanged, so a
     * missing extra is sent as null.
     */
    String idnum;
    String name;
    JSONArray medias;
    String manname;
    String mannum;

    /**
     * Ids of the ticked verifiers in the order they were ticked; the submit handler reads only
     * this list, not chooselist.
     */
    List<String> uids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unfrozen_verify);
        dialog = ToastUtils.showProgressDialog(this,"正在上传");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("解除挂失");

        idnum = getIntent().getStringExtra("idnum");
        name = getIntent().getStringExtra("name");
        // If the "medias" extra is not valid JSON array text, the exception is only logged and
        // medias stays null for the submit.
        try {
            medias = new JSONArray(getIntent().getStringExtra("medias"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manname = getIntent().getStringExtra("manname");
        mannum = getIntent().getStringExtra("mannum");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request starts, and every callback branch
                // dismisses it, success or not.
                dialog.show();
                // The uids are copied in tick order; the handler does no check here, so with
                // nothing ticked an empty array is sent.
                JSONArray arr = new JSONArray();
                for(int i= 0;i<uids.size();i++)
                {
                    arr.put(uids.get(i));
                }
                Xbalance.payAccountCancelLoss(UserInfo.getUserinfo().uid, idnum, name, medias,arr, manname, mannum, new Callback() {
                                          @Override
                                          public void onFailure(Call call, IOException e) {
                                              if (dialog != null)
                                                  dialog.dismiss();
                                              XiaoshiApplication.netnotavailable();
                                          }

                                          @Override
                                          public void onResponse(Call call, Response response) {
                                              // Any non-null body from HttpUtils.getString counts
                                              // as success, and only null is treated as a failed
                                              // submit.
                                              if (HttpUtils.getString(response) != null) {
                                                  if (dialog != null)
                                                      dialog.dismiss();
                                                  XiaoshiApplication.OtoastSucceed("提交成功");
                                                  //跳转解除挂失
                                                  Map<String, String> map = new HashMap<>();
                                                  map.put("uid", UserInfo.getUserinfo().uid);
                                                  // The uid is appended as query parameters built by
                                                  // XiaoshiHtml.getParamsString, and finish follows so
                                                  // that Back from the page skips this screen.
                                                  WebViewActivity.StartH5(UnFrozenVerifyActivity.this, "https://www.wallet-app.example/app/html/wallet/unsuspendAccount.html" + XiaoshiHtml.getParamsString(map));
                                                  finish();
                                              } else
                                              {
                                                  if (dialog != null)
                                                      dialog.dismiss();
                                                  XiaoshiApplication.OtoastSucceed("提交失败");
                                              }
                                          }
                                      }
                );
            }
        });

        list = new ArrayList<>();
        uids = new ArrayList<>();
        chooselist = new ArrayList<>();
        adapter = new simpleAdapter();
        // The grid has three items per row, and its context comes from BMapManager.getContext
        // rather than from this activity.
        GridLayoutManager mManager = new GridLayoutManager(BMapManager.getContext(), 3);
        recyclerView.setLayoutManager(mManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // getdata runs after the adapter is attached, so the asynchronous result only needs to
        // refresh an adapter that already exists.
        getdata();
    }

    private void getdata() {
//        获取验证人列表
        Xbalance.getTradUser(UserInfo.getUserinfo().uid, new Callback() {
                                 @Override
                                 public void onFailure(Call call, IOException e) {
                                     XiaoshiApplication.netnotavailable();
                                 }

                                 @Override
                                 public void onResponse(Call call, Response response) {
                                     // This runs on an OkHttp worker thread, so entries are
                                     // collected here and appended to list together with the
                                     // adapter refresh on the UI thread.
                                     final List<Vuser> fetched = new ArrayList<>();
                                     // A null array from HttpUtils.getArray adds nothing, so the
                                     // grid stays empty and no message is shown.
                                     JSONArray array = HttpUtils.getArray(response);
                                     if (array != null) {
                                         for (int i = 0; i < array.length(); i++) {
                                             try {
                                                 JSONObject obj = array.getJSONObject(i);
                                                 Vuser u = new Vuser();
                                                 // Entries without "id" are skipped, because an id is
                                                 // what gets submitted; userName and headPortrait are
                                                 // optional and stay null when absent.
                                                 if (obj.has("id")) {
                                                     u.id = obj.getString("id");
                                                     if (obj.has("userName"))
                                                         u.name = obj.getString("userName");
                                                     if (obj.has("headPortrait"))
                                                         u.head = obj.getString("headPortrait");
                                                     fetched.add(u);
                                                 }
                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }
                                         }
                                     }
                                     runOnUiThread(new Runnable() {
                                         @Override
                                         public void run() {
                                             list.addAll(fetched);
                                             adapter.notifyDataSetChanged();
                                         }
                                     });
                                 }
                             }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public String getPagename() {
        return "解除挂失验证";
    }


    /**
     * Binds each Vuser in list to a grid cell and keeps the selection lists in step with taps on
     * the choose icon.
     */
    class simpleAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 1 生成View
            View view = LayoutInflater.from(UnFrozenVerifyActivity.this).inflate(R.layout.item_user_verify, parent, false);
            // 2 构造ViewHolder
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ((ViewHolder) holder).name.setText(list.get(position).name);
            ((ViewHolder) holder).head.setImageURI(HttpManager.getthumurl(list.get(position).head));
            // On bind the icon reflects the stored selected flag; a tap switches to
            // icon_choose_big, which stays until the cell is bound again.
            if (list.get(position).selected)
                ((ViewHolder) holder).choose.setImageResource(R.mipmap.icon_choose);
            else
                ((ViewHolder) holder).choose.setImageResource(R.drawable.bg_round_gray);
            ((ViewHolder) holder).choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time; the flag is flipped first,
                    // then the branch mirrors it into chooselist and uids.
                    list.get(position).selected = !list.get(position).selected;
                    if (list.get(position).selected) {
                        ((ViewHolder) holder).choose.setImageResource(R.mipmap.icon_choose_big);
                        chooselist.add(list.get(position));
                        uids.add(list.get(position).id);
                    } else {
                        ((ViewHolder) holder).choose.setImageResource(R.drawable.bg_round_gray);
                        chooselist.remove(list.get(position));
                        // The id is a String, so this calls remove(Object) and drops the first
                        // equal id rather than an index; ticking A then B then unticking A leaves
                        // [B].
                        uids.remove(list.get(position).id);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

    }

    /**
     * Caches the three child views of item_user_verify so that binding does not look them up
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView head;
        private TextView name;
        private ImageView choose;

        public ViewHolder(View view) {
            super(view);


            head = (SimpleDraweeView) view.findViewById(R.id.head);
            name = (TextView) view.findViewById(R.id.name);
            choose = (ImageView) view.findViewById(R.id.choose);
        }
    }

    /**
     * One candidate verifier; selected lives only in memory and drives both the icon and
     * membership in the two selection lists.
     */
    class Vuser {
        String id;
        String name;
        String head;
        boolean selected;
    }
}
