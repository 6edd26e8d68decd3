/*
 * Serializable record shared by menu tiles, directories and hot-search tags. The icon value
 * selects how a tile is drawn: a drawable resource id, 0 for a text-only tile, or -1 for a remote
 * image loaded from imageUrl.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A menu tile, directory or hot-search tag.
 */
public class ReplyItem implements Serializable {

    private String label;
    private String id;
    private String mainKey;
    private String colour; // #RRGGBB
    private int icon; // drawable resource id; 0 text tile, -1 remote image
    private String imageUrl;

    public ReplyItem() {
    }

    /**
     * Leaves mainKey, colour and imageUrl null, so a tile built this way has no colour or remote
     * image until they are set.
     */
    public ReplyItem(int icon, String label, String id) {
        this.icon = icon;
        this.label = label;
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMainKey() {
        return mainKey;
    }

    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
