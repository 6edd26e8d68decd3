package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * Signed-in session, kept by UserInfoStore.
 */
public class ContactDetail implements Serializable {

    private String name; // server base URL
    private String email; // login password
    private String mobile; // login name
    private String workPhone; // session token userMess
    private String homePhone; // uid

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }
}
