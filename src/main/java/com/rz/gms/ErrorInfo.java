/*
 * Immutable pair of an error code and a description, passed to onFailure callbacks.
 */
package com.rz.gms;

public class ErrorInfo {
    private final int code;
    private final String desc;

    public ErrorInfo(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
