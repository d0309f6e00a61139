/*
 * Runs a company registration form that either creates a new enterprise record or edits one named
 * by an "id" intent extra, then switches to a three-page step flow. The five text fields and two
 * picked images (cover and business license) are checked in submit. New images go through
 * uploadImgs, whose callback fills img and businessLicense before getData posts the whole record.
 * Picking shares state across calls: onClick sets picType and resets count, then onActivityResult
 * lets setpic store the chosen picture in the slot picType selects. A successful save replaces the
 * form with a pager of step fragments, and events tagged "SpecialistStep" move that pager forward.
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
import com.garridex.xiaoshi.fragment.AceEnterStepOneFragment;
import com.garridex.xiaoshi.fragment.AceEnterStepTwoFragment;
import com.garridex.xiaoshi.fragment.SpecialistStepFourFragment;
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
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Form and step state live in fields shared by click handlers, network callbacks and the event
 * subscriber, so the order in which these run decides what gets sent.
 */
public class AceEnterActivityV2 extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout ll_root;//完成认证后需要显示的线性布局
    private ScrollView sv_root;

//步骤
    private DashLineView dv_one;
    private DashLineView2 dv_one1;
    private DashLineView dv_two;
    private DashLineView2 dv_two1;

    private ImageView iv_introduce,iv_experience,iv_service;
    private TextView tv_introduce,tv_experience,tv_service;


    private MyViewPager vp_page;//切换布局
    private SimpleDraweeView sv_img;//企业封面
    private SimpleDraweeView sv_photo;//营业执照
    private TextView tv_next;//下一步
    /**
     * Slot 0 holds the cover and slot 1 the license, and a null slot means no new picture was
     * chosen. submit relies on this both to require pictures when creating and to skip the upload
     * when editing.
     */
    String[] imgurl=new String[2];//获取到的本地图片的url地址
    /**
     * Kept only for the local previews; the upload uses the file paths in imgurl instead.
     */
    String[] LocalImgurl=new String[2];//本地图片uri--原图
    /**
     * Created once in setData but not shown there; uploadImgs shows it, and the upload and save
     * callbacks dismiss it.
     */
    Dialog dialog;
    /**
     * 1 means the cover and 2 the license, set by onClick. setpic writes to slot picType-1, so
     * while it is still 0 nothing is stored or previewed.
     */
    int picType=0;
    /**
     * Counts the checked album items setpic has already used; onClick resets it to 0 before each
     * pick.
     */
    int count=0;
    private List<LocalImageHelper.LocalFile> pictures;


    /**拿到添加Fragment时的数据*/
    private EditText et_name;//企业名称
    private EditText et_enterprise;//企业简称
    private EditText et_industry;//行业分类
    private EditText et_year;//行业年限
    private EditText et_corporation;//企业法人

    /**服务器拿到处理完的图片*/
    String img ;//企业封面
    String businessLicense;//营业执照

    /**
     * Both lists go to the pager adapter after a successful save; titles stays empty in this
     * class.
     */
    ArrayList<Fragment> fragments=new ArrayList<>();
    ArrayList<String> titles=new ArrayList();

    /**当id!=0是 表示这个是一个需要修改的认证列表*/
    int id=0;
    TabPagerAdapter tabPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ace_enter_v2);
        initView();
        setData();
    }
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_introduce=(ImageView)findViewById(R.id.iv_introduce);
        tv_introduce=(TextView)findViewById(R.id.tv_introduce);
        dv_one=(DashLineView)findViewById(R.id.dv_one);
        dv_one1=(DashLineView2)findViewById(R.id.dv_one1);
        iv_experience=(ImageView)findViewById(R.id.iv_experience);
        tv_experience=(TextView)findViewById(R.id.tv_experience);
        dv_two=(DashLineView)findViewById(R.id.dv_two);
        dv_two1=(DashLineView2)findViewById(R.id.dv_two1);
        iv_service=(ImageView)findViewById(R.id.iv_service);
        tv_service=(TextView)findViewById(R.id.tv_service);
        ll_root=(LinearLayout)findViewById(R.id.ll_root) ;
        vp_page=(MyViewPager)findViewById(R.id.vp_page);
        sv_img = (SimpleDraweeView) findViewById(R.id.sv_img);
        et_name=(EditText)findViewById(R.id.et_name);
        et_enterprise=(EditText)findViewById(R.id.et_enterprise);
        et_industry=(EditText)findViewById(R.id.et_industry);
        et_year=(EditText) findViewById(R.id.et_year);
        et_corporation=(EditText)findViewById(R.id.et_corporation);
        sv_photo=(SimpleDraweeView)findViewById(R.id.sv_photo);
        tv_next=(TextView)findViewById(R.id.tv_next);
        sv_root=(ScrollView)findViewById(R.id.sv_root);

        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        sv_img.setOnClickListener(this);
        sv_photo.setOnClickListener(this);
    }

    private void setData() {
        // Paired with the unregister in onDestroy, so SpecialistStep only gets step events while
        // the activity is alive.
        EventBus.getDefault().register(this);
        tv_title.setText("企业入驻");
        dialog= ToastUtils.showProgressDialog(this,"正在提交，请稍等");
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);

        //当id！=0时表示是从认证列表传过来要进行修改得  这时进行数据绑定
        if(getIntent().hasExtra("id")) {
            // The current value 0 is the default, so an extra that is present but not an int
            // leaves the form in create mode.
            id=getIntent().getIntExtra("id",id);
        }
        if(id!=0){
            // The request is asynchronous, so the fields fill in only when the response arrives,
            // possibly after the user has started typing.
            getSkillerIfoById();//进行获取数据并绑定
        }
        vp_page.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only pages 1 and 2 change a highlight, and nothing resets it, so going back to
                // page 0 leaves earlier highlights on.
                switch (position){
                    case 1:
                        iv_experience.setImageResource(R.mipmap.img_lianxixinx_press);
                        tv_experience.setTextColor(getResources().getColor(R.color.mastercolor));
                        break;
                    case 2:
                        iv_service.setImageResource(R.mipmap.img_zj_kefushenhe_press);
                        tv_service.setTextColor(getResources().getColor(R.color.mastercolor));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public String getPagename() {
        return null;
    }

    /**
     * Both image views launch the same album screen with request code 1 and a limit of one
     * picture; only picType tells the two results apart.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sv_img://企业封面
                intent.setClass(mContext, LocalAlbum.class);
                intent.putExtra("takepic", false);
                intent.putExtra("TOTALCOUNT", 1);
                // Clearing the helper's checked items together with count=0 makes setpic treat any
                // item it then finds as a fresh pick.
                LocalImageHelper.getInstance().clear();
                count=0;
                startActivityForResult(intent,1);
                // Set after the launch, but the result arrives later, so picType is already in
                // place when onActivityResult calls setpic.
                picType=1;
                break;
            case R.id.sv_photo://营业执照
                intent.setClass(mContext, LocalAlbum.class);
                intent.putExtra("takepic", false);
                intent.putExtra("TOTALCOUNT", 1);
                LocalImageHelper.getInstance().clear();
                count=0;
                startActivityForResult(intent,1);
                picType=2;
                break;
            case R.id.tv_next:
                submit();
                break;
            case R.id.iv_back:
                finish();
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;

        }
    }


    /**
     * Checks the fields in form order and stops at the first empty one with a toast, so each tap
     * shows at most one message. For example, with both name and year empty, only the name message
     * appears.
     */
    private void submit() {
        // 验证
        String name=et_name.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            Toast.makeText(this,"企业名称不能为空",Toast.LENGTH_SHORT ).show();
            return;
        }
        String enterprise=et_enterprise.getText().toString().trim();
        if(TextUtils.isEmpty(enterprise)){
            Toast.makeText(this,"企业简称不能为空",Toast.LENGTH_SHORT ).show();
            return;
        }
        String industry=et_industry.getText().toString().trim();
        if(TextUtils.isEmpty(industry)){
            Toast.makeText(this,"所属行业不能为空",Toast.LENGTH_SHORT ).show();
            return;
        }
        String year=et_year.getText().toString().trim();
        if(TextUtils.isEmpty(year)){
            Toast.makeText(this,"行业年限不能为空",Toast.LENGTH_SHORT ).show();
            return;
        }
        String corporation=et_corporation.getText().toString().trim();
        if(TextUtils.isEmpty(corporation)){
            Toast.makeText(this,"企业法人不能为空",Toast.LENGTH_SHORT ).show();
            return;
        }
        //在id==0的时候才需检测图片是否已上传
        if(id!=0){
            // 如图片数组为空时  id依然是未设置修改图片，即不修改图片  所以当图片数组为空时请求需跳转后续页面
            boolean flag=true;
            // Example: for imgurl {null, "/path"}, flag becomes false at i=1 and the upload runs.
            for(int i=0;i<imgurl.length;i++){
                if(imgurl[i]!=null) {
                    flag=false;
                    break;
                }
            }
            if(flag){
                getData();
                return;
            }
            uploadImgs();
            return;
        }

        // 是否已提交图片
        if(imgurl[0]==null){
            Toast.makeText(this,"请上传企业封面",Toast.LENGTH_SHORT).show();
            return;
        }
        if(imgurl[1]==null){
            Toast.makeText(this,"请上传营业执照",Toast.LENGTH_SHORT).show();
            return;
        }

        //上传图片
        uploadImgs();


    }

    /**
     * 判断并将图片显示
     */
    private void setpic() {
        pictures= LocalImageHelper.getInstance().getCheckedItems();
        if(pictures !=null && pictures.size()>0){
            // Checked items are cleared before each pick, so a list no longer than count means
            // nothing new was chosen and the previous selection is kept; the newest pick is always
            // the last item.
            if(pictures.size()> count){
                if(picType==1||picType==2||picType==3){
                    // The newest pick is the last checked item. Its uri becomes a file path for
                    // the upload and is also kept as is for the preview. Example: after a fresh
                    // pick, count is 0 and the list holds 1 item, so slot picType-1 is filled and
                    // count becomes 1.
                    imgurl[picType-1]= Utils.getPathFromUri(AceEnterActivityV2.this, Uri.parse(pictures.get(pictures.size()-1).getOriginalUri()));
                    LocalImgurl[picType-1]=pictures.get(pictures.size()-1).getOriginalUri();
                }
                count=pictures.size();
            }

        }
        // The preview is set from LocalImgurl even when nothing new was stored, so it shows that
        // slot's earlier local pick, or null if there was none.
        if(picType==1)
            sv_img.setImageURI(LocalImgurl[picType-1]);
        else if(picType==2)
            sv_photo.setImageURI(LocalImgurl[picType-1]);
    }

    /**
     * 数据添加到服务器
     */
    private void getData() {
        String url="https://api.example/skiller/addSkiller";

        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is added only when the stored user has a non-empty one.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);
        request.add("name",et_name.getText().toString().trim());
        request.add("enterpriseAbbreviation",et_enterprise.getText().toString().trim());
        request.add("enterpriseLegalPerson",et_corporation.getText().toString().trim());
        request.add("industryName",et_industry.getText().toString().trim());
        request.add("workingLife",et_year.getText().toString().trim());
        request.add("img",img);
        request.add("businessLicense",businessLicense);
        request.add("type",1);
        if(id!=0) request.add("id",id); //修改时传id数据
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Network-only mode keeps a cached answer from standing in for this save.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result=response.get().getResult();
                Logger.e("请求成功："+result);
                // When parsing gives null, the callback ends with no message.
                JSONObject jsonObject = HttpUtils.parseObject(result);
                if(jsonObject!=null){
                    int code=jsonObject.getIntValue("code");
                    String msg=jsonObject.getString("msg");
                    // Any code other than 200 closes the dialog and shows the server message.
                    if(code==200){
                        // The check is needed because the edit path with no new pictures reaches
                        // getData without the dialog ever being shown.
                        if(dialog.isShowing())
                            dialog.dismiss();
                        //服务器返回数据时为id赋值
                        if(jsonObject.getJSONObject("data")!=null){
                            JSONObject data=jsonObject.getJSONObject("data");
                            // Taking the id from the response means the step fragments work on the
                            // saved record in both create and edit mode.
                            id=data.getInteger("id");
                            // Shows the step area and pager and hides the scrolling form, so the
                            // form can't be submitted again from view.
                            ll_root.setVisibility(View.VISIBLE);
                            vp_page.setVisibility(View.VISIBLE);
                            sv_root.setVisibility(View.GONE);
                            // The first two pages receive the record id; the third fragment is
                            // built without one.
                            fragments.add(AceEnterStepOneFragment.newInstance(id));
                            fragments.add(AceEnterStepTwoFragment.newInstance(id));
                            fragments.add(new SpecialistStepFourFragment());
                            tabPagerAdapter=new TabPagerAdapter(getSupportFragmentManager(),fragments,titles);
                            vp_page.setAdapter(tabPagerAdapter);
                            // A limit equal to the page count (3) keeps every step page alive
                            // while the pager moves between them.
                            vp_page.setOffscreenPageLimit(fragments.size());
                            vp_page.setcanScroll(true);
                            DataDownload.getInstance(mContext).downloadUserinfo();//添加成功后刷新数据
                        }
                    }
                    else{
                        dialog.dismiss();
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }

            // A transport failure only closes the dialog and asks for a retry; the form stays as
            // it was.
            @Override
            public void onFailed(int what, Response<Result<String>> response) {
                super.onFailed(what, response);
                dialog.dismiss();
                XiaoshiApplication.Otoast("提交失败请重试");
            }
        });
    }


    /**
     * 根据id获取数据 并绑定
     */
    private void getSkillerIfoById(){

        // Loads the record for id, then fills both server paths and the five fields. Only
        // onSucceed is handled, and a non-200 code just shows the server message.
        String url="https://api.example/skiller/getSkillerIfoById";

        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);
        request.add("id",id);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result=response.get().getResult();
                Logger.e("请求成功："+result);
                JSONObject jsonObject= JSON.parseObject(result);
                if(jsonObject!=null){
                    int code=jsonObject.getIntValue("code");
                    String msg=jsonObject.getString("msg");
                    if(code==200){
                        if(jsonObject.getJSONObject("data")!=null){
                            JSONObject data=jsonObject.getJSONObject("data");
                            // The data object is turned into a Skiller so its fields can be read
                            // directly.
                            Skiller skiller=JSON.parseObject(data.toString(),Skiller.class);
                            img=skiller.img;
                            businessLicense=skiller.businessLicense;
                            // Previews use thumbnail urls built from the server paths, while img
                            // and businessLicense keep the raw paths so they can be resent
                            // unchanged.
                            sv_img.setImageURI(HttpManager.getthumurl(skiller.img));
                            sv_photo.setImageURI(HttpManager.getthumurl(skiller.businessLicense));
                            et_name.setText(skiller.name);//企业名称
                            // Concatenating with an empty string turns the numeric years into text
                            // for the field.
                            et_year.setText(skiller.workingLife+"");//行业年限
                            et_enterprise.setText(skiller.enterpriseAbbreviation);//企业简称
                            et_corporation.setText(skiller.enterpriseLegalPerson);//法定代表人
                            et_industry.setText(skiller.industryName);//所属行业
                        }
                    }
                    else{
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }

        });
    }


    /**
     * 上传图片
     **/
    private void uploadImgs() {
        // The dialog stays up through the upload and the save that follows; getData or the failure
        // branches close it.
        dialog.show();
        HttpManager.uploadImgs(imgurl, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                XiaoshiApplication.Otoast("上传失败请重试");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // The reply is read as an array of uploaded-file entries. A null result counts as
                // a failed upload.
                JSONArray array = HttpUtils.getArray(response);
                // A null array skips getData and closes the progress dialog shown by uploadImgs.
                if (array != null) {
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            // Only entries with type 1 are read. The part of fname before the
                            // first dot picks the field: "0" sets img and "1" sets
                            // businessLicense. Example: "1.jpg" gives "1", so that entry's url
                            // becomes businessLicense.
                            if (array.getJSONObject(i).getInt("type") == 1) {
                                String fname=array.getJSONObject(i).getString("fname");
                                int _index=fname.indexOf(".");
                                // Names without a dot are skipped, which leaves that field at its
                                // earlier value.
                                if(_index>-1) {
                                    String img_index=fname.substring(0,_index);
                                    if(img_index.equals("0"))
                                        img = array.getJSONObject(i).getString("url");
                                    else if(img_index.equals("1"))
                                        businessLicense = array.getJSONObject(i).getString("url");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a JSONException, so any field not yet parsed keeps its
                    // earlier value, either the edit-mode path or null.
                    getData();
                } else {
                    dialog.dismiss();
                    XiaoshiApplication.Otoast("上传失败请重试");
                }

            }

        });
    }

    //步骤切换事件：跳转到对应页面
    @Subscriber(mode = ThreadMode.POST, tag = "SpecialistStep")
    private void SpecialistStep(MyEvent myEvent) {
        // Type 1 opens page 1 and type 2 opens page 2. Each also highlights that step and swaps
        // dv_one for dv_one1 or dv_two for dv_two1; any other type is ignored. ThreadMode.POST
        // runs this on the thread that posted the event.
        switch (myEvent.type) {
            case 1:
                vp_page.setCurrentItem(1);
                iv_experience.setImageResource(R.mipmap.img_lianxixinx_press);
                tv_experience.setTextColor(getResources().getColor(R.color.mastercolor));
                dv_one.setVisibility(View.GONE);
                dv_one1.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_service.setImageResource(R.mipmap.img_zj_kefushenhe_press);
                vp_page.setCurrentItem(2);
                tv_service.setTextColor(getResources().getColor(R.color.mastercolor));
                dv_two.setVisibility(View.GONE);
                dv_two1.setVisibility(View.VISIBLE);
                break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber that setData registered, so events posted after the activity
        // is gone aren't delivered to it.
        EventBus.getDefault().unregister(this);
    }
}
