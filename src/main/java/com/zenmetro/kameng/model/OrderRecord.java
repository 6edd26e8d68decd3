/*
 * Serializable record reused for circle entries, news items and site messages, and passed as the
 * Circle extra. The four-argument constructor fills the display fields, while id, time and read
 * are set afterwards. Subtitle and icon have no setters, so only that constructor gives them
 * values.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A circle entry, news item or site message; sent as the "Circle" extra.
 */
public class OrderRecord implements Serializable {

    private String title;
    private String subtitle;
    private String tag; // null for news, non-null for site messages
    private int icon; // drawable resource id
    private String id; // news or message id
    private String time;
    /**
     * Starts false with either constructor; only setRead changes it.
     */
    private boolean read; // already read

    public OrderRecord() {
    }

    /**
     * The tag decides the kind of record: pass null to build a news item.
     */
    public OrderRecord(String title, String subtitle, String tag, int icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.tag = tag;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
