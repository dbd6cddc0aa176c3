// Stand-in for the maker's ad SDK's download-confirm listener of app ads (a type only: no caller confirms).
package com.zm.clean.x.sdk.client;

public interface AdDownloadConfirmListener {
}
