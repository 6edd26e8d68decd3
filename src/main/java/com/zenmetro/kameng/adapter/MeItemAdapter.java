/*
 * Shows ReplyItem entries as menu tiles with an icon and a label, and passes the tapped item to
 * the OnDirectoryClickListener. The item labelled "圈子" also shows a "new" badge, and the style
 * field picks the label size. The list is set in the constructor and this class has no method that
 * replaces it.
 */
package com.zenmetro.kameng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnDirectoryClickListener;
import com.zenmetro.kameng.model.ReplyItem;

import java.util.List;

public class MeItemAdapter extends RecyclerView.Adapter
{

    private String                   tag= "HomeRecyclerViewAdapter";
    /**
     * 1 gives 12sp labels and any other value 14sp; it is read on each bind, so a change shows
     * only on rows bound after it.
     */
    private int                      style= 0;
    private List<ReplyItem>          items;
    private OnDirectoryClickListener listener;

    public MeItemAdapter(List<ReplyItem> items,
            OnDirectoryClickListener listener)
    {
        this.items= items;
        this.listener= listener;
    }

    @Override
    public int getItemCount ()
    {
        // A null list shows as an empty list.
        return (this.items == null) ? 0 : this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,
            int viewType)
    {
        return createMeViewHolder (parent, viewType);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position)
    {
        bindMeItem ( (MeViewHolder) holder, position);
    }

    public void bindMeItem (MeViewHolder h, int position)
    {
        final ReplyItem item= items.get (position);

        // The icon is always used directly as a drawable resource id, with no special case for 0
        // or -1.
        h.imageView.setImageResource (item.getIcon());
        h.parentView.setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                if (listener != null)
                {
                    listener.onDirectoryClick (item);
                }
            }
        });

        String name= item.getLabel ();
        // Only the "圈子" item shows the badge; the GONE branch stops a recycled holder from
        // carrying the badge onto another item.
        if ("圈子".equals (name))
        {
            h.hotImageView.setImageResource (R.drawable.new_me);
            h.hotImageView.setVisibility (View.VISIBLE);
        }
        else
        {
            h.hotImageView.setVisibility (View.GONE);
        }

        h.nameView.setText (name);
        if (style == 1)
        {
            h.nameView.setTextSize (12);
        }
        else
        {
            h.nameView.setTextSize (14);
        }
    }

    public MeViewHolder createMeViewHolder (ViewGroup parent,
            int viewType)
    {
        // One layout serves every row, so viewType is not read.
        View v= LayoutInflater.from (parent.getContext())
                .inflate (R.layout.recyclerview_item_me, parent,
                        false);

        return new MeViewHolder (v);
    }

    public void setStyle (int styleType)
    {
        this.style= styleType;
    }

    public static class MeViewHolder extends RecyclerView.ViewHolder
    {

        private ImageView imageView, hotImageView;
        private TextView  nameView;
        private View      parentView;

        public MeViewHolder(View v)
        {
            super (v);
            imageView= (ImageView) v
                    .findViewById (R.id.homeItemImage);
            hotImageView= (ImageView) v
                    .findViewById (R.id.homeItemHot);
            nameView= (TextView) v.findViewById (R.id.tv_name);
            parentView= v.findViewById(R.id.parentView);
        }
    }
}
