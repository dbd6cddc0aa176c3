// Stand-in for the maker's ad SDK's helper for GDT app-download ads. The GDT stand-in serves landing-page
// ads only (isAppAd() is false), so there is no download to confirm and no app info page.
package com.zm.clean.x.sdk.view.platform.gdt;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.zm.clean.x.sdk.client.AdDownloadConfirmListener;

public final class NotInstallUtils {
    public static void setDownloadConfirmListener(NativeUnifiedADData data, AdDownloadConfirmListener listener) {}

    public static String getAppInfoUrl(NativeUnifiedADData data) { return null; }
}
