/*
 * View holder for the footer row of paged lists; it looks up the tip text and the spinner once.
 */
package com.zenmetro.kameng.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmetro.kameng.R;

/**
 * Footer row of the paged lists. The adapters use two names for each view: loadMoreText/tipView
 * is the tip text, progressBar/progressView the spinner.
 */
public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public TextView loadMoreText;
    public TextView tipView;
    public ProgressBar progressBar;
    public View progressView;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        loadMoreText = (TextView) itemView.findViewById(R.id.loadMoreText);
        // Both names hold the same view object, so a change made through one shows through the
        // other.
        tipView = loadMoreText;
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        progressView = progressBar;
    }
}
