// Stand-in for the support library's FragmentManager, wrapping the framework one.
package android.support.v4.app;

/**
 * Concrete and public, unlike the support library's abstract FragmentManager.
 */
public class FragmentManager {
    public final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
