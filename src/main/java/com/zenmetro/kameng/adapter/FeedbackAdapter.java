/*
 * Lists ContactInfo entries in a RecyclerView with one row layout, showing the owner as the title
 * and the bank name with the account in parentheses beneath it. The list is set with setItems,
 * which redraws all rows. Tapping a row passes its ContactInfo to the OnSearchTagClickListener
 * given to the constructor, if it is not null.
 */
package com.zenmetro.kameng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnSearchTagClickListener;
import com.zenmetro.kameng.model.ContactInfo;

import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private List<ContactInfo>       items;

    private OnSearchTagClickListener listener;

    public FeedbackAdapter(OnSearchTagClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount ()
    {
        // A null list, as before the first setItems, shows as an empty list.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,
    		int viewType)
    {
        View v= LayoutInflater.from (parent.getContext()).inflate (
                R.layout.recyclerview_item_feedback, parent, false);
        return new FeedbackViewHolder (v);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder,
            int position)
    {
        bindItem (holder, position);
    }

    public void setItems (List<ContactInfo> items)
    {
        // Keeps the caller's list reference; later edits to it appear only after another notify
        // call.
        this.items= items;
        notifyDataSetChanged();
    }

    void bindItem (RecyclerView.ViewHolder h, int position)
    {
        // For a bank name X and account 1234 the date view shows "X(1234)"; the state view is left
        // as the layout defines it, and the click handler is reset on each bind so it refers to
        // this row's item.
        final ContactInfo item= items.get (position);
        ( (FeedbackViewHolder) h).titleView.setText (item.getOwner());
        ( (FeedbackViewHolder) h).dateView.setText (item.getBankName()
                + "(" + item.getAccount () + ")" );
        ( (FeedbackViewHolder) h).parentView
                .setOnClickListener (new View.OnClickListener()
                {
                    @Override
                    public void onClick (View v)
                    {
                        if (listener != null)
                        {
                            listener.onSearchTagClick (item);
                        }
                    }
                });
    }

    public class FeedbackViewHolder extends RecyclerView.ViewHolder
    {
        private View     parentView;
        private TextView titleView, stateView, dateView;

        public FeedbackViewHolder(View v)
        {
            super (v);
            parentView= v.findViewById(R.id.parentView);
            titleView= (TextView) v.findViewById (R.id.title);
            stateView= (TextView) v.findViewById (R.id.state);
            dateView= (TextView) v.findViewById (R.id.date);
        }
    }
}
