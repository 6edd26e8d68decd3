/*
 * Shows ProcessRecord entries followed by one footer row that reports paging state, for lists that
 * load more data when scrolled to the end. getItemCount adds one slot for the footer,
 * getItemViewType marks the last position as type 1, and bindItem tells the two apart by holder
 * class. The caller drives paging with setLoadState, whose value picks the footer's text and
 * spinner; taps on record rows go to the OnBannerClickListener.
 */
package com.zenmetro.kameng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnBannerClickListener;
import com.zenmetro.kameng.model.ProcessRecord;
import com.zenmetro.kameng.view.LoadMoreViewHolder;

import java.util.List;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<ProcessRecord> items;
    /* 0: pull up to load more, 1: loading, 2: all loaded */
    private int loadState = 0;

    private OnBannerClickListener listener;

    public LoadMoreAdapter(OnBannerClickListener listener)
    {
        this.listener= listener;
    }

    @Override
    public int getItemCount ()
    {
        // The footer exists only once a list is set: null gives 0 rows and an empty list gives 1
        // row, the footer alone.
        return (items == null) ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType (int position)
    {
        // With 5 records the count is 6, so position 5 is the footer with type 1 and positions 0
        // to 4 are records with type 0.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,
            int viewType)
    {
        // Stays null only for a type other than 0 or 1, which getItemViewType does not return.
        RecyclerView.ViewHolder h= null;
        if (viewType == 0) {
            View v= LayoutInflater.from (parent.getContext())
                    .inflate (R.layout.recyclerview_item_feedback,
                            parent, false);
            h = new LoadMoreAdapter.FeedbackItemViewHolder (v);
        } else if (viewType == 1) {
            View v= LayoutInflater.from (parent.getContext())
                    .inflate (R.layout.recycler_load_more_layout,
                            parent, false);
            h = new LoadMoreViewHolder (v);
        }

        return h;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder h, int position)
    {
        bindItem (h, position);
    }

    public void setItems (List<ProcessRecord> items)
    {
        this.items= items;
        notifyDataSetChanged();
    }

    /**
     * Takes the values listed on loadState and redraws the whole list, not only the footer.
     */
    public void setLoadState(int loadState){
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    void bindItem(RecyclerView.ViewHolder h, int position) {
        if(h instanceof FeedbackItemViewHolder) {
            // Record holders only ever sit at positions below items.size(), since the last
            // position belongs to the footer, so this lookup stays in range.
            final ProcessRecord item = items.get(position);
            ((FeedbackItemViewHolder) h).titleView.setText(item.getTopic());
            ((FeedbackItemViewHolder) h).dateView.setText(item.getAddTime());
            ((FeedbackItemViewHolder) h).stateView.setText(item.getStatusText());
            ((FeedbackItemViewHolder) h).parentView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onBannerClick(item);
                            }
                        }
                    });
        } else if(h instanceof LoadMoreViewHolder) {
            // Each state sets both the text and the spinner, so the footer never mixes two states;
            // a value outside 0 to 2 leaves the footer as last bound.
            switch (loadState){
                case 0:
                    ((LoadMoreViewHolder) h).tipView.setText("上拉加载更多...");
                    ((LoadMoreViewHolder) h).progressView.setVisibility(View.GONE);
                    break;
                case 1:
                    ((LoadMoreViewHolder) h).progressView.setVisibility(View.VISIBLE);
                    ((LoadMoreViewHolder) h).tipView.setText("正在加载更多数据...");
                    break;
                case 2:
                    ((LoadMoreViewHolder) h).progressView.setVisibility(View.GONE);
                    ((LoadMoreViewHolder) h).tipView.setText("已加载全部");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Uses the same view ids as the FeedbackAdapter row, filled here with a record's topic, status
     * text and time.
     */
    public class FeedbackItemViewHolder extends RecyclerView.ViewHolder
    {
        private View     parentView;
        private TextView titleView, stateView, dateView;

        public FeedbackItemViewHolder(View v)
        {
            super (v);

            parentView= v.findViewById(R.id.parentView);
            titleView= (TextView) v.findViewById (R.id.title);
            stateView= (TextView) v.findViewById (R.id.state);
            dateView= (TextView) v.findViewById (R.id.date);
        }
    }
}
