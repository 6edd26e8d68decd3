// Stand-in for the support library's GridLayoutManager: the RecyclerView stand-in lays items out in rows of spanCount.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // A span count below one is not rejected here; the support library's class throws for it.
        spans = spanCount;
    }
}
