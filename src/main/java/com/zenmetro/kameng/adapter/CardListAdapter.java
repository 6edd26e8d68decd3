/*
 * Backs a list of cards that each show a card number, with a radio image and a highlight colour
 * marking the chosen notice. Tapping a row passes that row's NoticeInfo to the listener. The
 * adapter never changes the chosen flag itself. It only reads isChosen when it binds a row, so a
 * new choice shows only after the list is replaced through setItems or otherwise refreshed.
 */
package com.zenmetro.kameng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnTagClickListener;
import com.zenmetro.kameng.model.NoticeInfo;

import java.util.List;

public class CardListAdapter extends BaseAdapter {

    private Context context;

    /**
     * getCount reads this list's size without a null check, so it must be non-null from the
     * constructor onward.
     */
    private List<NoticeInfo> items;
    private OnTagClickListener listener;

    public CardListAdapter(Context context, List<NoticeInfo> items, OnTagClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and redraws every row from the new data.
     */
    public void setItems(List<NoticeInfo> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // The position serves as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // Rows are recycled. A new row inflates the layout and stores its views in a ViewHolder
        // tag, while a recycled row reuses that tag. Every bound property must therefore be set on
        // each branch below, or a recycled row would keep the previous notice's state.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.list_item_selector, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.name);
            viewHolder.parentView = view.findViewById(R.id.parent);

            viewHolder.radioImage = (ImageView) view.findViewById(R.id.radBtn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final NoticeInfo notice = items.get(position);
        viewHolder.nameText.setText(notice.getCardNumber());
        //是否选中
        if (notice.isChosen()) {
            viewHolder.radioImage.setVisibility(View.VISIBLE);
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.tab_selector));
        } else {
            // INVISIBLE rather than GONE keeps the radio image's space, so names line up the same
            // way in chosen and unchosen rows.
            viewHolder.radioImage.setVisibility(View.INVISIBLE);
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_33));
        }
        //点击事件
        viewHolder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh listener is set on every bind so that a recycled row reports the notice
                // it now shows, not the one it first held.
                if (listener != null) {
                    listener.onTagClick(notice);
                }
            }
        });
        return view;
    }

    class ViewHolder {

        TextView nameText;

        View parentView;
        ImageView radioImage;
    }

}
