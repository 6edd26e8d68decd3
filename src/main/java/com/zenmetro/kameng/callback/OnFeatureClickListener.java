/*
 * Callback contract for a feature tap, handing over the tapped AttachmentInfo.
 */
package com.zenmetro.kameng.callback;

import com.zenmetro.kameng.model.AttachmentInfo;

public interface OnFeatureClickListener {
    public void onFeatureClick(AttachmentInfo mFeatureInfo);
}
