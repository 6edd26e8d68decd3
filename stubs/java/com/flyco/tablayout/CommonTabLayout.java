// Stand-in for flyco's CommonTabLayout: a row of tabs (icon over title); the current tab shows its selected icon and
// another text colour. A tap tells the listener; setCurrentTab does not.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {
    /**
     * Colours are fixed, and the XML attributes the library reads for colours, text sizes and its
     * indicator are ignored; no indicator is drawn.
     */
    private static final int SELECTED = Color.rgb(0xE0, 0x40, 0x30), UNSELECTED = Color.rgb(0x66, 0x66, 0x66);
    private ArrayList<CustomTabEntity> tabs;
    private OnTabSelectListener listener;
    private int current;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * An empty list is accepted here, where the library throws IllegalStateException.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabs) {
        this.tabs = tabs;
        removeAllViews();
        int icon = (int) (24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.addView(new ImageView(getContext()), new LayoutParams(icon, icon));
            TextView title = new TextView(getContext());
            title.setText(tabs.get(i).getTabTitle());
            title.setTextSize(12);
            tab.addView(title);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (position == current) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(current);
    }

    public void setCurrentTab(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == position;
            ((ImageView) tab.getChildAt(0)).setImageResource(selected ? tabs.get(i).getTabSelectedIcon() : tabs.get(i).getTabUnselectedIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? SELECTED : UNSELECTED);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
