/*
 * Runs a specialist sign-up screen in two phases: a scrolling form for name, work years, company,
 * position, sex, city and one cover photo, then a four-page ViewPager of step fragments. When
 * started with a non-zero "id" extra it first fetches that record and fills the form. Submitting
 * validates the fields in order, uploads a picked photo when there is one, and posts the form with
 * the resulting image url. A 200 reply with data swaps the form for the pager, building the step
 * fragments with the server id. Each "SpecialistStep" event then advances the pager and marks that
 * step's header.
 */
package com.garridex.xiaoshi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.TabPagerAdapter;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.data.DataDownload;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.fragment.SpecialistStepFourFragment;
import com.garridex.xiaoshi.fragment.SpecialistStepOneFragment;
import com.garridex.xiaoshi.fragment.SpecialistStepThreeFragment;
import com.garridex.xiaoshi.fragment.SpecialistStepTwoFragment;
import com.garridex.xiaoshi.model.Skiller;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.view.DashLineView;
import com.garridex.xiaoshi.view.DashLineView2;
import com.garridex.xiaoshi.view.MyViewPager;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.garridex.xiaoshi.widget.dragrecyclerview.ImageInfo;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.ImageAdapter;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import me.yokeyword.indexablerv.city.PickCityActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Form state is shared with the network callbacks: id chooses between a new entry and an edit, and
 * is replaced by the server id after a save; img is the cover url that getData sends.
 */
public class SpecialistEnterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_introduce;
    private ImageView iv_experience;
    private ImageView iv_educate;
    private ImageView iv_service;
    private LinearLayout ll_root;
    private MyViewPager vp_page;
    private SimpleDraweeView sv_img;
    private EditText et_name;
    private TextView tv_name_tips,tv_name_tips2;
    private EditText et_year;
    private EditText et_company_name;
    private EditText et_position;
    private EditText et_sex;
    private TextView tv_red;
    private RelativeLayout rl_city;
    private EditText et_city;
    private TextView tv_next;
    private ScrollView sv_root;
    private TextView tv_introduce;
    private TextView tv_experience;
    private TextView tv_educate;
    private TextView tv_service;
    private DashLineView dv_one;
    private DashLineView2 dv_one1;
    private DashLineView dv_two;
    private DashLineView2 dv_two1;
    private DashLineView dv_three;
    private DashLineView2 dv_three1;
    /**
     * Built once in setData and reused. uploadImgs shows it; the upload failure path, getData's
     * reply and onDestroy dismiss it.
     */
    Dialog dialog;
    /**
     * Zero means a new entry. A non-zero value means an edit, which changes both the prefill in
     * setData and the photo rule in submit.
     */
    int id;
    /**
     * Set either from the upload reply entry whose file name starts with "0." or from the fetched
     * record. It can still be null for a new entry if no upload entry matched.
     */
    String img;//封皮图像
    ImageAdapter imgadapter;
    List<ImageInfo> dragList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_specialist_enter);
        initView();
        setData();
    }

    private void setData() {
        // Needed so the SpecialistStep subscriber below receives step events. onDestroy
        // unregisters to match.
        EventBus.getDefault().register(this);
        tv_title.setText("专家入驻");
        dialog=ToastUtils.showProgressDialog(this,"正在提交，请稍等");
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        // The default passed to getIntExtra is the current id, which is zero here. A present extra
        // therefore sets id, and an absent one leaves it at 0 with no fetch.
        if (getIntent().hasExtra("id")){
            id=getIntent().getIntExtra("id",id);
        }
        // Editing an existing entry: load it to prefill the form and keep its img url for a
        // resubmit without a new photo.
        if (id!=0){
            getSkillerIfoById();
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_introduce = (ImageView) findViewById(R.id.iv_introduce);
        iv_experience = (ImageView) findViewById(R.id.iv_experience);
        iv_educate = (ImageView) findViewById(R.id.iv_educate);
        iv_service = (ImageView) findViewById(R.id.iv_service);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        vp_page = (MyViewPager) findViewById(R.id.vp_page);
        sv_img = (SimpleDraweeView) findViewById(R.id.sv_img);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_name_tips = (TextView) findViewById(R.id.tv_name_tips);
        tv_name_tips2 = (TextView) findViewById(R.id.tv_name_tips2);
        et_year = (EditText) findViewById(R.id.et_year);
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_position = (EditText) findViewById(R.id.et_position);
        et_sex = (EditText) findViewById(R.id.et_sex);
        tv_red = (TextView) findViewById(R.id.tv_red);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        et_city = (EditText) findViewById(R.id.et_city);
        tv_next = (TextView) findViewById(R.id.tv_next);
        sv_root = (ScrollView) findViewById(R.id.sv_root);
        iv_back.setOnClickListener(this);
        sv_img.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        rl_city.setOnClickListener(this);
        tv_name_tips.setOnClickListener(this);
        tv_name_tips2.setOnClickListener(this);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
        tv_introduce.setOnClickListener(this);
        tv_experience = (TextView) findViewById(R.id.tv_experience);
        tv_educate = (TextView) findViewById(R.id.tv_educate);
        tv_service = (TextView) findViewById(R.id.tv_service);

        // Each step has a pair of dashed dividers. SpecialistStep hides the DashLineView and shows
        // the DashLineView2 after a step is completed.
        dv_one  =  (DashLineView)findViewById( R.id.dv_one);
        dv_one1  =  (DashLineView2)findViewById( R.id.dv_one1);
        dv_two  =  (DashLineView)findViewById( R.id.dv_two);
        dv_two1  =  (DashLineView2)findViewById( R.id.dv_two1);
        dv_three  =  (DashLineView)findViewById( R.id.dv_three);
        dv_three1  =  (DashLineView2)findViewById( R.id.dv_three1);
    }
    @Override
    public String getPagename() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both name tip views open the same naming-rules web page.
            case R.id.tv_name_tips:
            case R.id.tv_name_tips2:
                WebViewActivity.StartH5(this,"http://www.service-host.example/app/html/mine/namingConvention.html");
                break;
            // Opens the local album for one picture with no camera. picType 1 marks the result as
            // the cover for setpic. The result arrives only after this method returns, so setting
            // picType after the launch still takes effect.
            case R.id.sv_img:
                intent.setClass(mContext, LocalAlbum.class);
                intent.putExtra("takepic",false);
                intent.putExtra("TOTALCOUNT",1);
                startActivityForResult(intent,1);
                picType=1;
                break;
            case R.id.tv_next:
                submit();
                break;
            case R.id.iv_back:
                finish();
                break;
            // The picker's choice comes back in the "address" extra under request code 2.
            case R.id.rl_city:
                intent.setClass(mContext,    PickCityActivity.class);
                startActivityForResult(intent,  2);
                break;
                default:
                    break;
        }

    }
    /**
     * Holds the latest checked items from the shared LocalImageHelper singleton, read in setpic.
     */
    List<LocalImageHelper.LocalFile> pictures = new ArrayList<LocalImageHelper.LocalFile>();
    /**
     * Selects which image slot an album result fills. Only 1, the cover, is ever set in this
     * class.
     */
    int picType=1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;
            case  2:
                if (data!=null) {
                    if (data.hasExtra("address")) {
                        et_city.setText(data.getStringExtra("address"));
                    }
                }
                break;
                default:
                    break;
        }
    }
    /**
     * Counts the checked items already consumed. A picture is taken only when the checked list has
     * grown past this count.
     */
    int count=0;
    /**
     * Takes the last checked item as the new picture. Example: count 0 and one checked item, so
     * slot 0 gets the file path in imgurl and the uri string in LocalImgurl, and count becomes 1.
     * If the list has not grown, the slots keep their values and the view is reloaded from
     * LocalImgurl[0], which is null before the first pick.
     */
    private void setpic(){
        pictures=LocalImageHelper.getInstance().getCheckedItems();
        if (pictures!=null&&pictures.size()>0){
            if (pictures.size()>count){
                if (picType==1||picType==2||picType==3){
                   // imgurl holds the file-system path that uploadImgs sends, while LocalImgurl
                   // keeps the uri string used for display.
                   imgurl[picType-1] = Utils.getPathFromUri(SpecialistEnterActivity.this, Uri.parse(pictures.get(pictures.size()-1).getOriginalUri()));
                   LocalImgurl[picType-1]=  pictures.get(pictures.size()-1).getOriginalUri();
                }
                count=pictures.size();
            }
        }
        if (picType==1){
            sv_img.setImageURI(LocalImgurl[picType-1]);
        }
    }
    /**
     * Checks the fields top to bottom and stops at the first empty one, so one tap shows at most
     * one toast. The values are trimmed, so input that is only whitespace counts as empty.
     */
    private void submit() {
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            Toast.makeText(this,"姓名不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        String year = et_year.getText().toString().trim();
        if (TextUtils.isEmpty(year)){
            Toast.makeText(this,"工作年限不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        String company_name = et_company_name.getText().toString().trim();
        if (TextUtils.isEmpty(company_name)){
            Toast.makeText(this,"公司名不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        String position = et_position.getText().toString().trim();
        if (TextUtils.isEmpty(position)){
            Toast.makeText(this,"职业不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        String sex = et_sex.getText().toString().trim();
        if (TextUtils.isEmpty(sex)){
            Toast.makeText(this,"性别不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        String city = et_city.getText().toString().trim();
        if (TextUtils.isEmpty(city)){
            Toast.makeText(this,"城市不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else {
            // For an edit the photo is optional. With no picked path the form is posted directly,
            // reusing img from the fetched record; any picked path is uploaded first.
            if (id!=0){
                boolean flag=true;
                for (int i = 0; i < imgurl.length; i++) {
                    if (imgurl[i] != null) {
                        flag=false;
                        break;
                    }
                }
                if (flag){
                    getData();
                }else {
                    uploadImgs();
                }
            }else {
                // A new entry needs a picked cover photo before anything is sent.
                if (imgurl[0] == null) {
                    Toast.makeText(this,"请上传头像",Toast.LENGTH_SHORT).show();
                } else {
                    uploadImgs();
                }
            }
        }
    }
    /**
     * imgurl is handed whole to HttpManager.uploadImgs, and its single slot is the cover path.
     * LocalImgurl has three slots, but setpic writes only index picType-1.
     */
    String[] imgurl=new String[1];
    String[] LocalImgurl=new String[3];
    /**
     * Shows the progress dialog and uploads the paths in imgurl. onResponse picks the cover url
     * from the reply and chains into getData, whose reply closes the dialog.
     */
    private void uploadImgs() {
        dialog.show();
        HttpManager.uploadImgs(imgurl, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed upload dismisses the progress dialog shown above and toasts.
                dialog.dismiss();
                XiaoshiApplication.Otoast("上传失败请重试");
            }
            @Override
            public void onResponse(Call call, Response response) {
                JSONArray array = HttpUtils.getArray(response);
                if (array != null) {
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            // Only entries of type 1 whose file name before the first dot is "0"
                            // set img. For example, fname "0.jpg" gives prefix "0" and is taken,
                            // while "1.jpg" or a name with no dot is skipped. If several entries
                            // match, the last one wins.
                            if (array.getJSONObject(i).getInt("type") == 1) {
                                String fname = array.getJSONObject(i).getString("fname");
                                int _index = fname.indexOf(".");
                                if (_index > -1) {
                                    if (fname.substring(0, _index).equals(0 + ""))
                                    {
                                        img = array.getJSONObject(i).getString("url");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // getData still runs after a JSON parse error, so img may keep its earlier
                    // value, or stay null on a first entry. When array is null nothing is
                    // submitted and the progress dialog is dismissed.
                    getData();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts the form to the add-skiller endpoint. The fields are read again from the views rather
     * than taken from submit's locals. id is added only when non-zero, so a new entry is sent
     * without it and an edit carries it.
     */
    private void getData() {
        String url = "https://app.service-host.example/skiller/addSkiller";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is sent only when the stored user has a non-empty one, and the same rule holds in
        // getSkillerIfoById.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);//用户ID
        }
        request.add("name", et_name.getText().toString().trim());
        request.add("workingLife", et_year.getText().toString().trim());
        request.add("corporateName", et_company_name.getText().toString().trim());
        request.add("position", et_position.getText().toString().trim());
        request.add("sex", et_sex.getText().toString().trim());
        request.add("city", et_city.getText().toString().trim());
        request.add("img", img);
        request.add("type", 0);
        if (id!=0){
            request.add("id",id);//ID
        }
        // The request's string form becomes the body, sent with a JSON content type. Both requests
        // here use the MySSLSocketFactory socket factory and network-only cache mode, so every
        // call goes to the server.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // On 200 the dialog closes, but the page switch needs a data object. A 200
                    // without data leaves the form on screen with no message.
                    if (code == 200) {
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        if (jsonObject.getJSONObject("data") != null) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Starts DataDownload's user info download after a successful save.
                            DataDownload.getInstance(mContext).downloadUserinfo();
                            // Swaps the form for the step pager: ll_root and vp_page become
                            // visible and sv_root is hidden.
                            ll_root.setVisibility(View.VISIBLE);
                            vp_page.setVisibility(View.VISIBLE);
                            sv_root.setVisibility(View.GONE);
                            // The server id replaces the local one, so the first step fragment is
                            // created for the saved record.
                            id=data.getInteger("id");
                            fragments.add(SpecialistStepOneFragment.newInstance(id));
                            fragments.add(new SpecialistStepTwoFragment());
                            fragments.add(new SpecialistStepThreeFragment());
                            fragments.add(new SpecialistStepFourFragment());
                            tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
                            vp_page.setAdapter(tabPagerAdapter);
                            // Keeps all four pages alive, so each step fragment keeps its state
                            // when the user swipes between steps.
                            vp_page.setOffscreenPageLimit(fragments.size());
                            vp_page.setcanScroll(true);
                            vp_page.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    switch (position){
                                        case  1:
                                            iv_experience.setImageResource(R.mipmap.img_zj_gongzuojingli_press);
                                            break;
                                        case  2:
                                            iv_educate.setImageResource(R.mipmap.img_zj_jiaoyubeijing_press);
                                            break;
                                        case  3:
                                            iv_service.setImageResource(R.mipmap.img_zj_kefushenhe_press);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                        }
                    } else {
                        // A non-200 code dismisses the progress dialog and toasts the server message.
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        XiaoshiApplication.Otoast(msg);
                    }
                }

            }
        });
    }
    /**
     * 请求专家是否有信息
     */
    private void getSkillerIfoById() {
        String url = "https://app.service-host.example/skiller/getSkillerIfoById";
        StringRequest request = new StringRequest( url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)){
            request.add("uid",UserInfo.getUserinfo().uid);
        }
        request.add("id",id);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0,request,new SimpleResponseListener<Result<String>>(){
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null){
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200){
                        if (jsonObject.getJSONObject("data")!=null){
                            Skiller skiller= JSON.parseObject(jsonObject.getJSONObject("data").toString(),Skiller.class);
                            img=skiller.img;
                            et_name.setText(skiller.name);
                            sv_img.setImageURI(HttpManager.getthumurl(skiller.img));
                            et_year.setText(skiller.workingLife+"");
                            et_company_name.setText(skiller.corporateName);
                            et_position.setText(skiller.position);
                            et_sex.setText(skiller.sex);
                            et_city.setText(skiller.city);
                        }
                    }else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }
    /**
     * Filled in getData's success path in step order one to four, then passed with titles to
     * TabPagerAdapter.
     */
    ArrayList<Fragment> fragments=new ArrayList<>();
    ArrayList<String> titles=new ArrayList<>();
    TabPagerAdapter tabPagerAdapter;
    /**
     * Receives "SpecialistStep" events on the thread that posts them. Type n, from 1 to 3, moves
     * the pager to page n, presses that step's icon, colors its label and switches its divider
     * pair; other types are ignored. Example: type 2 shows page 2, presses iv_educate, colors
     * tv_educate and swaps dv_two for dv_two1.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "SpecialistStep")
    private void SpecialistStep(MyEvent event) {
        switch (      event.type){
            case 1:
                vp_page.setCurrentItem(1);
                iv_experience.setImageResource(R.mipmap.img_zj_gongzuojingli_press);
                tv_experience.setTextColor(getResources().getColor(R.color.mastercolor));
                dv_one.setVisibility(View.GONE);
                dv_one1.setVisibility(View.VISIBLE);
                break;
            case 2:
                vp_page.setCurrentItem(2);
                iv_educate.setImageResource(R.mipmap.img_zj_jiaoyubeijing_press);
                tv_educate.setTextColor(getResources().getColor(R.color.mastercolor));
                dv_two.setVisibility(View.GONE);
                dv_two1.setVisibility(View.VISIBLE);
                break;
            case 3:
                iv_service.setImageResource(R.mipmap.img_zj_kefushenhe_press);
                vp_page.setCurrentItem(3);
                tv_service.setTextColor(getResources().getColor(R.color.mastercolor));
                dv_three.setVisibility(View.GONE);
                dv_three1.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog.isShowing()){
            dialog.dismiss();
        }
        LocalImageHelper.getInstance().getCheckedItems().clear();
        EventBus.getDefault().unregister(this);
    }
}
