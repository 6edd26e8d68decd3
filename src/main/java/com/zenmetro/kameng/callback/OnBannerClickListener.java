/*
 * Callback contract for a banner tap, handing over the tapped ProcessRecord.
 */
package com.zenmetro.kameng.callback;

import com.zenmetro.kameng.model.ProcessRecord;

public interface OnBannerClickListener {
    public void onBannerClick(ProcessRecord mBrandInfo);
}
