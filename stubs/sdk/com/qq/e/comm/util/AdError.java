// Stand-in for the GDT (Tencent 优量汇) SDK's com.qq.e.comm.util.AdError, which cannot be had.
package com.qq.e.comm.util;

public class AdError {
    private final int code;
    private final String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getErrorCode() { return code; }

    public String getErrorMsg() { return msg; }
}
