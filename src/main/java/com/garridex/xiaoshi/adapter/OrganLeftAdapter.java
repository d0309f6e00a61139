/*
 * Supplies the rows of a left-hand category list, showing each DataList's big name and giving one
 * selected row a distinct text color, background and marker line. The constructor registers the
 * adapter on the default EventBus. After that, each event tagged "positionchange" sets the
 * selected index from the event's type and redraws the list. Callers pass data in through
 * setDataLists.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.DataList;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

//机构左侧目录适配器
public class OrganLeftAdapter extends BaseAdapter {

    List<DataList> dataLists = new ArrayList<>();
    Activity context;
    /**
     * Selected row index; it starts at 0, so the first row is highlighted until a "positionchange"
     * event arrives.
     */
    int mPosition;

    public OrganLeftAdapter(Activity context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        return dataLists != null && dataLists.size() > 0 ? dataLists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored in the view's tag when a row is first inflated, and it is read back
        // when the framework passes in a recycled row.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_organ_left_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DataList dataList = dataLists.get(position);
        if (dataList != null) {
            viewHolder.tv_name.setText(dataList.getBigName());
        }
        // Both branches set the color, background and line visibility, because a recycled row may
        // still carry the selected look from another position.
        if (position == mPosition) {
                viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.mastercolor));
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolder.v_line.setVisibility(View.VISIBLE);
        } else {
                viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.common_4A4A4A));
                convertView.setBackgroundColor(context.getResources().getColor(R.color.common_f0f0f0));
                viewHolder.v_line.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Stores the caller's list reference as it is and does not refresh the list; callers need
     * notifyDataSetChanged for new data to show.
     */
    public void setDataLists(List<DataList> dataLists) {
        this.dataLists = dataLists;
    }

    /**
     * POST mode runs this handler on the thread that posted the event, so the event must come from
     * the UI thread for notifyDataSetChanged to be valid.
     */
    @Subscriber(mode = ThreadMode.POST, tag ="positionchange")
    private void OrderListRefresh(MyEvent event) {
        if (event != null) {
            mPosition = event.type;
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        public View rootView;
        public TextView tv_name;
        public View v_line;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.v_line = rootView.findViewById(R.id.v_line);
        }

    }
}
