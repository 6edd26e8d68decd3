/*
 * Callback contract for an item tap that receives the chosen OrderRecord.
 */
package com.zenmetro.kameng.callback;

import com.zenmetro.kameng.model.OrderRecord;

public interface OnCircleClickListener {
    public void onItemClick(OrderRecord orderRecord);
}
