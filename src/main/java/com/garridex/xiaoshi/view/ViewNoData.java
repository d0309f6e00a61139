/*
 * Empty-state placeholder that shows an icon and a message, inflated from view_nocontent.
 * setview(int, String) sets both directly. setview(int) maps a list type code to a message and one
 * of the NO* constants, which index the ivs icon table. Whenever no network is available it shows
 * the no-network icon and text instead.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.utils.NetUtil;

public class ViewNoData extends RelativeLayout {
    /**
     * Each constant's value is the position of its icon in ivs.
     */
    public static final int NOPUBLISH = 0;
    public static final int NOATTENTION = 1;
    public static final int NOSKILL = 2;
    public static final int NOWIFI = 3;
    public static final int NOORDER = 4;
    public static final int NOSEARCH = 5;

    ImageView iv;
    TextView tv;
    /**
     * Inflation is started here because the framework calls onFinishInflate only for views
     * inflated from XML.
     */
    public ViewNoData(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }



    public ViewNoData(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ViewNoData(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    Context context;
    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.view_nocontent,this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        iv= (ImageView) findViewById(R.id.iv);
        tv= (TextView) findViewById(R.id.tv1);
    }

    public void setview(int res ,String s){
        iv.setImageResource(res);
        tv.setText(s);
    }


    String no ;
    /**
     * Order must match the NO* constants 0 to 5, since setview(int) indexes this array with them.
     */
    int[] ivs ={
            R.mipmap.icon_nopublish,
            R.mipmap.icon_noattention,
            R.mipmap.icon_noskill,
            R.mipmap.icon_nowifi,
            R.mipmap.notify_order,
            R.mipmap.icon_nosearch
    };

    /**
     * Only codes 0 to 10 and 12 have their own text; any other code, including 11 or a negative,
     * gets the default message with the NOPUBLISH icon. For example, code 3 with a network selects
     * ivs[2] and the skill message.
     */
    public void setview(int apitype){
        int ivtype;

        // The network check comes first, so while offline apitype is ignored.
        if( ! NetUtil.isNetworkAvailable(XiaoshiApplication.getInstance())){
            ivtype = NOWIFI;
            no = "暂无网络";
        }else {
            switch (apitype) {

                case 0:
                    no = "暂无发布";
                    ivtype =NOPUBLISH;
                    break;
                case 1:
                    no = "暂无结果";
                    ivtype =NOSEARCH;
                    break;
                case 2:
                    no = "暂无发布";
                    ivtype =NOPUBLISH;
                    break;
                case 3:
                    no = "暂无技能";
                    ivtype =NOSKILL;
                    break;
                case 4:
                    no = "暂无订单";
                    ivtype =NOPUBLISH;
                    break;
                case 5:
                    no = "暂无消息";
                    ivtype =NOPUBLISH;
                    break;
                case 6:
                    no = "暂无申诉";
                    ivtype =NOPUBLISH;

                    break;
                case 7:
                    no = "暂无关注";
                    ivtype =NOATTENTION;
                    break;

                case 8:
                    no = "暂无关注";
                    ivtype =NOATTENTION;
                    break;
                case 9:
                    no = "暂无结果";
                    ivtype =NOSEARCH;
                    break;

                case 10:
                    no = "暂无评价";
                    ivtype =NOPUBLISH;
                    break;
                case 12:
                    no = "暂无结果";
                    ivtype =NOSEARCH;
                    break;

                default:
                    no = "暂无内容";
                    ivtype =NOPUBLISH;
                    break;
            }
        }

            // ivtype is assigned on every path above, to one of 0, 1, 2, 3 or 5, so the index
            // stays within ivs.
            iv.setImageResource(ivs[ivtype]);
            tv.setText(no);
    }
}
