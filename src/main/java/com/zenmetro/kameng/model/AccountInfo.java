package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A money-detail row.
 */
public class AccountInfo implements Serializable {

    private String username; // trade type
    private String nickname; // state, "收入" for income
    private String phone; // amount
    private String email; // add time

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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
}
