// Stand-in for the support library's FragmentManager, wrapping the framework one.
package android.support.v4.b;

import android.app.FragmentManager;

public class p {
    public final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }

    public u a() {
        return new u(manager.beginTransaction());
    }
}
