/*
 * Shows ItemInfo entries as rows with a label and an optional icon, and reports a tapped entry to
 * the listener. An icon id of 0 hides the image. Creation and binding go through the public
 * createServiceViewHolder and bindService, using a single view type.
 */
package com.zenmetro.kameng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnMaterialClickListener;
import com.zenmetro.kameng.model.ItemInfo;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter {
    private String tag = "HomeProductRecyclerViewAdapter";

    private List<ItemInfo> items;

    private OnMaterialClickListener listener;

    public ServiceAdapter(List<ItemInfo> infos, OnMaterialClickListener listener) {
        this.items = infos;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The base adapter returns 0 for every position, so all rows share one view type and one
        // holder class.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createServiceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast is valid because createServiceViewHolder is the only source of holders.
        bindService((ServiceViewHolder) holder, position);
    }

    public void bindService(ServiceViewHolder holder, final int position) {
        final ItemInfo service = items.get(position);
        holder.nameView.setText(service.getLabel());
        //获取资源ID或0
        if (service.getIcon() == 0) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(service.getIcon());
        }

        // Set on every bind so a recycled row reports the entry it now shows.
        holder.parentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMaterialClick(service);
                }
            }
        });
    }

    public static class ServiceViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View parentView;
        private ImageView imageView;

        public ServiceViewHolder(View view) {
            super(view);
            parentView = view.findViewById(R.id.parentView);
            imageView = (ImageView) view.findViewById(R.id.sImage);
            nameView = (TextView) view.findViewById(R.id.sName);
        }
    }

    /**
     * 设置数据
     */
    public void setItems(List<ItemInfo> items) {
        // Replaces the list and redraws every row; null shows nothing.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Attach is false because RecyclerView adds the inflated row to the parent itself.
     */
    public ServiceViewHolder createServiceViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_server, parent,
                false);
        return new ServiceViewHolder(view);
    }

}
