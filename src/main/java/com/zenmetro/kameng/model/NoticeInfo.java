package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A card to choose.
 */
public class NoticeInfo implements Serializable {

    private String content; // infoId
    private String title; // card number
    private boolean read; // chosen

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
