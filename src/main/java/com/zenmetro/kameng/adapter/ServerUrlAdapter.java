/*
 * Backs a list of name-value pairs, showing the name in one text view and the value in the other.
 * Rows reuse their views through a ViewHolder tag, and the list may be null until setItems, in
 * which case it shows nothing.
 */
package com.zenmetro.kameng.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.model.NameValue;

import java.util.List;

public class ServerUrlAdapter extends BaseAdapter {

    private Context context;

    private List<NameValue> items;


    public ServerUrlAdapter(Context context) {
        this.context = context;

    }

    public void setItems(List<NameValue> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its two text views cached in the tag; a recycled row reuses
        // them.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_url, null);
            viewHolder.nameText = (TextView) view.findViewById(R.id.name);
            viewHolder.deleteText = (TextView) view.findViewById(R.id.deleteUrl);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // 绑定值
        NameValue info = items.get(position);
        // A null entry skips binding, so its row keeps the recycled row's previous name and value.
        if (info != null) {
            Log.i("URLAdapter", "URLNAME==" + info.getName());
            viewHolder.nameText.setText(info.getName());
            viewHolder.deleteText.setText(info.getValue());
        }


        return view;
    }

    class ViewHolder {

        TextView nameText;
        /**
         * Despite its id, this view shows the pair's value.
         */
        TextView deleteText;
    }

}
