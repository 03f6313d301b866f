/*
 * Holds only ret_code, whose getter and setter keep the underscore in the field's name.
 */
package com.lanvelor.model;

/**
 * Result of the sign-in; ret_code 0 is success, anything else an error code.
 */
public class UserResp {
    private int ret_code;

    public int getRet_code() {
        return ret_code;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }
}
