/*
 * Single callback that delivers a keyword string through onPasswordConfirmed.
 */
package com.zenmetro.kameng.callback;

public interface OnKeywordSelectedListener {
    public void onPasswordConfirmed(String keyword);
}
