// Stand-in for the support library's ViewPager: a FrameLayout showing one fragment page at a time.
package android.support.v4.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        show();
    }

    public void setCurrentItem(int item) {
        boolean changed = item != current;
        current = item;
        show();
        if (changed) {
            // Only onPageSelected is ever called; the support library's ViewPager also reports
            // onPageScrolled and onPageScrollStateChanged as pages move.
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    // Adds the current page into this view once, hides the others.
    private void show() {
        if (adapter == null) return;
        FragmentManager manager = adapter.manager.manager;
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment page = adapter.getItem(i);
            String tag = "page:" + getId() + ":" + i;
            boolean here = manager.findFragmentByTag(tag) == page && page.isAdded();
            if (i != current) {
                if (here) transaction.hide(page);
            } else if (here) {
                transaction.show(page);
            } else {
                // Only the current page is added, whereas the support library's ViewPager also
                // keeps its neighbouring pages attached.
                transaction.add(getId(), page, tag);
            }
        }
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }
}
