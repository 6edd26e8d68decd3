/*
 * Callback contract for a material tap, handing over the tapped ItemInfo.
 */
package com.zenmetro.kameng.callback;

import com.zenmetro.kameng.model.ItemInfo;

public interface OnMaterialClickListener {
    public void onMaterialClick(ItemInfo mMaterialInfo);
}
