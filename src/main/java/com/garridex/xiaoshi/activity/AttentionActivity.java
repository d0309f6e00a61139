/*
 * Shows a one-entry contact-style list with an alphabetical index sidebar and a search box that
 * scrolls the list to a letter group. initAdapter builds the contact list and mHeaderList, a map
 * from each group's first adapter position to its initial. The floating-header decoration, the
 * sidebar listener and search() all read that map, so initAdapter must run before the decorations
 * are attached. Typing shows or hides a clear button, and Enter on a non-empty field runs
 * search(), which takes the first letter of the text's abbreviation and scrolls to the first group
 * with that initial.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.SpaceItemDecoration;
import com.garridex.xiaoshi.base.BaseFragmentActivity;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.widget.indexsidebar.ContactsBean;
import com.garridex.xiaoshi.widget.indexsidebar.ContactsListAdapter;
import com.garridex.xiaoshi.widget.indexsidebar.ContactsUtils;
import com.garridex.xiaoshi.widget.indexsidebar.FloatingBarItemDecoration;
import com.garridex.xiaoshi.widget.indexsidebar.IndexAnimSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class AttentionActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RecyclerView recyclerview;
    private ContactsListAdapter mAdapter;
    private ArrayList<ContactsBean> mContactList;
    /**
     * Keys are adapter positions in ascending order, because initAdapter inserts them in a forward
     * loop and LinkedHashMap keeps insertion order; lookups by initial therefore find the earliest
     * matching group.
     */
    private LinkedHashMap<Integer, String> mHeaderList;
    FrameLayout fragment;
    IndexAnimSideBar sidebar;
    LinearLayoutManager manager;
    ListFragment mfragment;
    private RelativeLayout search_bar;
    private ImageView clear;
    private EditText et_search;
    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        ((TextView) findViewById(R.id.title)).setText("我的关注");
        findViewById(R.id.back).setOnClickListener(this);
        initview();
    }

    private void initview() {
        imm = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
        search_bar = (RelativeLayout) findViewById(R.id.search_bar);
        et_search = (EditText) findViewById(R.id.et_search);
        clear = (ImageView) findViewById(R.id.clear);
        // Emptying the text also fires the TextWatcher, which hides the button as well; hiding it
        // here makes the result independent of that callback.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                clear.setVisibility(View.GONE);
            }
        });
        // Acts only on ACTION_DOWN, so one Enter press searches once. Returning false lets the
        // EditText still handle the key itself.
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //修改回车键功能
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 如果当前是回车键
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        //搜索
                        if (TextUtils.isEmpty(et_search.getText()))
                            XiaoshiApplication.Otoast("请输入内容");
                        else
                            search();
                    }
                }
                return false;
            }
        });
        // Tapping the field shows the clear button again when it already holds text.
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!et_search.getText().toString().isEmpty()) {
                    clear.setVisibility(View.VISIBLE);
                }

            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button's visibility follows whether the field has any text, e.g.
                // deleting the last character leaves length 0 and hides it.
                if (s.length() <= 0) {
                    clear.setVisibility(View.GONE);
                } else {
                    clear.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sidebar = (IndexAnimSideBar) findViewById(R.id.sidebar);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        manager = new LinearLayoutManager(this);
        // Must come before the FloatingBarItemDecoration line, because mHeaderList is null until
        // initAdapter creates it.
        initAdapter();
        recyclerview.addItemDecoration(new SpaceItemDecoration(1));
        recyclerview.addItemDecoration(new FloatingBarItemDecoration(this, mHeaderList));
        recyclerview.setLayoutManager(manager);
        recyclerview.setAdapter(mAdapter);
        // Scans the header map in ascending position order and scrolls the first group whose
        // initial equals the selected index to the top; if no group matches, nothing scrolls.
        sidebar.setOnSelectIndexItemListener(new IndexAnimSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                for (Integer position : mHeaderList.keySet()) {
                    if (mHeaderList.get(position).equals(index)) {
                        manager.scrollToPositionWithOffset(position, 0);
                        break;
                    }
                }
            }
        });
    }

    private void initAdapter() {
        mContactList = new ArrayList<>();
        mHeaderList = new LinkedHashMap<>();
        mAdapter = new ContactsListAdapter(LayoutInflater.from(this), mContactList);
        // The list holds this single fixed entry, so the sort leaves it unchanged; ordering is
        // delegated to ContactsBean.compareTo.
        mContactList.add(new ContactsBean("客户服务", "点击查看您与客服的沟通记录"));
        Collections.sort(mContactList, new Comparator<ContactsBean>() {
            @Override
            public int compare(ContactsBean l, ContactsBean r) {
                return l.compareTo(r);
            }
        });

        mHeaderList.clear();
        if (mContactList.size() != 0) {

            // 第一个inital做一次判断
            mHeaderList.put(0, mContactList.get(0).getInitial());

            for (int i = 1; i < mContactList.size(); i++) {
                if (!mContactList.get(i - 1).getInitial().equalsIgnoreCase(mContactList.get(i).getInitial())) {
                    mHeaderList.put(i, mContactList.get(i).getInitial());
                }
            }
        }
    }

    private void search() {
        // Only the first character of the abbreviation is used, and it is matched with
        // case-sensitive equals against the stored initials.
        String index = ContactsUtils.getAbbreviation(et_search.getText().toString()).substring(0, 1);
        for (Integer position : mHeaderList.keySet()) {
            if (mHeaderList.get(position).equals(index)) {
                manager.scrollToPositionWithOffset(position, 0);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

        }
    }

    /**
     * Hides the soft keyboard attached to the search field's window.
     */
    void hideimm() {

        imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    void showimm() {
        imm.showSoftInput(et_search, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Same text as the title set in onCreate.
     */
    @Override
    public String getPagename() {
        return "我的关注";
    }
}
