// Stand-in for the support library's Fragment: the framework Fragment, whose members the app calls.
package android.support.v4.app;

/**
 * Extends the framework Fragment, unlike the support library's Fragment.
 */
public class Fragment extends android.app.Fragment {
}
