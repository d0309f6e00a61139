/*
 * RecyclerView version of the asset listing that also shows review status and an asset-type label.
 * Binding matches TransactionAdapter, except the bid is shown without a currency sign. Row clicks
 * go to an optional OnItemClickListener with the bound position and carry no row data, so the
 * receiver reads the item from getRowsList. setRowsList does not notify the view.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.Rows;
import com.garridex.xiaoshi.net.HttpManager;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter2 extends RecyclerView.Adapter<TransactionAdapter2.ViewHolder> {

    Activity context;

    List<Rows> rowsList = new ArrayList<>();

    public TransactionAdapter2(Activity context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_zichanjiaoyi_list2, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Rows rows = rowsList.get(position);
        if (rows != null) {
            holder.tv_title.setText(rows.getTitle());
            holder.tv_content.setText(rows.getContent());
            holder.tv_city.setText(rows.getCity());
            // The bid string is shown as is, with no ¥ prefix.
            holder.tv_price.setText(rows.getBidding());
            holder.tv_shenhe.setText(rows.getStatusName());
            final List<Media> media = rows.getMedia();
            if (media != null && media.size() > 0) {
                // The first image entry is shown; entries before it clear the image.
                for (int i = 0; i < media.size(); i++) {
                    if (media.get(i).type == 1) {
                        holder.head.setImageURI(HttpManager.getthumurl(media.get(i).url));
                        break;
                    } else {
                        holder.head.setImageURI("");
                    }
                }
            } else {
                holder.head.setImageURI("");
            }
            // Type 1 gets the enterprise-asset label, and any other value gets the personal-asset
            // label.
            if (rows.getType() == 1) {
                holder.tv_type.setText("企业资产");
            } else {
                holder.tv_type.setText("个人资产");
            }
        }

        // The listener is attached even for a null row, so clicks still report that position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after binding still receives
                // clicks; with none set, clicks are ignored.
                if (mOnItemClickListener != null) {
                    // The position is the one captured at bind time, which can be stale after
                    // items are inserted or removed without a full rebind.
                    mOnItemClickListener.onClick(position);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return rowsList != null && rowsList.size() > 0 ? rowsList.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SimpleDraweeView head;
        public TextView         tv_title, tv_content, tv_city,
                tv_type, tv_price_text, tv_price, tv_shenhe;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.head = (SimpleDraweeView) rootView.findViewById(R.id.head);
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title2);
            this.tv_content = (TextView) rootView.findViewById(R.id.tv_content);
            this.tv_city = (TextView) rootView.findViewById(R.id.tv_city);
            this.tv_type = (TextView) rootView.findViewById(R.id.tv_type);
            this.tv_price_text = (TextView) rootView.findViewById(R.id.tv_price_text);
            this.tv_price = (TextView) rootView.findViewById(R.id.tv_price);
            this.tv_shenhe = (TextView) rootView.findViewById(R.id.tv_shenhe);
        }
    }

    public List<Rows> getRowsList() {
        return rowsList;
    }

    public void setRowsList(List<Rows> rowsList) {
        this.rowsList = rowsList;
    }
    /**
     * Optional receiver of row clicks, stored by setOnItemClickListener.
     */
    OnItemClickListener mOnItemClickListener;

    /**
     * Callback that receives the adapter position of a clicked row.
     */
    public interface OnItemClickListener {
        public void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
