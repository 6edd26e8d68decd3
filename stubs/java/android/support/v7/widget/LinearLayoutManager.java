// Stand-in for the support library's LinearLayoutManager: the RecyclerView stand-in lays items out in one column.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    public int findLastVisibleItemPosition() {
        return lastVisible;
    }
}
