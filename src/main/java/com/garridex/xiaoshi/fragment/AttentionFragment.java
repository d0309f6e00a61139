/*
 * Hosts two child pages, AttentionpagerFragement and SkillFragment, in a pager that only the two
 * header tabs switch, and covers them with a login panel while the stored "isLogin" flag is false.
 * The pager adapter is built lazily, at most once per view. It is built either by setunloginshow,
 * which runs from onActivityCreated and from the hidden and visibility callbacks, or by
 * onActivityResult when LoginActivity returns RESULT_OK. On first entry a guide overlay points at
 * both tabs. The search icon opens a popup that shares the same stored content to one of four
 * platforms. The fragment stays registered with EventBus from onCreate to onDestroy.
 */
package com.garridex.xiaoshi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.guideview.GuideView;
import com.guideview.GuideViewHelper;
import com.guideview.LightType;
import com.guideview.style.CenterBottomStyle;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.LoginActivity;
import com.garridex.xiaoshi.adapter.MyFragmentPagerAdapter;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.net.Constants;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.view.MyViewPager;
import com.yanzhenjie.nohttp.Logger;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class AttentionFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout top;
    private ImageView attention_search;
    private TextView attention;
    private TextView skiller;
    private View top_bg;
    private LinearLayout type;

    private MyViewPager viewPager;
    private GuideViewHelper helper1;

    /**
     * Both parameters are ignored, and the fragment gets an empty arguments Bundle.
     */
    public static AttentionFragment newInstance(String param1, String param2) {
        AttentionFragment fragment = new AttentionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so the views that showTips and
        // setunloginshow use are already bound here.
        showTips();
        setunloginshow();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again by a FragmentTransaction gets no new onActivityCreated, so the
        // login state is checked again here.
        if (!hidden) {
            setunloginshow();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setunloginshow();
            Logger.e("isVisibleToUser3:" + isVisibleToUser);
        }
    }

    //---------------------------------return view ----------------------------------------//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attention, container, false);
    }

    /**
     * Child pages in pager order: index 0 is the attention list and index 1 is the skill page,
     * which matches the page numbers passed to setpager.
     */
    private ArrayList<Fragment> fragments;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child list is rebuilt on every view creation, and the adapter is dropped so the new
        // pager gets one built from the new list.
        fragments = new ArrayList<>();
        adapter = null;
        fragments.add(new AttentionpagerFragement());
        fragments.add(new SkillFragment());

        //=======set ui
        unlogin = (LinearLayout) view.findViewById(R.id.unlogin);
        login = (TextView) view.findViewById(R.id.login);
        top = (RelativeLayout) view.findViewById(R.id.top);
        top_bg = view.findViewById(R.id.top_bg);
        attention_search = (ImageView) view.findViewById(R.id.attention_search);
        type = (LinearLayout) view.findViewById(R.id.type);
        attention = (TextView) view.findViewById(R.id.attention);
        skiller = (TextView) view.findViewById(R.id.skiller);
        viewPager = (MyViewPager) view.findViewById(R.id.viewpager);
        // The only page changes in this class come from setpager, which the tab clicks call.
        viewPager.setcanScroll(false);
        attention.setOnClickListener(this);
        skiller.setOnClickListener(this);
        attention_search.setOnClickListener(this);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(mContext, LoginActivity.class);
                // Request code 0 is the value onActivityResult checks to know that the login
                // screen has returned.
                startActivityForResult(intent, 0);
            }
        });


    }

    /**
     * Null means no pager has been built for the current view yet. onViewCreated resets it, and
     * the first logged-in check or login result fills it.
     */
    MyFragmentPagerAdapter adapter;
    LinearLayout unlogin;
    TextView login;

    /**
     * Builds the pager only on the first logged-in call for each view, because adapter stays
     * non-null afterwards. Later calls only hide or show the unlogin panel. Called from onActivityCreated,
     * onHiddenChanged and setUserVisibleHint, so it can run several times; setUserVisibleHint may
     * fire before onViewCreated, when viewPager and unlogin are still null.
     */
    void setunloginshow() {
        if (viewPager == null || unlogin == null) {
            return;
        }
        if (ValueStorage.getBoolean("isLogin", false)) {
            if (adapter == null) {//已登录时只在首次加载分页
                adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
                viewPager.setAdapter(adapter);
                // Goes through onClick to setpager(attention, 0), so the first tab is styled as
                // selected and page 0 is shown.
                attention.performClick();
            }
            unlogin.setVisibility(View.GONE);
        } else {
            unlogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Builds the pager straight from the login result without reading "isLogin". The adapter
        // null check stops a second build when setunloginshow has already made one.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            unlogin.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
                viewPager.setAdapter(adapter);
                attention.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attention:

                setpager(attention, 0);
                break;
            case R.id.skiller:

                setpager(skiller, 1);
                break;
            case R.id.attention_search:

                showShare();
                break;
        }
    }

    /**
     * The guide shows only while "first_in_attention" is true, and that flag defaults to true when
     * nothing is stored. The flag is cleared only in the dismiss callback, so the guide comes back
     * on each entry until the user dismisses it once.
     */
    private void showTips() {
        if (ValueStorage.getBoolean("first_in_attention", true)) {
            ImageView iv1 = new ImageView(getActivity());
            iv1.setImageResource(R.mipmap.img_top_guanzhu);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv1.setLayoutParams(params);

            ImageView iv2 = new ImageView(getActivity());
            iv2.setImageResource(R.mipmap.img_top_daren);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv2.setLayoutParams(params2);

            // The tabs are looked up through the activity's view tree. Both highlights are
            // registered in order, attention first and skiller second, each with its own picture
            // placed below the tab.
            helper1 = new GuideViewHelper(getActivity())
                    .addView(getActivity().findViewById(R.id.attention), new CenterBottomStyle(iv1, 10))
                    .addView(getActivity().findViewById(R.id.skiller), new CenterBottomStyle(iv2, 10))
                    .type(LightType.Oval)
                    .alpha(150)
                    .autoNext()
                    .onDismiss(new GuideView.OnDismissListener() {
                        @Override
                        public void dismiss() {

                            ValueStorage.put("first_in_attention", false);
                        }
                    });
            helper1.postShow();
        }

    }

    /**
     * A new popup and a new OnekeyShare are built on each call. The four buttons share that one
     * OnekeyShare: each sets a platform and its own fields, shows the share UI, then dismisses the
     * popup. Dismissing the popup brings the window dim back to full.
     */
    private void showShare() {

        View view = View.inflate(getActivity(), R.layout.pop_share, null);
        TextView tv_weixin = (TextView) view.findViewById(R.id.tv_weixin);
        TextView tv_weibo = (TextView) view.findViewById(R.id.tv_weibo);
        TextView tv_qq = (TextView) view.findViewById(R.id.tv_qq);
        TextView tv_sms = (TextView) view.findViewById(R.id.tv_sms);

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.style_pop_animation);
        // Dims the whole activity window to half opacity while the popup is open. The dismiss
        // listener below sets it back to 1.
        backgroundAlpha(0.5f);
        popupWindow.setTouchable(true);
        // A non-null background lets the focusable popup close on outside touches and on the back
        // key, and that close fires the dismiss listener.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAsDropDown(attention_search);
        final OnekeyShare oks = new OnekeyShare();

        oks.disableSSOWhenAuthorize();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        tv_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oks.setPlatform(Wechat.NAME);
                oks.setTitle(Constants.title);
                oks.setText(Constants.text);

                oks.setImageUrl(Constants.imageUrl);
                oks.setUrl(Constants.linkUrl);

                oks.show(mContext);

                popupWindow.dismiss();
            }
        });


        tv_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                oks.setPlatform(SinaWeibo.NAME);
                // No separate URL or image is set for Weibo, so the link is added to the text
                // after a line break.
                oks.setText(Constants.text + "\n" + Constants.linkUrl);

                oks.show(mContext);

                popupWindow.dismiss();

            }
        });


        tv_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // QQ takes the link as the title's hyperlink, plus a title, text and image URL.
                oks.setTitleUrl(Constants.linkUrl); // 标题的超链接
                oks.setTitle(Constants.title);
                oks.setText(Constants.text);

                oks.setImageUrl(Constants.imageUrl);
                oks.setPlatform(QQ.NAME);


                oks.show(mContext);

                popupWindow.dismiss();
            }
        });


        tv_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oks.setPlatform(ShortMessage.NAME);

                // For SMS the link is joined right onto the text with no separator.
                oks.setText(Constants.text + Constants.linkUrl);

                oks.show(mContext);
                popupWindow.dismiss();

            }
        });

    }

    /**
     * Changes the alpha of the activity's whole window rather than one view. The value runs from
     * 0.0 to 1.0, with 0.5 for dimmed and 1 for normal.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Sets both tabs to white text with no background, then gives the chosen tab the master colour
     * and the rounded background. It switches pages without animation, so page 0 or 1 must exist
     * in the adapter.
     */
    void setpager(TextView view, int page) {
        attention.setBackground(null);
        skiller.setBackground(null);
        attention.setTextColor(getResources().getColor(R.color.white));
        skiller.setTextColor(getResources().getColor(R.color.white));
        view.setTextColor(getResources().getColor(R.color.mastercolor));
        view.setBackgroundResource(R.drawable.bg_round_masterlight);
        viewPager.setCurrentItem(page, false);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so the instance is registered for the fragment's
        // whole life, not only its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPagename() {

        // Before the view exists there is no pager, so the first label is returned. After that the
        // label follows the current page, with page 0 giving the first label and any other page
        // the second.
        if (viewPager != null) {
            return viewPager.getCurrentItem() == 0 ? "关注" : "达人";
        } else {
            return "关注";
        }

    }


}
