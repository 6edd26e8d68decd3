/*
 * Shows ApplyForm products as rows with a name, an optional detail line, a price and an optional
 * struck-through face value, and sends the tapped product to the OnItemChangeListener. The list
 * comes from the constructor or from setProducts, which redraws every row; a null list shows no
 * rows. There is a single view type, so every holder created is a ProductViewHolder and the cast
 * in onBindViewHolder matches it.
 */
package com.zenmetro.kameng.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnItemChangeListener;
import com.zenmetro.kameng.model.ApplyForm;

import java.util.List;

public class HomeProductAdapter extends RecyclerView.Adapter
{
    private String tag= "HomeProductRecyclerViewAdapter";
    private List<ApplyForm> products;
    private OnItemChangeListener listener;

    public HomeProductAdapter(List<ApplyForm> items,
            OnItemChangeListener listener)
    {
        this.products= items;
        this.listener= listener;
    }

    @Override
    public int getItemCount ()
    {
        return (products == null) ? 0 : products.size();
    }

    @Override
    public int getItemViewType (int position)
    {
        // Returns the default type for every position, so all rows share one layout.
        return super.getItemViewType (position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,
            int viewType)
    {
        return createProductViewHolder (parent, viewType);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder,
            int position)
    {
        bindProduct ( (ProductViewHolder) holder, position);
    }

    public void bindProduct (ProductViewHolder h, int position)
    {
        final ApplyForm item= products.get (position);
        h.nameView.setText (item.getName());

        String reason= item.getDetail();
        // A null or empty detail hides the line with GONE so the row closes up; the text is still
        // set so a recycled holder drops the previous row's detail.
        if (reason != null && reason.length() > 0)
        {
            h.infoView.setVisibility (View.VISIBLE);
            h.infoView.setText (reason);
        }
        else
        {
            h.infoView.setText (reason);
            h.infoView.setVisibility (View.GONE);
        }
        // Whatever getPrice returns is appended to the yuan sign as is, e.g. a price of 9.9 shows
        // as ¥9.9, with no number formatting.
        h.priceView.setText ("¥" + item.getPrice ());

        // 如果没有原价，oldPriceView 消失
        if (item.getFaceValue() != null && item.getFaceValue().length() > 0)
        {
            h.oldPriceView.setVisibility (View.VISIBLE);
            h.oldPriceView.setText ("¥" + item.getFaceValue ());
            // setFlags replaces all of that paint's flags with the strike-through flag alone, so
            // any other flags already on the paint are cleared.
            h.oldPriceView.getPaint()
                    .setFlags (Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else
        {
            // Hiding with GONE removes the old price from the layout, so the price view takes its
            // place.
            h.oldPriceView.setVisibility (View.GONE);
        }

        h.parentView.setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                if (listener != null)
                {
                    listener.onItemClick (item);
                }
            }
        });
    }

    public void setProducts (List<ApplyForm> products)
    {
        // Keeps the caller's list reference; later edits to it show only after another notify
        // call.
        this.products= products;
        notifyDataSetChanged();
    }

    public ProductViewHolder createProductViewHolder (
            ViewGroup parent, int viewType)
    {
        View v= LayoutInflater.from (parent.getContext())
                .inflate (R.layout.recyclerview_item_home_product,
                        parent, false);

        return new ProductViewHolder (v);
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder
    {
        private View     parentView;
        private TextView nameView, infoView;
        private TextView priceView, oldPriceView;

        public ProductViewHolder(View v)
        {
            super (v);
            parentView= v.findViewById(R.id.parentView);
            nameView= (TextView) v.findViewById (R.id.pName);
            infoView= (TextView) v.findViewById (R.id.pInfo);
            oldPriceView= (TextView) v
                    .findViewById (R.id.oldPrice);
            priceView= (TextView) v.findViewById (R.id.price);
        }
    }
}
