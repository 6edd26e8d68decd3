package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A circle entry, news item or site message; sent as the "Circle" extra.
 */
public class OrderRecord implements Serializable {

    private String orderId; // title
    private String itemName; // subtitle
    private String customer; // null for news, non-null for site messages
    private int quantity; // drawable resource id
    private String code; // news or message id
    private String note; // time
    private boolean paid; // already read

    public OrderRecord() {
    }

    public OrderRecord(String orderId, String itemName, String customer, int quantity) {
        this.orderId = orderId;
        this.itemName = itemName;
        this.customer = customer;
        this.quantity = quantity;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
