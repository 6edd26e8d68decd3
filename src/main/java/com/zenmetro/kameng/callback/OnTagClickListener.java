/*
 * Callback contract for a tag tap, handing over the tapped NoticeInfo.
 */
package com.zenmetro.kameng.callback;

import com.zenmetro.kameng.model.NoticeInfo;

public interface OnTagClickListener {
    public void onTagClick(NoticeInfo noticeInfo);
}
