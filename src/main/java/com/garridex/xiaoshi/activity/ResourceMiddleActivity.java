/*
 * Sits between a caller and ResourceSearchActivity. As the user types, it mirrors the query into
 * two tappable suggestion labels, whose wording depends on the incoming type extra. It forwards
 * the query to ResourceSearchActivity either from the keyboard's search action or from a tap on a
 * label. The text watcher keeps name current in afterTextChanged, and every launch reads that
 * field, so a launch before any typing sends a null name. With type 1 every route uses requestType
 * 1; with any other type the keyboard search and tv_jigou use requestType 2, while tv_zhuangjia
 * always sends requestType 1 with type 0.
 */
package com.garridex.xiaoshi.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.utils.KeyboardUtils;
import com.garridex.xiaoshi.utils.KeywordUtil;
import com.garridex.xiaoshi.utils.StatusBarUtils;

public class ResourceMiddleActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    private ImageView iv_clear;
    private TextView tv_cancel;
    private TextView tv_jigou;
    private TextView tv_zhuangjia;
    private LinearLayout ll_show;
    /**
     * Latest text of et_search. Only afterTextChanged writes it, and every launch sends it as the
     * name extra.
     */
    String name;
    /**
     * Label texts rebuilt on every edit; they are read only inside afterTextChanged.
     */
    String jigouText;
    String zhuangjiaText;

    /**
     * A value of 1 selects the first wording pair and requestType 1 routes. Any other value,
     * including the default 0 when no extra arrived, selects the second wording pair and
     * requestType 2 for the keyboard search and tv_jigou.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_resource_middle);
        // initView must run first: setData attaches listeners to et_search, and those listeners
        // touch iv_clear, ll_show and the labels that initView looks up.
        initView();
        setData();
    }

    private void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_jigou = (TextView) findViewById(R.id.tv_jigou);
        tv_zhuangjia = (TextView) findViewById(R.id.tv_zhuangjia);
        ll_show = (LinearLayout) findViewById(R.id.ll_show);
        tv_jigou.setOnClickListener(this);
        tv_zhuangjia.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
    }

    private void setData() {
        // type is assigned only when the extra exists, so it keeps 0 otherwise. It is read here
        // before any listener below can fire.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", -1);
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId,
                                          KeyEvent event) {
                // Returning true only for the search action consumes that action; other editor
                // actions fall through to the default handling.
                boolean isSearch = false;
                // 如果actionId是搜索的id，则进行下一步的操作
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isSearch = true;
                    InputMethodManager imm = (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before launching so it does not stay over the results
                    // screen.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    }
                    // With type 1, a keyboard search asks for type 0 under requestType 1, the same
                    // request as tapping tv_zhuangjia. Otherwise it matches the non-1 branch of
                    // tv_jigou.
                    if (type == 1) {
                        intent.putExtra("name", name);
                        intent.putExtra("type", 0);
                        intent.putExtra("requestType", 1);
                        intent.setClass(mContext, ResourceSearchActivity.class);
                        startActivity(intent);
                    } else {
                        intent.putExtra("name", name);
                        intent.putExtra("requestType", 2);
                        intent.setClass(mContext, ResourceSearchActivity.class);
                        startActivity(intent);
                    }


                }
                return isSearch;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The suggestion rows and the clear button show only while there is text. Clearing
                // through iv_clear drops the length to 0 and hides them again.
                if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                    ll_show.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                    ll_show.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // name is refreshed here, after onTextChanged has already toggled visibility.
                // Example: typing ab with type 1 builds both labels from the first pair, each
                // containing “ab” inside Chinese quote marks.
                name = s.toString();
                if (type == 1) {
                    jigouText = "搜索“" + name + "”相关企业";
                    zhuangjiaText = "搜索“" + name + "”相关专家";
                } else {
                    jigouText = "搜索“" + name + "”创业培训课";
                    zhuangjiaText = "搜索“" + name + "”创业咨询";
                }


                // The quoted query, quotes included, is passed as the match argument so it lines
                // up exactly with the substring built above. The color argument is #333333.
                tv_jigou.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#333333"), jigouText, "“" + name + "”"));
                tv_zhuangjia.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#333333"), zhuangjiaText, "“" + name + "”"));

            }
        });

    }

    @Override
    public String getPagename() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The keyboard is hidden explicitly before the activity finishes.
                KeyboardUtils.HideKeyboard(et_search);
                finish();
                break;
            case R.id.iv_clear:
                // Clearing the editable fires the watcher, which hides the rows and the button and
                // sets name to an empty string.
                et_search.getText().clear();
                break;

            case R.id.tv_jigou:
                // With type 1 this asks for type 1 under requestType 1. Otherwise it sends
                // requestType 2 without putting a type extra from here.
                if (type == 1) {
                    intent.putExtra("name", name);
                    intent.putExtra("type", 1);
                    intent.putExtra("requestType", 1);
                    intent.setClass(mContext, ResourceSearchActivity.class);
                    startActivity(intent);
                } else {
                    intent.putExtra("name", name);
                    intent.putExtra("requestType", 2);
                    intent.setClass(mContext, ResourceSearchActivity.class);
                    startActivity(intent);
                }


                break;
            case R.id.tv_zhuangjia:

                // This label ignores the mode and always requests type 0 under requestType 1.
                intent.putExtra("name", name);
                intent.putExtra("type", 0);
                intent.putExtra("requestType", 1);
                intent.setClass(mContext, ResourceSearchActivity.class);
                startActivity(intent);
                break;

        }

    }
}
