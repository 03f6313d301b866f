/*
 * Bean that pairs a tab's display name with the integer cpId of its content, each read and written
 * through its own getter and setter.
 */
package com.lanvelor.model;

/**
 * A tab of the home screen and the cpId of its content.
 */
public class TabDataBean {
    private String name;
    private int cpId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }
}
