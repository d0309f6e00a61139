/*
 * Runs a keyword search screen made of a text box, a saved history list and a ListFragment that
 * shows results. Typing toggles the clear button, and in the attention mode it also shows two
 * choices for searching followed requirements or skillers. Pressing Enter, tapping a history row
 * or tapping a choice calls search, which hands the text to the fragment, appends a new term to
 * the history JSONArray and saves it as a string through ValueStorage. The history key depends on
 * the launch type, so initView must set HISTORY before loaddata reads it.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseFragmentActivity;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.utils.Analytics;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends BaseFragmentActivity {

    private TextView tvback;
    private EditText et_search;
    private ImageView clear;
    private LinearLineWrapLayout lrecommand;
    private ListView history_list;
    private TextView delhistory;
    private ScrollView cover;


    /**
     * Current query: seeded from the "search" extra and overwritten with the box text on each
     * search call.
     */
    String search = "";

    public static final String SEARCHHISTORY = "history";
    public static final String ATTENTIONHISTORY = "attentionhistory";
    /**
     * Storage key for the history string. It switches to ATTENTIONHISTORY in the attention mode,
     * so the two modes keep separate histories.
     */
    public String HISTORY = SEARCHHISTORY;
    /**
     * Shared with DataListAdapter, which re-reads this field on every notifyDataSetChanged.
     */
    JSONArray history;
    DataListAdapter adapter;
    ListFragment mfragment;
    /**
     * Search mode from the "type" extra, defaulting to ListFragment.SEARCH_REQUIREMENT. It decides
     * which history key and which fragment call are used.
     */
    int type;
    FrameLayout fragment;
    LinearLayout layouthot;

    LinearLayout search_type;
    TextView search_req, search_skiller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        type = getIntent().getIntExtra("type", ListFragment.SEARCH_REQUIREMENT);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getIntent().getStringExtra("search") != null) {
            search = getIntent().getStringExtra("search");
            // Deferred by 100 ms so the search runs after initView has bound et_search, clear and
            // the adapter that search uses. By then the box also holds the extra's text, because
            // that text is set right after initView returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passes 1 as the api type; unless that equals SEARCH_REQUIREMENT, search
                    // routes it through changetype.
                    search(1);
                }
            }, 100);
        }
        initView();
        // the search box only exists once the views are bound
        if (!search.isEmpty()) {
            et_search.setText(search);
            et_search.setSelection(search.length());
        }
    }

    InputMethodManager imm;

    /**
     * Needs et_search bound, so call it only after initView.
     */
    void hideimm() {
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    void showimm() {
        imm.showSoftInput(et_search, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds history from the saved JSON string, or uses an empty array when nothing is stored. If
     * parsing fails, the exception goes to ExceptionUtils and history keeps its earlier value.
     */
    void loaddata() {
        if (!TextUtils.isEmpty(ValueStorage.getString(HISTORY))) {
            try {
                history = new JSONArray(ValueStorage.getString(HISTORY));
            } catch (JSONException e) {
                ExceptionUtils.getException(e);
            }
        } else
            history = new JSONArray();
        adapter = new DataListAdapter(this, history);
        history_list.setAdapter(adapter);
    }

    private void initView() {
        search_type = (LinearLayout) findViewById(R.id.search_type);
        layouthot = (LinearLayout) findViewById(R.id.layouthot);
        search_skiller = (TextView) findViewById(R.id.search_skiller);
        search_req = (TextView) findViewById(R.id.search_req);
        search_req.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(ListFragment.SEARCH_ATTENTION_REQUIREMENT);
            }
        });
        search_skiller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(ListFragment.SEARCH_ATTENTION_SKILLER);
            }
        });
        fragment = (FrameLayout) findViewById(R.id.fragment);
        cover = (ScrollView) findViewById(R.id.cover);
        lrecommand = (LinearLineWrapLayout) findViewById(R.id.lrecommand);
        history_list = (ListView) findViewById(R.id.history_list);
        history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Puts the tapped term back in the box and searches with the screen's own
                    // type. The term is already stored, so history does not grow.
                    et_search.setText(history.getString(position));
                    search(type);
                } catch (JSONException e) {
                    ExceptionUtils.getException(e);
                }
            }
        });

        delhistory = (TextView) findViewById(R.id.delhistory);
        delhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new empty array replaces the old one, and the adapter's notifyDataSetChanged
                // override picks it up. The stored string is cleared so that loaddata starts empty
                // next time.
                history = new JSONArray();
                ValueStorage.put(HISTORY, "");
                adapter.notifyDataSetChanged();
            }
        });


        tvback = (TextView) findViewById(R.id.tv_back);

        clear = (ImageView) findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher, which hides the clear button; the
                // choice panel is hidden and the history cover is shown again.
                et_search.setText("");
                search_type.setVisibility(View.GONE);
                cover.setVisibility(View.VISIBLE);
            }
        });

        tvback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search = (EditText) findViewById(R.id.et_search);

        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of Enter searches, so the key-up of the same press is ignored.
                // Returning false lets the EditText still handle the key itself.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && i == KeyEvent.KEYCODE_ENTER) {
                    //输入框中为空的提示语
                    if (TextUtils.isEmpty(et_search.getText()))
                        XiaoshiApplication.Otoast("请输入内容");
                    else
                        search(type);
                }
                return false;
            }
        });

        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings the clear button back on tap when text remains, since search hides it.
                if (!et_search.getText().toString().isEmpty()) {
                    clear.setVisibility(View.VISIBLE);
                }
            }
        });
        et_search.addTextChangedListener(watcher);

        FragmentManager manager = getSupportFragmentManager();
        // Reuses a fragment already in the container, for example after the activity is recreated.
        // Otherwise a new one is added, built from the initial query and type.
        mfragment = (ListFragment) manager.findFragmentById(R.id.fragment);
        if (mfragment == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            mfragment = ListFragment.newInstance(search, type);
            mfragment.setviewinit(false);
            transaction.add(R.id.fragment, mfragment);
            transaction.commit();
        }

        // In the attention mode the hot section is hidden and history uses its own key; this must
        // run before loaddata below.
        if (type == ListFragment.SEARCH_ATTENTION_REQUIREMENT) {
            Analytics.addEvent("tab_find_page");
            et_search.setHint("搜索已经关注的人或需求");
            layouthot.setVisibility(View.GONE);
            HISTORY = ATTENTIONHISTORY;
        } else {
            Analytics.addEvent("attention_demand_search");
        }
        loaddata();
    }

    /**
     * Empty text does nothing beyond hiding clear. Otherwise the keyboard is hidden and the
     * fragment is updated: SEARCH_REQUIREMENT refreshes it with getnewdata, and any other type
     * switches it with changetype(apitype, search, 0). The history cover is then hidden so results
     * show.
     */
    private void search(int apitype) {
        clear.setVisibility(View.GONE);
        search = et_search.getText().toString();
        if (!search.isEmpty()) {
            hideimm();
            if (mfragment != null) {
                if (apitype == ListFragment.SEARCH_REQUIREMENT)
                    mfragment.getnewdata(search);
                else
                    mfragment.changetype(apitype, search, 0);
            }

            if (history != null) {
                // Linear scan for an exact match. For example, with history ["a","b"], searching
                // "b" adds nothing, while "c" is appended and the whole array is saved again as
                // ["a","b","c"].
                boolean has = false;
                for (int i = 0; i < history.length(); i++) {
                    try {
                        if (history.getString(i).equals(search))
                            has = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!has) {
                    history.put(search);
                    ValueStorage.put(HISTORY, history.toString());
                }
            }
            adapter.notifyDataSetChanged();
            cover.setVisibility(View.GONE);
        }
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Comparing the text with the button's current state means visibility changes only
            // when the box crosses between empty and non-empty; emptying it also hides the choice
            // panel.
            if (!et_search.getText().toString().isEmpty() && clear.getVisibility() == View.GONE) {
                clear.setVisibility(View.VISIBLE);
            } else if (et_search.getText().toString().isEmpty() && clear.getVisibility() == View.VISIBLE) {
                search_type.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);
            }
            // In the attention mode, each change rewrites both choice labels from format strings
            // with the current text, colored through getSpannable with mastercolor.
            if (!TextUtils.isEmpty(s) && type == ListFragment.SEARCH_ATTENTION_REQUIREMENT) {
                search_type.setVisibility(View.VISIBLE);
                search_req.setText(XiaoshiApplication.getSpannable(String.format(getResources().getString(R.string.searchreq), et_search.getText().toString()), R.color.mastercolor));
                search_skiller.setText(XiaoshiApplication.getSpannable(String.format(getResources().getString(R.string.searchskiller), et_search.getText().toString()), R.color.mastercolor));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Shows history terms as one-line rows, one row per array element, with the position used as
     * the id.
     */
    public class DataListAdapter extends BaseAdapter {
        private Context context;
        private JSONArray list;

        public DataListAdapter(Activity context, JSONArray list) {
            if (list != null) {
                this.list = list;
            }
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.length();
        }

        @Override
        public Object getItem(int position) {
            // Falls back to an empty string when the element can't be read as a string.
            String string = "";
            try {
                string = list.getString(position);
            } catch (JSONException e) {
                ExceptionUtils.getException(e);
            }
            return string;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Inflates a row only when no recycled view is given, and caches its TextView in a
            // ViewHolder tag so reuse skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActivity.this).inflate(
                        R.layout.item_search_history, null);
                vh = new ViewHolder();
                vh.tv = (TextView) convertView
                        .findViewById(R.id.tv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            try {
                vh.tv.setText(list.getString(position));
            } catch (JSONException e) {
                ExceptionUtils.getException(e);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Re-pointing at the outer field is what makes a replaced history array visible to the
            // list.
            list = history;
            super.notifyDataSetChanged();
        }
    }

    /**
     * Holds the text view of one history row for reuse.
     */
    public static class ViewHolder {
        TextView tv;
    }

    @Override
    public String getPagename() {
        return "搜索";
    }
}
