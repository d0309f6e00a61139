/*
 * Shows the profile page of the user whose uid arrives as the "id" intent extra. onCreate binds
 * the views, sets up the three lists and the fading title bar, then starts two requests: one for
 * the user, work and education data, and one for the appraisal list. Network callbacks touch views
 * only through runOnUiThread or by posting UPDATA to the handler, which refreshes the appraisal
 * adapter. Follow state lives in isAttentioned and is set by setattention, from either the
 * profile's isfollow value or a successful follow request. A single onClick routes taps to the
 * image browser, blacklist, edit and work-list screens, the follow toggle and the text expander.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.EducationAdapter;
import com.garridex.xiaoshi.adapter.MainRecyclerAdapter;
import com.garridex.xiaoshi.adapter.WorkExperienceAdapter;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Comment;
import com.garridex.xiaoshi.model.DataList;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.Skiller;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xattention;
import com.garridex.xiaoshi.net.Xcomment;
import com.garridex.xiaoshi.net.Xskill;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.UserUtils;
import com.garridex.xiaoshi.view.ObservableScrollView;
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialistDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private SimpleDraweeView iv_bg;
	private TextView tv_name;
	private TextView tv_company;
	private TextView tv_city;
	private TextView tv_position;
	private TextView tv_industry;
	private TextView tv_workyear;
	private LinearLineWrapLayout tags;
	private TextView tv_content;
	private TextView tv_content2;
	private RelativeLayout rl_work;
	private RecyclerView rcy_work;
	private RecyclerView rcy_education;
	private RecyclerView rcy_appraise;
	private ObservableScrollView sv_root;
	private ImageView tv_back;
	private TextView tv_title;
	private ImageView iv_more;
	private RelativeLayout rl_top;
	private TextView tv_more;
	LinearLayout edite;
	LinearLayout layout_attention;
	TextView tvattention;
	ImageView ivattention;
	RelativeLayout rl_educational;
	View view1, view2, view3, view4;
	/**
	 * Scroll distance over which the title bar fades in: the background image height minus the
	 * title bar height. It is set once, after the first layout, and stays 0 until then.
	 */
	int mHeight;
	/**
	 * Holds the single thumbnail URL handed to the image browser. It is cleared and refilled on
	 * each profile load and is empty until then.
	 */
	ArrayList<String> imgs = new ArrayList<>();
	/**
	 * Appraisal items shared with MainRecyclerAdapter. getList appends to this list inside its
	 * network callback, and the adapter is told about the change through the handler.
	 */
	List<ItemType> dataList = new ArrayList<>();
	static final int UPDATA = 0;
	/**
	 * Created as a field initializer while the activity is constructed, so handleMessage runs on
	 * the main thread. UPDATA is the only message it acts on.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA:
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	MainRecyclerAdapter adapter;
	/**
	 * Stays null until the first appraisal response arrives. It is false when the body parsed to
	 * an object and true when it did not.
	 */
	Boolean nodata;

	WorkExperienceAdapter workExperienceAdapter;
	EducationAdapter educationAdapter;

	/**
	 * Null until the profile response parses. The scroll listener and the UI runnable both check
	 * it before reading the name.
	 */
	Skiller skill;
	List<DataList> workList = new ArrayList<>();
	List<DataList> educationList = new ArrayList<>();

	/**
	 * Uid of the profile being shown. It is read from the intent in setData before getData and
	 * getList send it, and it is compared with the logged-in uid to pick the own-profile layout.
	 */
	String id;
	public String getPagename() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_specialist_details);
		initView();
		setData();
		getData();
		getList();

	}

	private void initView() {
		iv_bg = (SimpleDraweeView) findViewById(R.id.iv_bg);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_industry = (TextView) findViewById(R.id.tv_industry);
		tv_workyear = (TextView) findViewById(R.id.tv_workyear);
		tags = (LinearLineWrapLayout) findViewById(R.id.tags);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content2 = (TextView) findViewById(R.id.tv_content2);
		rl_work = (RelativeLayout) findViewById(R.id.rl_work);
		rcy_work = (RecyclerView) findViewById(R.id.rcy_work);
		rcy_education = (RecyclerView) findViewById(R.id.rcy_education);
		rcy_appraise = (RecyclerView) findViewById(R.id.rcy_appraise);
		sv_root = (ObservableScrollView) findViewById(R.id.sv_root);
		tv_back = (ImageView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		tv_more = (TextView) findViewById(R.id.tv_more);
		edite = (LinearLayout) findViewById(R.id.edite);
		layout_attention = (LinearLayout) findViewById(R.id.layout_attention);
		tvattention = (TextView) findViewById(R.id.tvattention);
		ivattention = (ImageView) findViewById(R.id.ivattention);
		rl_educational = (RelativeLayout) findViewById(R.id.rl_educational);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		view4 = findViewById(R.id.view4);
		tv_back.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		rl_work.setOnClickListener(this);
		iv_bg.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		edite.setOnClickListener(this);
		layout_attention.setOnClickListener(this);
	}
	/**
	 * Copied from the loaded profile for the blacklist screen. They stay null and 0 until the
	 * profile response has been applied.
	 */
	String headPortrait;
	int isBlocked;
	private void setData() {
		if (getIntent().hasExtra("id")) {
			id = getIntent().getStringExtra("id");
		}
		// Each RecyclerView gets its own LinearLayoutManager because one manager cannot serve two
		// lists. Orientation 1 equals LinearLayoutManager.VERTICAL.
		LinearLayoutManager ms1 = new LinearLayoutManager(this.mContext);
		ms1.setOrientation(1);
		rcy_work.setLayoutManager(ms1);
		ms1 = new LinearLayoutManager(this.mContext);
		ms1.setOrientation(1);
		rcy_education.setLayoutManager(ms1);
		adapter = new MainRecyclerAdapter(this, dataList);
		ms1 = new LinearLayoutManager(this.mContext);
		ms1.setOrientation(1);
		rcy_appraise.setLayoutManager(ms1);
		rcy_appraise.setAdapter(adapter);
		// Nested scrolling is turned off so drags and flings go to the outer ObservableScrollView,
		// which drives the title-bar fade.
		rcy_work.setNestedScrollingEnabled(false);
		rcy_education.setNestedScrollingEnabled(false);
		rcy_appraise.setNestedScrollingEnabled(false);

		StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
		// View heights are 0 before layout, so mHeight is computed in the first global layout
		// callback. The listener then removes itself so the value is not recomputed. Example: a
		// 600px background and a 150px bar give mHeight 450.
		ViewTreeObserver viewTreeObserver = iv_bg.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				iv_bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				mHeight = iv_bg.getHeight() - rl_top.getHeight();
			}
		});
		sv_root.setOnObservableScrollViewListener(new ObservableScrollView.OnObservableScrollViewListener() {
			@Override
			public void onObservableScrollViewListener(int l, int t, int oldl, int oldt) {
				// At the top, the bar is fully transparent, the light icon variants are used and
				// the title is cleared.
				if (t <= 0) { // 设置标题的背景颜色
					rl_top.setBackgroundColor(Color.argb(0, 255, 255, 255));
					StatusBarUtils.setWindowStatusBarColor(SpecialistDetailsActivity.this, R.color.half_transparent);
					tv_back.setImageResource(R.mipmap.icon_back);
					iv_more.setImageResource(R.mipmap.img_more);
					if(skill!=null) {
						tv_title.setText("");
					}
				} else if (t > 0 && t < mHeight) {
					float scale = (float) t / mHeight;
					float alpha = (255 * scale);
					rl_top.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
				} else {
					rl_top.setBackgroundColor(Color.argb(255, 255, 255, 255));
					StatusBarUtils.setWindowStatusBarColor(SpecialistDetailsActivity.this, R.color.half_transparent);
					tv_back.setImageResource(R.mipmap.img_demand_back);
					iv_more.setImageResource(R.mipmap.img_zichan_more);
					tv_title.setTextColor(getResources().getColor(R.color.common_333333));
					if (skill != null) {
						tv_title.setText(skill.userName);
					}
				}
			}
		});
		// Viewing your own profile shows the edit entry and hides follow and the blacklist menu.
		// Any other profile shows the reverse.
		if (id.equals(UserInfo.getUserinfo().uid)) {
			layout_attention.setVisibility(View.GONE);
			iv_more.setVisibility(View.GONE);
			edite.setVisibility(View.VISIBLE);
		} else {
			layout_attention.setVisibility(View.VISIBLE);
			edite.setVisibility(View.GONE);
			iv_more.setVisibility(View.VISIBLE);
		}

	}

	private void getData() {
		Xskill.getSkillerIndex(id, new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) {
				JSONObject obj = HttpUtils.getObj(response);
				if(obj!=null){
					try {
						// If a key is missing, org.json throws JSONException at that point, and
						// the fields not yet assigned keep their previous values.
						skill =JSON.parseObject(obj.getJSONObject("user").toString(), Skiller.class);
						workList = JSON.parseArray(obj.getJSONArray("work").toString(),DataList.class);
						educationList = JSON.parseArray(obj.getJSONArray("education").toString(),DataList.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Empty sections are hidden together with their header and divider.
							if(workList.size()==0){
								rl_work.setVisibility(View.GONE);
								rcy_work.setVisibility(View.GONE);
								view1.setVisibility(View.GONE);
							}
							if(educationList.size()==0){
								rl_educational.setVisibility(View.GONE);
								rcy_education.setVisibility(View.GONE);
								view2.setVisibility(View.GONE);
							}
							// The adapters are created only on the first profile response and are
							// never replaced after that.
							if(workExperienceAdapter==null){
								workExperienceAdapter = new WorkExperienceAdapter(SpecialistDetailsActivity.this);
								workExperienceAdapter.setType(2);
								workExperienceAdapter.setAces(workList);
								rcy_work.setAdapter(workExperienceAdapter);
							}

							if(educationAdapter==null){
								educationAdapter = new EducationAdapter(SpecialistDetailsActivity.this);
								educationAdapter.setType(2);
								educationAdapter.setAces(educationList);
								rcy_education.setAdapter(educationAdapter);
							}
							// Without a user object the header fields are left untouched, but the
							// work and education lists above are still set up.
							if (skill == null) {
								return;
							}
							// view3 and view4 are separators, shown only when the city or position
							// text beside them is present.
							if(!TextUtils.isEmpty(skill.city)){
								view3.setVisibility(View.VISIBLE);
							}else{
								view3.setVisibility(View.GONE);
							}
							if(!TextUtils.isEmpty(skill.position)){
								view4.setVisibility(View.VISIBLE);
							}else{
								view4.setVisibility(View.GONE);
							}

							iv_bg.setImageURI(HttpManager.getthumurl(skill.imgurl));
							imgs.clear();
							imgs.add(HttpManager.getthumurl(skill.imgurl));
							tv_name.setText(skill.userName);
							tv_content.setText(skill.content);
							tv_company.setText(skill.corporateName);
							tv_city.setText(skill.city);
							tv_position.setText(skill.position);
							tv_industry.setText(skill.industryName);
							tv_workyear.setText("工作年限："+skill.workingLife);
							tv_content.setText(skill.content);
							tv_content2.setText(skill.content);
							// getLineCount returns 0 until the text view has been laid out, so the
							// five-line check is posted to run after the current layout pass.
							tv_content2.post(new Runnable() {
								@Override
								public void run() {
									// 超过5行时显示“更多”
									if (tv_content.getLineCount() > 5) {
										tv_more.setVisibility(View.VISIBLE);
									} else {
										tv_more.setVisibility(View.GONE);
									}
								}
							});

							headPortrait = skill.imgurl;
							isBlocked = skill.isBlocked;
							// An isfollow value of 2 shows the already-following state. Any other
							// value shows the follow button.
							if(skill.isfollow==2){
								setattention(true);
							}else{
								setattention(false);
							}
							// Old tag views are removed first so a repeated response does not
							// duplicate them.
							tags.removeAllViews();
							List<String> sklltags = skill.tags;
							if (sklltags != null && sklltags.size() > 0) {
							    for (int i = 0; i < sklltags.size(); i++) {
									String s = sklltags.get(i);
									View view = LayoutInflater.from(mContext).inflate(R.layout.view_tag, null, false);
									TextView tv = (TextView) view.findViewById(R.id.tv);
									tv.setText(s);
									tags.addView(view);
								}
							}
						}
					});
				}

			}

			@Override
			public void onFailure(Call call, IOException e) {
				XiaoshiApplication.netnotavailable();
			}
		});
	}

	private void getList() {
		Xcomment.getAppraiseList(UserInfo.getUserinfo().uid, id, "-1",1,12,new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) {
				try {
					JSONObject jsonObject = HttpUtils.getObj(response);
					if (jsonObject != null) {
						JSONArray array = jsonObject.getJSONArray("dataList");
						if (array == null) {
							return;
						}
						nodata = false;
						Comment data = null;
						// Each entry is parsed on its own. Null or unparsable entries are skipped,
						// so one bad entry does not drop the rest.
						for (int i = 0; i < array.length(); i++) {
							try {
								data = Comment.objectFromData(array.getJSONObject(i)
										.toString());
								if (data == null) {
									continue;
								}
							} catch (JSONException e) {
								ExceptionUtils.getException(e);
								continue;
							}
							ItemType ti = new ItemType();
							ti.type = MainRecyclerAdapter.ITEM_COMMENT;
							ti.obj = data;
							dataList.add(ti);
						}
					} else {
						nodata = true;
						@SuppressWarnings("unused")
						int size = dataList.size();
					}
				} catch (Exception e) {
					ExceptionUtils.getException(e);
				}
				// Reached after parsing or after a caught exception. The early return on a null
				// array skips this refresh.
				handler.sendEmptyMessage(UPDATA);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				XiaoshiApplication.netnotavailable();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// imgs holds at most one URL, so the browser opens at index 0. Before the profile loads,
		// the list it receives is empty.
		case R.id.iv_bg:
			intent.setClass(mContext, ImageBrowserActivity.class);
			intent.putStringArrayListExtra("PATHSLIST", imgs);
			intent.putExtra("CURRENT_ITEM", 0);
			startActivity(intent);
			break;
		case R.id.tv_back:
			finish();
			break;
		// Passes the portrait, the viewed uid and the current block state to the blacklist screen.
		case R.id.iv_more://黑名单
			Intent it2=new Intent(this,BlackSetActivity.class);
			it2.putExtra("headPortrait",headPortrait);
			it2.putExtra("blockedUid",id);
			it2.putExtra("isBlocked",isBlocked);
			startActivity(it2);
			break;
		case R.id.edite://编辑信息
			Intent it=new Intent(this,MyInfoActivity.class);
			startActivity(it);
			break;
		case R.id.layout_attention:
			// The toggle runs only when UserUtils.toLoginActivity returns false. The requested
			// state is the opposite of isAttentioned.
			if (!UserUtils.toLoginActivity(this)) {
				if(!isAttentioned) {
					attention(true);
				}else {
					attention(false);
				}
			}
			break;
		// Switches between the two content views. tv_content2 is filled with the same text as
		// tv_content.
		case R.id.tv_more:
			if(tv_content.getVisibility()==View.VISIBLE){
				tv_content.setVisibility(View.GONE);
				tv_content2.setVisibility(View.VISIBLE);
				tv_more.setText("");
			}else{
				tv_content.setVisibility(View.VISIBLE);
				tv_content2.setVisibility(View.GONE);
			}
			break;
		// Opens the list screen with type 1 for this profile's uid.
		case R.id.rl_work:
			intent.setClass(mContext, CommonSingleListActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("uid",id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}



	/**
	 * Current follow state. It is written only by setattention and read by the follow click.
	 */
	boolean isAttentioned;

	/**
	 * Sends the desired follow state for this profile. The button changes only after a non-null
	 * response body, so a failed request leaves it as it was.
	 */
	private void attention(final boolean attention) {
		Xattention.modifyFocusStatus(UserInfo.getUserinfo().uid, id, "2", attention, new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String obj = HttpUtils.getString(response);
				if (obj != null) {
					SpecialistDetailsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setattention(attention);
						}
					});
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				XiaoshiApplication.netnotavailable();
			}
		});
	}

	/**
	 * Updates the label, icon, color and flag together and plays the bounce animation on every
	 * call, including the first one when the profile loads.
	 */
	void setattention(boolean attentioned) {
		if (attentioned) {
			tvattention.setText("已关注");
			ivattention.setImageResource(R.mipmap.icon_unattention);
			tvattention.setTextColor(getResources().getColor(R.color.gray_keywords_light));
			isAttentioned = true;
		} else {
			tvattention.setText("加关注");
			ivattention.setImageResource(R.mipmap.icon_addattention);
			tvattention.setTextColor(getResources().getColor(R.color.mastercolor));
			isAttentioned = false;
		}
		tvattention.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_bounce));
	}
}
