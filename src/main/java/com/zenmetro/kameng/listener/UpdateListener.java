/*
 * Callbacks for an update prompt being confirmed or dismissed.
 */
package com.zenmetro.kameng.listener;

public interface UpdateListener {
    public void onUpdateConfirm();
    public void onUpdateDismiss();
}
