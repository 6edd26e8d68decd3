package com.zenmetro.kameng.callback;

public interface OnKeywordSelectedListener {
    public void onKeywordSelected(String keyword);
}
