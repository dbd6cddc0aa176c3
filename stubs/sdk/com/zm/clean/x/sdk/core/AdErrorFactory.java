// Stand-in for the maker's ad SDK's error table (the codes the GDT plug-in raises).
package com.zm.clean.x.sdk.core;

import com.zm.clean.x.sdk.client.AdError;

public final class AdErrorFactory {
    private static final AdErrorFactory INSTANCE = new AdErrorFactory();

    public static AdErrorFactory getInstance() { return INSTANCE; }

    public AdError create(int code) {
        String msg = code == 60005 ? "视频广告未在超时前缓存完成" : code == 60006 ? "广告价格低于底价" : "广告错误";
        return new AdError(code, msg);
    }
}
