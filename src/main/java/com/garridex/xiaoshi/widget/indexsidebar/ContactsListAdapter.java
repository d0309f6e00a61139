/*
 * Binds a ContactsBean list to item_contacts rows, showing each bean's name and phone. The list is
 * kept by reference, so the caller changes it and then calls the adapter's notify methods.
 */
package com.garridex.xiaoshi.widget.indexsidebar;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

import java.util.ArrayList;

/**
 * 索引列表的行：名字和说明（ContactsBean 的 name、phone）。
 */
public class ContactsListAdapter extends RecyclerView.Adapter<ContactsListAdapter.Holder> {

    private final LayoutInflater inflater;
    private final ArrayList<ContactsBean> list;

    public ContactsListAdapter(LayoutInflater inflater, ArrayList<ContactsBean> list) {
        this.inflater = inflater;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attaching is left to the RecyclerView, hence
        // false.
        return new Holder(inflater.inflate(R.layout.item_contacts, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ContactsBean bean = list.get(position);
        holder.name.setText(bean.getName());
        holder.phone.setText(bean.getPhone());
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly.
        return list.size();
    }

    /**
     * Finds the two text views once per row view, so binding does not search for them again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView phone;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_contact_name);
            phone = (TextView) view.findViewById(R.id.tv_contact_phone);
        }
    }
}
