package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A banner.
 */
public class Remark implements Serializable {

    private String text; // image URL

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
