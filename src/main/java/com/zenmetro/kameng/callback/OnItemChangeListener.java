/*
 * Two callbacks for an ApplyForm entry, one for tapping it and one for checking it.
 */
package com.zenmetro.kameng.callback;

import com.zenmetro.kameng.model.ApplyForm;

public interface OnItemChangeListener {
    public void onItemClick(ApplyForm mApplyForm);
    public void onItemCheck(ApplyForm mApplyForm);
}
