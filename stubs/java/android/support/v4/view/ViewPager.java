// Stand-in for the support library's ViewPager: a FrameLayout showing one fragment page at a time.
package android.support.v4.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.b.k;
import android.support.v4.b.s;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public interface f {
        void a(int position);

        void a(int position, float positionOffset, int positionOffsetPixels);

        void b(int state);
    }

    private final List<f> listeners = new ArrayList<>();
    private s adapter;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(s adapter) {
        this.adapter = adapter;
        show();
    }

    public void setCurrentItem(int item) {
        boolean changed = item != current;
        current = item;
        show();
        if (changed) {
            for (f listener : new ArrayList<>(listeners)) listener.a(item);
        }
    }

    public void a(f listener) {
        listeners.add(listener);
    }

    // Adds the current page into this view once, hides the others.
    private void show() {
        if (adapter == null) return;
        FragmentManager manager = adapter.manager.manager;
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < adapter.b(); i++) {
            k page = adapter.a(i);
            String tag = "page:" + getId() + ":" + i;
            boolean here = manager.findFragmentByTag(tag) == page && page.isAdded();
            if (i != current) {
                if (here) transaction.hide(page);
            } else if (here) {
                transaction.show(page);
            } else {
                transaction.add(getId(), page, tag);
            }
        }
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }
}
