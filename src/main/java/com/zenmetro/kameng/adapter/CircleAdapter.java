/*
 * Shows OrderRecord items in a RecyclerView in one of two modes, picked by the source string given
 * to the constructor. With "CircleFragment" every row uses the card layout; with
 * "CircleListActivity" row 0 is a card header and the rest use a compact list layout with a short
 * time and a read or unread marker. getItemViewType, onCreateViewHolder and onBindViewHolder all
 * decide from the same source and position, so the holder created for a row is the one its bind
 * method casts to. Taps on a row pass the bound OrderRecord to the listener.
 */
package com.zenmetro.kameng.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnCircleClickListener;
import com.zenmetro.kameng.model.OrderRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private List<OrderRecord> items;

    /**
     * May be null; each click handler checks it before calling.
     */
    private OnCircleClickListener           listener;
    /**
     * Only "CircleFragment" and "CircleListActivity" are matched; any other value gives
     * list-layout holders that onBindViewHolder leaves unbound.
     */
    private String                     source;
    /**
     * fullDateFormat parses the stored time string and shortDateFormat writes it back without year
     * and seconds for the list rows.
     */
    private SimpleDateFormat           shortDateFormat, fullDateFormat;

    public CircleAdapter(OnCircleClickListener listener,
            String source)
    {
        this.listener= listener;
        this.source= source;
        this.shortDateFormat= new SimpleDateFormat (
                "MM-dd HH:mm");
        this.fullDateFormat= new SimpleDateFormat (
                "yyy-MM-dd HH:mm:ss");
    }

    @Override
    public int getItemCount ()
    {
        // A null list, as before the first setItems, shows as an empty list.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType (int position)
    {
        // 0: card layout, 1: list layout
        if ("CircleFragment".equals (source)
                || ("CircleListActivity".equals (source) && position == 0))
        {
            // For example, with source "CircleListActivity" position 0 returns 0 for the card
            // header, while position 3 falls to the else branch and returns 1.
            return 0;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,
    		int viewType)
    {
        // Both branches assign it, so a holder is always returned.
        RecyclerView.ViewHolder h= null;

        if (viewType == 0)
        {
            View v= LayoutInflater.from (parent.getContext())
                    .inflate (R.layout.recyclerview_item_circle,
                            parent, false);
            h= new CircleViewHolder (v);
        }
        else
        {
            View v= LayoutInflater.from (parent.getContext())
                    .inflate (R.layout.recyclerview_item_circlelist,
                            parent, false);
            h= new CircleListViewHolder (v);
        }

        return h;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder h, int position)
    {
        // Binding is chosen by source, not by view type; the two agree because getItemViewType
        // works from the same source.
        if ("CircleFragment".equals (source))
        {
            // Binding with cardview
            bindCircleItem (h, position);
        }
        else if ("CircleListActivity".equals (source))
        {
            bindCircleList (h, position);
        }
    }

    /**
     * Keeps the caller's list reference and redraws every row; later changes to that list show
     * only after another notify call.
     */
    public void setItems (List<OrderRecord> items)
    {
        this.items= items;
        notifyDataSetChanged();
    }

    /*
     * Binding with CircleListActivity
     */
    void bindCircleList (RecyclerView.ViewHolder h, int position)
    {
        // getItemViewType gave position 0 type 0 for this source, so the CircleViewHolder casts in
        // the header branch match the holder that was created.
        final OrderRecord item= items.get (position);
        if (position == 0)
        {
            ( (CircleViewHolder) h).nameView
                    .setText (item.getTitle ());
            ( (CircleViewHolder) h).infoView
                    .setText (item.getSubtitle ());
            ( (CircleViewHolder) h).imageView
                    .setImageResource (item.getIcon ());
            // A missing or empty tag hides the badge with INVISIBLE, which keeps its space in the
            // layout; both branches set visibility because a recycled holder keeps the state of
            // its last item.
            if (item.getTag() != null
                    && item.getTag().length() > 0)
            {
                ( (CircleViewHolder) h).dayView
                        .setText (item.getTag());
                ( (CircleViewHolder) h).dayView
                        .setVisibility (View.VISIBLE);
            }
            else
            {
                ( (CircleViewHolder) h).dayView
                        .setVisibility (View.INVISIBLE);
            }
        }
        else
        {
            String datetime= item.getTime();
            // If the stored time does not match fullDateFormat, the raw string is shown instead,
            // so the date is never left blank.
            try
            {
                Date datetimeVal= this.fullDateFormat
                        .parse (datetime);
                ( (CircleListViewHolder) h).dateView
                        .setText (
                                this.shortDateFormat.format (
                                        datetimeVal));
            }
            catch (ParseException e)
            {
                ( (CircleListViewHolder) h).dateView
                        .setText (item.getTime());
                e.printStackTrace();
            }
            ( (CircleListViewHolder) h).nameView
                    .setText (item.getTitle ());

            // Read rows get a gray dot and lighter text, unread rows a red dot and darker text;
            // both branches set both values so a recycled holder never keeps the previous row's
            // look.
            if (item.isRead())
            {
                ( (CircleListViewHolder) h).stateImageView
                        .setImageResource (R.drawable.circle_gray);
                ( (CircleListViewHolder) h).nameView
                        .setTextColor (Color.parseColor (
                                "#909090"));
            }
            else
            {
                ( (CircleListViewHolder) h).stateImageView
                        .setImageResource (R.drawable.circle_red);
                ( (CircleListViewHolder) h).nameView
                        .setTextColor (Color.parseColor (
                                "#494949"));
            }

            ( (CircleListViewHolder) h).parentView
                    .setOnClickListener (new View.OnClickListener()
                    {
                        @Override
                        public void onClick (View v)
                        {
                            // The handler is set again on each bind so it always refers to the
                            // item now shown in this recycled holder.
                            if (listener != null)
                            {
                                listener.onItemClick (item);
                            }
                        }
                    });
        }
    }

    /*
     * Binding with CircleFragment
     */
    void bindCircleItem (RecyclerView.ViewHolder h, int position)
    {
        // Fills the same views as the header row in bindCircleList and also adds a click handler;
        // used for every row when source is "CircleFragment".
        final OrderRecord item= items.get (position);
        ( (CircleViewHolder) h).nameView
                .setText (item.getTitle());
        ( (CircleViewHolder) h).infoView
                .setText (item.getSubtitle());
        ( (CircleViewHolder) h).imageView
                .setImageResource (item.getIcon());
        if (item.getTag() != null
                && item.getTag().length() > 0)
        {
            ( (CircleViewHolder) h).dayView
                    .setText (item.getTag());
            ( (CircleViewHolder) h).dayView
                    .setVisibility (View.VISIBLE);
        }
        else
        {
            ( (CircleViewHolder) h).dayView
                    .setVisibility (View.INVISIBLE);
        }

        ( (CircleViewHolder) h).parentView
                .setOnClickListener (new View.OnClickListener()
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

    /**
     * Holder for the card layout, used for every "CircleFragment" row and for the
     * "CircleListActivity" header.
     */
    public class CircleViewHolder extends RecyclerView.ViewHolder
    {
        private View      parentView;
        private TextView  nameView, infoView, dayView;
        private ImageView imageView;

        public CircleViewHolder(View v)
        {
            super (v);
            parentView= v.findViewById(R.id.parentView);
            nameView= (TextView) v.findViewById (R.id.cName);
            infoView= (TextView) v.findViewById (R.id.cInfo);
            imageView= (ImageView) v.findViewById (
                    R.id.cImageView);
            dayView= (TextView) v.findViewById (R.id.cDay);
        }
    }

    /**
     * Holder for the compact list layout; its views are looked up once here rather than on each
     * bind.
     */
    public class CircleListViewHolder extends RecyclerView.ViewHolder
    {
        private View      parentView;
        private TextView  nameView, dateView;
        private ImageView stateImageView;

        public CircleListViewHolder(View v)
        {
            super (v);
            parentView= v.findViewById(R.id.parentView);
            nameView= (TextView) v.findViewById (R.id.name);
            dateView= (TextView) v.findViewById (R.id.tv_date);
            stateImageView= (ImageView) v.findViewById (
                    R.id.stateImg);
        }
    }
}
