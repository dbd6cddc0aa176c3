// Stand-in for the maker's ad SDK's per-code-id settings (the SDK's server config, kept in memory).
package com.zm.clean.x.sdk.core.ad;

import com.zm.clean.x.sdk.setting.CodeIdSetting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeIdSettingService {
    private final Map<String, CodeIdSetting> settings = new ConcurrentHashMap<>();

    public CodeIdSetting getSetting(String codeId) { return codeId == null ? null : settings.get(codeId); }

    public void putSetting(String codeId, CodeIdSetting setting) { settings.put(codeId, setting); }
}
