// Stand-in for the maker's ad SDK: one ad source of a code id (GDT app id, slot id, eCPM floor).
package com.zm.clean.x.sdk.core.ad.model;

public class AdSourceConfig {
    private final String appId, slotId, ecpmLevel;

    public AdSourceConfig(String appId, String slotId, String ecpmLevel) {
        this.appId = appId;
        this.slotId = slotId;
        this.ecpmLevel = ecpmLevel;
    }

    public String getAppId() { return appId; }

    public String getSlotId() { return slotId; }

    public String getEcpmLevel() { return ecpmLevel; }
}
