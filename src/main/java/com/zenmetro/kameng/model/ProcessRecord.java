package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A complaint row.
 */
public class ProcessRecord implements Serializable {

    private String remark; // id
    private String statusCode; // dualState
    private String handler; // order number
    private String createdTime; // order id
    private String handledTime; // topic name
    private String result; // add time

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    // The label of the stored status code, as FeedBackListActivity and FeedBackActivity word it.
    public String getStatusText() {
        if ("1".equals(statusCode)) return "尚未处理";
        if ("2".equals(statusCode)) return "已经受理";
        if ("3".equals(statusCode)) return "处理完成";
        if ("4".equals(statusCode)) return "无法处理";
        return statusCode;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getHandledTime() {
        return handledTime;
    }

    public void setHandledTime(String handledTime) {
        this.handledTime = handledTime;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
