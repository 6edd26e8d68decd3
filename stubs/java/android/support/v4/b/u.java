// Stand-in for the support library's FragmentTransaction, wrapping the framework one.
package android.support.v4.b;

import android.app.FragmentTransaction;

public class u {
    private final FragmentTransaction transaction;

    u(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public u a(k fragment) { transaction.hide(fragment); return this; }
    public u b(k fragment) { transaction.show(fragment); return this; }
    public int a() { return transaction.commit(); }
}
