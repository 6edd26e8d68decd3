/*
 * Plain serializable record shared by goods, directory and order rows. Which fields carry meaning
 * depends on the screen that filled it, and several fields hold different data for each kind, as
 * their comments note. Being Serializable lets the whole row travel inside an Intent as the
 * Product extra.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A goods, directory or order row; sent as the "Product" extra.
 */
public class ApplyForm implements Serializable {

    private String id; // goods, directory or order id
    private String mainKey; // favourite id in the favourites list
    private String name;
    private String price; // dualState for orders
    /**
     * Sits beside price and, like it, is plain text, so nothing here checks that it is numeric.
     */
    private String faceValue;
    private String goodType;
    private String goodNo;
    private String goodMessage;
    private String detail; // introduction, add time or the hot-search marker
    /**
     * Selection state for list screens; it is not transient, so it is part of the serialized form
     * too.
     */
    private boolean selected;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(String faceValue) {
        this.faceValue = faceValue;
    }

    public String getGoodType() {
        return goodType;
    }

    public void setGoodType(String goodType) {
        this.goodType = goodType;
    }

    public String getGoodNo() {
        return goodNo;
    }

    public void setGoodNo(String goodNo) {
        this.goodNo = goodNo;
    }

    public String getGoodMessage() {
        return goodMessage;
    }

    public void setGoodMessage(String goodMessage) {
        this.goodMessage = goodMessage;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
