/*
 * Shows AttachmentInfo entries as radio buttons and reports a tapped entry to the listener. Labels
 * depend on simpleMode: either the face value with the yuan unit, or the per value with the unit
 * followed by the flow value. Which button is checked is not tracked here.
 */
package com.zenmetro.kameng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnFeatureClickListener;
import com.zenmetro.kameng.model.AttachmentInfo;
import com.zenmetro.kameng.utils.Logger;

import java.util.List;

public class SelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String tag = "SelectorRecyclerVireAdapter";

    /**
     * Set only through setAttachments. getItemCount reads its size directly, so it must be set
     * before the list is shown.
     */
    private List<AttachmentInfo> attachments;

    private OnFeatureClickListener listener;


    private boolean simpleMode;

    public SelectorAdapter(OnFeatureClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Both branches yield the list size, so an empty list gives zero rows.
        return attachments.size() > 0 ? attachments.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_radio, parent, false);
        return new SelectorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSelector(holder, position);
    }

    /**
     * 设置列表数据
     */
    public void setAttachments(List<AttachmentInfo> attachments) {
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw, so only rows bound afterwards use the new label format.
     */
    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    void bindSelector(RecyclerView.ViewHolder holder, int position) {
        final AttachmentInfo attachment = this.attachments.get(position);
        // A null entry gets no new text and keeps whatever label its recycled button last had. It
        // still gets a click listener, which reports null.
        if (attachment != null) {
            if (this.simpleMode) {
                ((SelectorViewHolder) holder).radioButton.setText(attachment.getFaceValue() + "元");
            } else {
                ((SelectorViewHolder) holder).radioButton
                        .setText(attachment.getPerValue() + "元" + attachment.getFlowValue());
            }
        }
        ((SelectorViewHolder) holder).radioButton.setOnClickListener(new View.OnClickListener() {
            // A fresh listener on each bind makes the reported entry match the row currently
            // shown.
            public void onClick(View v) {
                if (SelectorAdapter.this.listener != null) {
                    SelectorAdapter.this.listener.onFeatureClick(attachment);
                    // The log line prints null for a null entry instead of calling its getter.
                    Logger.log(tag, "ITEM===" + (attachment != null ? attachment.getFlowValue() : null));
                }
            }
        });
        return;
    }

    public class SelectorViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;

        public SelectorViewHolder(View view) {
            super(view);
            this.radioButton = (RadioButton) view.findViewById(R.id.radio);
        }
    }
}
