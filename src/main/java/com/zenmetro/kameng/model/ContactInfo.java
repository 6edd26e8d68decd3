package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A bank way; sent as the "Bank" extra.
 */
public class ContactInfo implements Serializable {

    private String name; // bank way id
    private String phone; // bank name
    private String email; // account owner
    private String address; // account number

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
