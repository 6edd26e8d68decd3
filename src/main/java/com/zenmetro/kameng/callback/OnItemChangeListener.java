package com.zenmetro.kameng.callback;

import com.zenmetro.kameng.model.ApplyForm;

public interface OnItemChangeListener {
    public void onItemAdded(ApplyForm mApplyForm);
    public void onItemRemoved(ApplyForm mApplyForm);
}
