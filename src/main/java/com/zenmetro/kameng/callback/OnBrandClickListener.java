/*
 * Callback contract for a brand tap, handing over the tapped Remark.
 */
package com.zenmetro.kameng.callback;

import com.zenmetro.kameng.model.Remark;

public interface OnBrandClickListener {
    public void onBrandClick(Remark mBrandInfo);
}
