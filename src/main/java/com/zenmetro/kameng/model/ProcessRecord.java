/*
 * Serializable complaint row. Order number, topic, add time and the status label can be read back,
 * while id and orderId are only ever set.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A complaint row.
 */
public class ProcessRecord implements Serializable {

    private String id;
    private String dualState;
    private String orderNumber;
    private String orderId;
    private String topic; // topic name
    private String addTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setDualState(String dualState) {
        this.dualState = dualState;
    }

    // The label of the stored status code, as FeedBackListActivity and FeedBackActivity word it.
    public String getStatusText() {
        // Status codes 1 to 4 map to fixed labels; any other value is returned unchanged, so "5"
        // stays 5 and null stays null.
        if ("1".equals(dualState)) return "尚未处理";
        if ("2".equals(dualState)) return "已经受理";
        if ("3".equals(dualState)) return "处理完成";
        if ("4".equals(dualState)) return "无法处理";
        return dualState;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
