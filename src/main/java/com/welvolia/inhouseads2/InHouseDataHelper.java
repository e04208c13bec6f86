/*
 * Process-wide singleton, created on the first GetInHouseDataHelper call, that holds shared ad
 * state as public fields. This includes the loaded cross-promotion data, the current video, next
 * ad, banner and full-banner element each paired with its chosen variant, and the progress time,
 * percent and previous timestamp of the ad being shown. Every caller gets the same instance and
 * reads or writes these fields directly.
 */
package com.welvolia.inhouseads2;

import android.content.Context;

public class InHouseDataHelper {

    static InHouseDataHelper s_instance = null;
    public static Context mContext;

    public final int MIMIMUM_API_SUPPORT = 21;
    public String advertisingId = "";
    public boolean isInitial = false;
    public InHouseCrossData inHouseAdsData;

    public CrossElement currentVideoItem;
    public CrossElementVariant currentVideoItemVar;
    public CrossElement nextAdsItem;
    public CrossElementVariant nextAdsItemVar;
    public CrossElement currentBannerItem;
    public CrossElementVariant currentBannerItemVar;
    public CrossElement currentBannerFullItem;
    public CrossElementVariant CurrentBannerFullItemVar;

    public long Ads_Process_Time = 0;
    public int Ads_Process_Percent = 0;
    public String event_previous_timestamp = "";

    public static InHouseDataHelper GetInHouseDataHelper() {
        if (s_instance == null) {
            s_instance = new InHouseDataHelper();
        }
        return s_instance;
    }
}
