/*
 * Shows ApplyForm categories in one of two styles fixed at construction. The left style is a
 * single-selection column where the selected item gets a tinted background and a visible side
 * line. The right style shows each name with a trailing icon on a type background.
 * createCategoryViewHolder captures the context and builds the shared icon before any row is
 * bound. A click reports the item and, in the left style, moves the selected flag to it across the
 * whole list before redrawing.
 */
package com.zenmetro.kameng.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnItemChangeListener;
import com.zenmetro.kameng.model.ApplyForm;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    private String tag = "ProductTypeRecyclerViewAdapter";

    /**
     * Trailing icon for right-style rows. It stays null until the first holder is created, because
     * its bounds are set there. setCompoundDrawables draws a drawable only within the bounds it
     * already has.
     */
    Drawable typeDrawable = null;

    private List<ApplyForm> items;

    private Context context;

    private OnItemChangeListener listener;

    /**
     * Unboxed on each bind and click. The constructor always fills it from a primitive, so it is
     * never null.
     */
    private Boolean leftStyle;

    public CategoryAdapter(boolean leftStyle, OnItemChangeListener listener) {
        this.leftStyle = leftStyle;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, so the view can be attached before setItems supplies
        // data.
        return items == null ? 0 : items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        final ApplyForm item = items.get(position);
        holder.nameView.setText(item.getName());
        if (leftStyle) {
            // Clears any trailing icon and resets the background; the selection check below then
            // decides the final background.
            holder.nameView.setBackgroundResource(android.R.color.white);
            holder.nameView.setCompoundDrawables(null, null, null, null);
            //添加点击背景色
            if (item.isSelected()) {
                holder.nameView.setBackgroundResource(R.color.listView_bg);
                holder.leftLineView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setBackgroundResource(android.R.color.white);
                holder.leftLineView.setVisibility(View.GONE);
            }

        } else {
            // The icon only draws because createCategoryViewHolder gave it bounds from its minimum
            // size.
            holder.nameView.setCompoundDrawables(null, null, typeDrawable, null);
            holder.nameView.setBackgroundResource(R.drawable.type_bg);
        }

        //加点击监听事件
        holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Nothing happens without a listener, not even the selection change. For example,
                // tapping the third of four items in left style clears all four flags, then sets
                // only the third, then rebinds all rows so only it is tinted.
                if (listener != null) {
                    listener.onItemClick(item);
                    if (leftStyle) {
                        //恢复原色
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setSelected(false);
                        }
                        //将点击的列表项，添加选中状态，以便更改成选中颜色
                        item.setSelected(true);
                    }
                    // Runs in both styles, so a right-style click also rebinds every row.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 设置数据
     */
    public void setItems(List<ApplyForm> items) {
        // Replaces the category list and redraws; a null list shows nothing.
        this.items = items;
        notifyDataSetChanged();
    }


    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View leftLineView;

        public CategoryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.pName);
            leftLineView = view.findViewById(R.id.leftLine);
        }
    }

    /**
     * Inflates the left or right layout according to the style, with attach set to false because
     * RecyclerView adds the view itself. It also records the parent's context and rebuilds
     * typeDrawable, with bounds from its minimum size, each time a holder is made.
     */
    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = null;
        if (leftStyle) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_type_product, parent,
                    false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_type_product_right, parent,
                    false);
        }

        typeDrawable = context.getResources().getDrawable(R.drawable.p_type);
        typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
        return new CategoryViewHolder(view);
    }
}
