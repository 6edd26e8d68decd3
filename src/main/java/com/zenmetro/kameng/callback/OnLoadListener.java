/*
 * Paired no-argument callbacks, one for confirming and one for cancelling.
 */
package com.zenmetro.kameng.callback;

public interface OnLoadListener {
    public void onConfirm();
    public void onCancel();
}
