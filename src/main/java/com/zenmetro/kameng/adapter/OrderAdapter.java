/*
 * Reuses CollectAdapter's product rows and footer, then changes three fields after the base bind.
 * The price is shown without the currency prefix, the product number is hidden, and the old-price
 * view shows the item's detail text.
 */
package com.zenmetro.kameng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenmetro.kameng.callback.OnItemChangeListener;
import com.zenmetro.kameng.model.ApplyForm;

import java.util.List;

public class OrderAdapter extends CollectAdapter {

    public OrderAdapter(List<ApplyForm> items, OnItemChangeListener listener) {
        super(items, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first so the settings below overwrite it; in the reverse order the
        // prefixed price and the visible number would win.
        super.onBindViewHolder(holder, position);
        if (holder instanceof CollectAdapter.CollectViewHolder) {
            ApplyForm item = items.get(position);
            ((CollectAdapter.CollectViewHolder) holder).priceView.setText(item.getPrice());
            ((CollectAdapter.CollectViewHolder) holder).noView.setVisibility(View.GONE);
            ((CollectAdapter.CollectViewHolder) holder).oldPriceView.setText(item.getDetail());
        }
    }

}
