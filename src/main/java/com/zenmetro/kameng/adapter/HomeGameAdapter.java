/*
 * Shows ReplyItem entries as tiles, choosing one of two row layouts by layoutStyle and one of
 * three ways to show each item by its icon value. An icon of 0 shows only the label, coloured from
 * the item's colour string; -1 loads the item's image URL through ImageLoaderUtils; any other
 * value is used as a drawable resource id. createGameViewHolder stores the parent's Context in
 * context, which bindGame then uses for resources and image loading, so binding relies on a holder
 * having been created first. Taps send the item to the OnDirectoryClickListener.
 */
package com.zenmetro.kameng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnDirectoryClickListener;
import com.zenmetro.kameng.model.ReplyItem;
import com.zenmetro.kameng.utils.ImageLoaderUtils;
import com.zenmetro.kameng.utils.Logger;

import java.util.List;

public class HomeGameAdapter extends RecyclerView.Adapter
{

    /**
     * Filled from the parent in createGameViewHolder; null until the first holder is created.
     */
    protected Context                context;
    private String                   tag= "HomeRecyclerViewAdapter";
    /**
     * 0 gives the game row layout and darker text, 1 the recommendation layout and lighter text;
     * it is read when rows are inflated and the setter does not redraw, so set it before the
     * RecyclerView creates holders.
     */
    private int                      layoutStyle= 0;
    private List<ReplyItem>          games;
    private OnDirectoryClickListener listener;

    public HomeGameAdapter(List<ReplyItem> items,
            OnDirectoryClickListener listener)
    {
        this.games= items;
        this.listener= listener;
    }

    @Override
    public int getItemCount ()
    {
        return (games == null) ? 0 : games.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,
            int viewType)
    {
        return createGameViewHolder (parent, viewType);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position)
    {
        bindGame ( (GameViewHolder) holder, position);
    }

    public void bindGame (GameViewHolder h, int position)
    {
        final ReplyItem item= games.get (position);
        // Text size is set on every bind because holders are reused between items with and without
        // images.
        if (item.getIcon() == 0)
        {
            // No image: text on a colored background
            h.imageView.setVisibility (View.GONE);
            h.nameView.setTextSize (12);
            // The colour string must be a form Color.parseColor accepts, such as "#FF8800", or it
            // throws IllegalArgumentException; with no noImageBG view in the layout or an empty
            // colour, the text colour is not set here.
            if (h.noImageBackground != null && item.getColour().length() > 0)
            {
                h.noImageBackground.setBackgroundColor (Color.parseColor (item.getColour()));
                // For the "热门搜索:" label the coloured background is replaced by the app background
                // colour and the text grows to 14, while the text still takes the item's colour.
                if (item.getLabel().equals ("热门搜索:"))
                {
                    h.noImageBackground.setBackgroundColor (context.getResources().getColor (R.color.background));
                    h.nameView.setTextSize (14);
                }
                h.nameView.setTextColor (Color.parseColor (item.getColour()));

            }
        }
        else
        {
            if (layoutStyle == 1)
            {
                h.nameView.setTextColor (Color.parseColor ("#999999"));
            }
            else
            {
                h.nameView.setTextColor (Color.parseColor ("#666666"));
            }
            h.nameView.setTextSize (12);
            h.imageView.setVisibility (View.VISIBLE);
            // For -1 the image comes from the URL; when the URL is null or empty nothing is loaded
            // into the ImageView.
            if (item.getIcon() != -1)
            {
                h.imageView.setImageResource (item.getIcon());
            }
            else
            {
                Logger.log (tag, "URL===" + item.getImageUrl() + "===" + context);
                if (item.getImageUrl() != null
                        && item.getImageUrl().length() > 0)
                {
                    ImageLoaderUtils.loadImage (context,
                            h.imageView, item.getImageUrl());
                }
            }
        }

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

        Log.i (tag, "item.getItemName==>" + item.getLabel ());
        h.nameView.setText (item.getLabel ());
    }

    public GameViewHolder createGameViewHolder (ViewGroup parent, int viewType)
    {
        context= parent.getContext ();
        // The game layout is inflated first and replaced only when layoutStyle is 1, so 0 or any
        // other value keeps the game layout.
        View v= LayoutInflater.from (parent.getContext())
                .inflate (R.layout.recyclerview_item_home_game,
                        parent, false);
        if (layoutStyle == 1)
        {
            // 推荐页
            v= LayoutInflater.from (parent.getContext())
                    .inflate (R.layout.recyclerview_item_home_tuijian,
                            parent, false);
        }
        return new GameViewHolder (v);
    }

    public void setLayoutStyle (int style)
    {
        this.layoutStyle= style;
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder
    {

        private ImageView imageView;
        private TextView  nameView;
        private View      parentView, noImageBackground;

        public GameViewHolder(View v)
        {
            super (v);
            imageView= (ImageView) v
                    .findViewById (R.id.homeItemImage);
            nameView= (TextView) v.findViewById (R.id.tv_name);
            parentView= v.findViewById(R.id.parentView);
            noImageBackground= v.findViewById (R.id.noImageBG);
        }
    }
}
