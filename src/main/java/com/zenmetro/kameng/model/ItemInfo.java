/*
 * Serializable customer-service row that pairs a contact type code with an icon, a label and a QQ
 * or phone number.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A customer-service row.
 */
public class ItemInfo implements Serializable {

    private String type; // "0" QQ, "1" phone, "2" none
    private int icon; // drawable resource id, 0 for none
    private String label;
    /**
     * Held as text rather than a number, so leading zeros and a plus sign survive.
     */
    private String number; // QQ or phone number

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
