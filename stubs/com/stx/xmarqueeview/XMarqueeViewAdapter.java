// Stand-in (working replacement) for XMarqueeView's adapter base: the app's adapter creates and
// binds the item views that XMarqueeView flips through; setData rebinds them.
package com.stx.xmarqueeview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class XMarqueeViewAdapter<T> {

    protected List<T> mDatas;
    private XMarqueeView marqueeView;

    public XMarqueeViewAdapter(List<T> datas) {
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public void setData(List<T> datas) {
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataChanged();
    }

    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /** Makes one item view; XMarqueeView asks for itemCountPerPage of them per page. */
    public abstract View onCreateView(XMarqueeView parent);

    /** Fills the item view for the item at position; parent is the page holding it. */
    public abstract void onBindView(View parent, View view, int position);

    public void notifyDataChanged() {
        if (marqueeView != null) {
            marqueeView.rebuild();
        }
    }

    void attach(XMarqueeView view) {
        this.marqueeView = view;
    }
}
