/*
 * Common fields of a server reply: a numeric code, which has no setter, and a success flag.
 */
package com.talmevan.zes.beans;

public class BaseBean {
    private int code;
    private boolean success;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
