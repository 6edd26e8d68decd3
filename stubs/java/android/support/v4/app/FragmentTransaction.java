// Stand-in for the support library's FragmentTransaction, wrapping the framework one.
package android.support.v4.app;

/**
 * Offers only hide, show and commit; the support library's class also has add, remove, replace and
 * more.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction hide(Fragment fragment) { transaction.hide(fragment); return this; }
    public FragmentTransaction show(Fragment fragment) { transaction.show(fragment); return this; }
    public int commit() { return transaction.commit(); }
}
