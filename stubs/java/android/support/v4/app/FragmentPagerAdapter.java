// Stand-in for the support library's FragmentPagerAdapter: the pages the ViewPager stand-in shows.
package android.support.v4.app;

/**
 * Extends no PagerAdapter, unlike the support library's class.
 */
public abstract class FragmentPagerAdapter {
    public final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();
}
