/*
 * Lists ApplyForm products followed by one load-more footer whose text follows loadState. When
 * selectable is on, each row shows a check image drawn from isSelected. Tapping that image reports
 * onItemCheck, while tapping the row reports onItemClick. The adapter never flips the selected
 * flag, so checks change only when the data changes and a redraw occurs. OrderAdapter reads the
 * protected items list and holder fields after this class has bound a row.
 */
package com.zenmetro.kameng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnItemChangeListener;
import com.zenmetro.kameng.model.ApplyForm;
import com.zenmetro.kameng.view.LoadMoreViewHolder;

import java.util.List;

public class CollectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String tag = "HomeProductRecyclerViewAdapter";

    private boolean selectable;

    private OnItemChangeListener listener;

    /**
     * Null until set by a constructor or setItems. While null, the adapter shows no rows at all,
     * not even the footer.
     */
    protected List<ApplyForm> items;

    /**
     * 0 means idle, 1 means loading and 2 means everything is loaded. Any other value leaves the
     * footer text as it was last bound.
     */
    private int loadState = 0;

    public CollectAdapter(OnItemChangeListener listener) {
        this.listener = listener;
    }

    public CollectAdapter(List<ApplyForm> items, OnItemChangeListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, so five items give six rows.
        return items == null ? 0 : items.size() + 1;
    }

    /**
     * Type 1 marks the last position as the footer and type 0 marks product rows. With five items,
     * position 5 gives 5 + 1 == 6 and becomes the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一项为加载更多的底部视图
        return (position + 1 == getItemCount()) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The layout is picked from the type returned by getItemViewType, so each product row and
        // the footer get matching holders.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_product, parent,
                    false);
            viewHolder = new CollectViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_load_more_layout, parent, false);
            viewHolder = new LoadMoreViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, not the position; any holder that is not a product
        // holder is treated as the footer.
        if (holder instanceof CollectViewHolder) {
            final ApplyForm item = items.get(position);
            ((CollectViewHolder) holder).nameView.setText(item.getName());
            ((CollectViewHolder) holder).priceView.setText("¥" + item.getPrice());
            ((CollectViewHolder) holder).noView.setText("商品编号：" + item.getGoodNo());
            ((CollectViewHolder) holder).typeView.setText("商品类型：" + item.getGoodType());
            // Both branches set visibility because holders are recycled. Without the else branch,
            // a row once shown as selectable could keep its check image.
            if (selectable) {
                ((CollectViewHolder) holder).stateImage.setVisibility(View.VISIBLE);
                ((CollectViewHolder) holder).stateLineImage.setVisibility(View.VISIBLE);
                if (item.isSelected()) {
                    ((CollectViewHolder) holder).stateImage.setBackgroundResource(R.drawable.product_select);
                } else {
                    ((CollectViewHolder) holder).stateImage.setBackgroundResource(R.drawable.product_unselector);
                }
                ((CollectViewHolder) holder).stateImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only reports the item; this adapter does not change isSelected or redraw
                        // here.
                        if (listener != null) {
                            listener.onItemCheck(item);
                        }

                    }
                });

            } else {
                ((CollectViewHolder) holder).stateImage.setVisibility(View.GONE);
                ((CollectViewHolder) holder).stateLineImage.setVisibility(View.GONE);
            }
            ((CollectViewHolder) holder).parentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The row's own click is separate from the check image's click and reports
                    // onItemClick.
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        } else {
            // Footer text and progress bar follow loadState; the progress bar is visible only
            // while loading (1).
            switch (loadState) {
                case 0:
                    ((LoadMoreViewHolder) holder).loadMoreText.setText("上拉加载更多...");
                    ((LoadMoreViewHolder) holder).progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    ((LoadMoreViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    ((LoadMoreViewHolder) holder).loadMoreText.setText("正在加载更多数据...");
                    break;
                case 2:
                    ((LoadMoreViewHolder) holder).progressBar.setVisibility(View.GONE);
                    ((LoadMoreViewHolder) holder).loadMoreText.setText("已加载全部");
                    break;
            }
        }
    }

    public static class CollectViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        protected TextView priceView;
        protected TextView oldPriceView;
        private TextView typeView;
        protected TextView noView;

        private ImageView stateImage;
        private ImageView stateLineImage;

        private View parentView;

        public CollectViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.pName);
            parentView = view.findViewById(R.id.parentView_product);
            oldPriceView = (TextView) view.findViewById(R.id.oldPrice);
            priceView = (TextView) view.findViewById(R.id.price);
            typeView = (TextView) view.findViewById(R.id.pType);
            noView = (TextView) view.findViewById(R.id.pNo);
            stateImage = (ImageView) view.findViewById(R.id.productState);
            stateLineImage = (ImageView) view.findViewById(R.id.productStateLine);
        }
    }

    /**
     * 设置列表数据
     */
    public void setItems(List<ApplyForm> items) {
        // Replaces the product list and redraws every row, including the footer.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 设置是否显示选择框
     */
    public void setSelectable(boolean selectable) {
        // Does not redraw, so rows already on screen keep their old check visibility until they
        // are bound again.
        this.selectable = selectable;
    }

    /**
     * 设置加载更多的状态
     *
     * 0 显示“上拉加载更多...” 1 显示“正在加载更多数据...” 2 显示“已加载全部”
     */
    public void setLoadState(int loadState) {
        // Redraws every row, not just the footer, to refresh the footer text.
        this.loadState = loadState;
        notifyDataSetChanged();
    }
}
