/*
 * Uses HomeGameAdapter's row binding with a different row layout. All view creation goes through
 * createGameViewHolder, which stores the parent's context in the inherited field before inflating.
 */
package com.zenmetro.kameng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmetro.kameng.R;
import com.zenmetro.kameng.callback.OnDirectoryClickListener;
import com.zenmetro.kameng.model.ReplyItem;

import java.util.List;

public class RecommendAdapter extends HomeGameAdapter {

	public RecommendAdapter(List<ReplyItem> items, OnDirectoryClickListener listener) {
		super(items, listener);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type gets the same recommend layout.
		return createGameViewHolder(parent, viewType);
	}

	@Override
	public void bindGame(GameViewHolder holder, final int position) {
		// Adds nothing; binding is exactly the inherited behaviour.
		super.bindGame(holder, position);
	}

	@Override
	public GameViewHolder createGameViewHolder(ViewGroup parent, int viewType) {
		// Stores the parent's context in the inherited field each time a holder is created, before
		// the row view is inflated.
		this.context = parent.getContext();

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_recommend, parent,
				false);
		return new GameViewHolder(view);
	}

}
