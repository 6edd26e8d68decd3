/*
 * Serializable record of one bank way: the bank name, account owner and account number under its
 * id. It is passed between screens as the Bank extra. All values are plain text, and nothing
 * checks their form.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A bank way; sent as the "Bank" extra.
 */
public class ContactInfo implements Serializable {

    private String id; // bank way id
    private String bankName;
    private String owner; // account owner
    private String account; // account number

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
