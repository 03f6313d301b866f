/*
 * Single-field bean that holds the user name, read and written through its getter and setter.
 */
package com.lanvelor.model;

/**
 * The signed-in user (also an EventBus event).
 */
public class UserInfo {
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
