/*
 * A RecyclerView that measures its height to fit all its items instead of the height its parent
 * offers.
 */
package com.zenmetro.kameng.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HomeRecyclerView extends RecyclerView {

    public HomeRecyclerView(Context context) {
        super(context);
    }

    public HomeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //高度按最大值测量，塞下所有的item
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST with a huge size (MAX_VALUE shifted right by two, which fits MeasureSpec's size
        // bits) lets the height grow to the content.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
