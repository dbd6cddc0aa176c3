// Stand-in for the maker's ad SDK: the answer being built for a client request (its ad count once loaded).
package com.zm.clean.x.sdk.core.ad.model;

import com.zm.clean.x.sdk.client.AdRequest;

public class AdResponse {
    private final AdRequest adRequest, clientRequest;
    private final int adCount;

    public AdResponse(AdRequest adRequest, AdRequest clientRequest) { this(adRequest, clientRequest, 0); }

    private AdResponse(AdRequest adRequest, AdRequest clientRequest, int adCount) {
        this.adRequest = adRequest;
        this.clientRequest = clientRequest;
        this.adCount = adCount;
    }

    public AdRequest getAdRequest() { return adRequest; }

    public AdRequest getClientRequest() { return clientRequest; }

    public int getAdCount() { return adCount; }

    public AdResponse withAdCount(int count) { return new AdResponse(adRequest, clientRequest, count); }
}
