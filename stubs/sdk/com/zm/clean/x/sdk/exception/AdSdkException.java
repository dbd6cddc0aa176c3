// Stand-in for the maker's ad SDK's checked exception.
package com.zm.clean.x.sdk.exception;

public class AdSdkException extends Exception {
    private final int code;

    public AdSdkException(int code, Throwable cause) {
        super("ad sdk error " + code, cause);
        this.code = code;
    }

    public int getCode() { return code; }
}
