package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A menu tile, directory or hot-search tag.
 */
public class ReplyItem implements Serializable {

    private String content; // label
    private String author; // id
    private String status; // mainKey
    private String reason; // colour #RRGGBB
    private int level; // drawable resource id; 0 text tile, -1 remote image
    private String summary; // image URL

    public ReplyItem() {
    }

    public ReplyItem(int level, String content, String author) {
        this.level = level;
        this.content = content;
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
