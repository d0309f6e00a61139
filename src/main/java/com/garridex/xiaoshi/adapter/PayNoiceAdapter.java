/*
 * Binds payment bill entries, held as Status objects, to RecyclerView rows that show each entry's
 * creation time and price; callers supply the entries through setAces.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Status;
import com.garridex.xiaoshi.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

//支付账单列表适配器
public class PayNoiceAdapter extends RecyclerView.Adapter<PayNoiceAdapter.ViewHolder> {

    List<Status> aces = new ArrayList<>();
    Activity context;
    String id;

    public PayNoiceAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public PayNoiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's layout params, and
        // leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_pay_noice_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Status ace = aces.get(position);
        if (ace != null) {
            // The create time is parsed with Long.valueOf before formatting, so a value that is
            // not a decimal number throws NumberFormatException while binding.
            holder.tv_time.setText(TimeUtil.convertAllTime(Long.valueOf(ace.getCreateTime())));
            // The yuan sign and a space go before the price, so a price of 12.5 shows as "¥ 12.5".
            holder.tv_price.setText("¥ " + ace.getPrice());
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero items.
        return aces != null && aces.size() > 0 ? aces.size() : 0;
    }

    /**
     * Swaps in the caller's list reference without notifying the RecyclerView.
     */
    public void setAces(List<Status> aces) {
        this.aces = aces;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView tv_price;
        public TextView tv_status;
        public TextView tv_time;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.tv_price = (TextView) rootView.findViewById(R.id.tv_price);
            this.tv_status = (TextView) rootView.findViewById(R.id.tv_status);
            this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        }

    }
}
