/*
 * Serializable banner record that holds only the address of the banner image, null until set.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A banner.
 */
public class Remark implements Serializable {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
