package com.zenmetro.kameng.callback;

public interface OnLoadListener {
    public void onRefresh();
    public void onLoadMore();
}
