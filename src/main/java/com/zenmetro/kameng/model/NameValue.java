/*
 * Serializable pair of a main site's display name and server base URL, passed as the URLBen extra;
 * the no-arg constructor leaves both null until they are set.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A main site; sent as the "URLBen" extra.
 */
public class NameValue implements Serializable {

    private String name; // display name
    private String value; // server base URL

    public NameValue() {
    }

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
