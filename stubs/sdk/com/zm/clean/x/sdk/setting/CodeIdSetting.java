// Stand-in for the maker's ad SDK: settings of one code id.
package com.zm.clean.x.sdk.setting;

public class CodeIdSetting {
    private final int maxVideoDuration, singleRequestMode;

    public CodeIdSetting(int maxVideoDuration, int singleRequestMode) {
        this.maxVideoDuration = maxVideoDuration;
        this.singleRequestMode = singleRequestMode;
    }

    public int getMaxVideoDuration() { return maxVideoDuration; }

    public int getSingleRequestMode() { return singleRequestMode; }
}
