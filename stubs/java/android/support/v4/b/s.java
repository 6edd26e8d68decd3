// Stand-in for the support library's FragmentPagerAdapter: the pages the ViewPager stand-in shows.
package android.support.v4.b;

public abstract class s {
    public final p manager;

    public s(p manager) {
        this.manager = manager;
    }

    public abstract k a(int position);

    public abstract int b();
}
