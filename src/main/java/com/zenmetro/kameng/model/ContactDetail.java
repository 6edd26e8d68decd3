/*
 * Serializable session record holding the server base URL, the login name and password, the
 * session token and the uid of the signed-in user. UserInfoStore keeps it, and each getter returns
 * the value last set, or null before any set.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * Signed-in session, kept by UserInfoStore.
 */
public class ContactDetail implements Serializable {

    private String url; // server base URL
    private String password; // login password
    private String loginName;
    private String userMess; // session token
    /**
     * Stored as text like every other field here; nothing checks its form.
     */
    private String uid;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserMess() {
        return userMess;
    }

    public void setUserMess(String userMess) {
        this.userMess = userMess;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
