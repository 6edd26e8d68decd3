/*
 * Serializable holder for one money-detail row; every field, the amount included, is kept as text,
 * and each getter returns exactly what its setter stored.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A money-detail row.
 */
public class AccountInfo implements Serializable {

    private String tradeType;
    private String state; // "收入" for income
    /**
     * Kept as text, so any arithmetic or formatting needs the caller to parse it first.
     */
    private String money;
    private String addTime;

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
