/*
 * Backs a spinner-style list with one row per string in a fixed list, reusing row views through a
 * ViewHolder tag.
 */
package com.zenmetro.kameng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmetro.kameng.R;

import java.util.List;

public class CountAdapter extends BaseAdapter {

    private Context context;

    /**
     * getCount reads its size without a null check, so the constructor must receive a non-null
     * list.
     */
    private List<String> items;

    public CountAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its text view cached in the tag. A recycled row reuses the
        // cached view, and the text is then overwritten for the current position.
        if (view == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);
            viewHolder.textView = (TextView) view.findViewById(R.id.text);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // 绑定值
        viewHolder.textView.setText(items.get(position));

        return view;
    }

    class ViewHolder {

        TextView textView;


    }

}
