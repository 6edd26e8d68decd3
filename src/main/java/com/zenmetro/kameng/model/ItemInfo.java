package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A customer-service row.
 */
public class ItemInfo implements Serializable {

    private String code; // "0" QQ, "1" phone, "2" none
    private int count; // drawable resource id, 0 for none
    private String spec; // label
    private String name; // QQ or phone number

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
