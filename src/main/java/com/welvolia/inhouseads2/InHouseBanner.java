/*
 * Chooses the next cross-promotion item that has a type-1 banner variant and shows that banner on
 * the game. InitDataBanner does nothing until InHouseDataHelper is initialised. It scans the items
 * round-robin from an index saved in InHouseAdsPlugin's cache and records its choice on the
 * helper. PreloadAndShow takes the image from a streaming link, a cached file or a download, and
 * ShowBanner displays the banner and reports it.
 */
package com.welvolia.inhouseads2;

import android.content.Context;

import java.util.ArrayList;

public class InHouseBanner {

    public static final String PREF_AMA_BANNER_INDEX = "AmaCP_Banner_Index";
    static InHouseBanner s_instance = null;

    public static InHouseBanner getInstance(){
        if(s_instance==null) s_instance = new InHouseBanner();
        return s_instance;
    }

    public void InitDataBanner(Context mContext){
        InHouseCrossData inHouseAdsData = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
        if(inHouseAdsData==null || !InHouseDataHelper.GetInHouseDataHelper().isInitial) return;
        ArrayList<CrossElement> items = inHouseAdsData.cross_items;
        int indexCache = InHouseAdsPlugin.getInstance().GetCacheInt(PREF_AMA_BANNER_INDEX, 0);
        // A saved index outside the list, such as 5 with only 3 items, restarts the scan at 0.
        if(indexCache<0 || indexCache>=items.size()) indexCache = 0;
        for(int i=0; i<items.size(); i++){
            // With 4 items and a saved index of 2, the scan visits 2, 3, 0, 1.
            int index = (indexCache + i) % items.size();
            for(CrossElementVariant variant : items.get(index).variants_banner){
                if(variant.ads_type==1){
                    InHouseDataHelper.GetInHouseDataHelper().currentBannerItem = items.get(index);
                    InHouseDataHelper.GetInHouseDataHelper().currentBannerItemVar = variant;
                    // Storing index + 1 may save items.size(), which the range check turns back
                    // into 0 on the next call.
                    InHouseAdsPlugin.getInstance().SetCacheInt(PREF_AMA_BANNER_INDEX, index + 1);
                    PreloadAndShow(mContext, variant);
                    return;
                }
            }
        }
    }

    private void PreloadAndShow(final Context mContext, CrossElementVariant data){
        if(data.loading_type.toLowerCase().contains("streaming")){
            ShowBanner(data.image_link);
            return;
        }
        final String fileNameImageBanner = FileUtilities.GetFileNameFromURL(data.image_link);
        if(FileUtilities.CheckFileExist(mContext, fileNameImageBanner)){
            ShowBanner(FileUtilities.GetFullLocalPathLink(mContext, fileNameImageBanner));
            return;
        }
        InHouseAdsPlugin.getInstance().DownloadDataAndCache(data.image_link, fileNameImageBanner, new AmaResponse() {
            @Override
            public void onSuccess(Object response) {
                // The file is checked again, so a download that leaves no file shows nothing.
                if(FileUtilities.CheckFileExist(mContext, fileNameImageBanner)){
                    ShowBanner(FileUtilities.GetFullLocalPathLink(mContext, fileNameImageBanner));
                }
            }
        });
    }

    private void ShowBanner(String imageLink){
        InHouseBannerActivity.getInstance(0).ShowBannerAds(imageLink);
        InHouseAdsPlugin.getInstance().OnShowBannerAds();
    }
}
