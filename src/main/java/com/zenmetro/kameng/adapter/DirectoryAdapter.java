/*
 * Adds no behaviour of its own: the constructor passes the directory items and click listener
 * straight to RecommendAdapter.
 */
package com.zenmetro.kameng.adapter;

import com.zenmetro.kameng.callback.OnDirectoryClickListener;
import com.zenmetro.kameng.model.ReplyItem;

import java.util.List;

/**
 * The recommend screen's directory grid, as RecommendAdapter binds it.
 */
public class DirectoryAdapter extends RecommendAdapter {

    public DirectoryAdapter(List<ReplyItem> items, OnDirectoryClickListener listener) {
        super(items, listener);
    }
}
