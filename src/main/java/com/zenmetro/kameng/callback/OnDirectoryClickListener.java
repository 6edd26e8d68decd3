/*
 * Callback contract for a directory tap; RecommendFragment implements it for its grid.
 */
package com.zenmetro.kameng.callback;

import com.zenmetro.kameng.model.ReplyItem;

public interface OnDirectoryClickListener {
    public void onDirectoryClick(ReplyItem replyItem);
}
