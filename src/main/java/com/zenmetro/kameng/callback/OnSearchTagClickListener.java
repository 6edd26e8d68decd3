/*
 * Callback contract for a search-tag tap, handing over the ContactInfo.
 */
package com.zenmetro.kameng.callback;

import com.zenmetro.kameng.model.ContactInfo;

public interface OnSearchTagClickListener {
    public void onSearchTagClick(ContactInfo contactInfo);
}
