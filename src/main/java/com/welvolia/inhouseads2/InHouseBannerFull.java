/*
 * Decides when and which full-screen cross-promotion banner to show, and launches
 * InHouseBannerFullActivity with its settings packed into one string. InitDataBannerFull stores
 * the context and, when the data helper's ad data is initialised, filters the cross items. It then
 * picks an item with an ads_type 2 variant, starting from a persisted index, and preloads that
 * variant's image, either as a cached file or as a stream link. ShowBannerAdsFull, after an
 * optional delay, moves adsStatus from None to AdsCallShow. When an advertising id exists, it
 * checks the timeout and preload state before starting the activity, which sets AdsInShow.
 * OnCloseAds resets the status to None. Selection results are shared with the helper singleton.
 */
package com.welvolia.inhouseads2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;

public class InHouseBannerFull {

    /**
     * Set through InitDataBannerFull and used to start the banner activity, so initialisation must
     * come before any show.
     */
    public static Context mContext;
    private CrossElement  currentBannerFullItem;
    private CrossElementVariant  currentBannerFullItemVar;
    private String finalVideoLink="", finalImageLink="", finalIconLink="";
    public static final String PREF_AMA_BANNER_FULL_INDEX = "AmaCP_Banner_Full_Index";
    public static final String PREF_AMA_IMAGE_BANNER_FULL_CACHE = "AmaCP_Image_Banner_Full";
    static InHouseBannerFull s_instance = null;
    /**
     * Seconds since the epoch, compared against in ProcessShowInHouseAds.
     */
    private long timeBeginCallShowAd = 0;
    private boolean isCallShowAds = false;
    /**
     * Gates "cached" variants; PreloadData sets it either at once or later from the download
     * callback.
     */
    private boolean isLoadBannerCrossSuccess = false;
    /**
     * Moves None to AdsCallShow to AdsInShow, and back to None on close or when a show attempt
     * fails.
     */
    private InHouseAdsPlugin.AdsStatus adsStatus = InHouseAdsPlugin.AdsStatus.None;

    public static InHouseBannerFull getInstance(){
        if(s_instance==null) s_instance = new InHouseBannerFull();
        return s_instance;
    }

    /**
     * The helper's ad data must already be loaded, or isInitial is cleared and nothing is
     * selected.
     */
    public void InitDataBannerFull (Context mContext){
        this.mContext = mContext;
        ProcessInHouseConfig();
    }

    public void ShowBannerAdsFull(){
        // Devices below the helper's minimum API level return without showing anything.
        if(Build.VERSION.SDK_INT < InHouseDataHelper.GetInHouseDataHelper().MIMIMUM_API_SUPPORT) return;
        boolean showImmediate = true;
        float time = 0f;
        // Delays under 0.1 s count as immediate; for example, time_delay_show 1.5 posts the show
        // after 1500 ms.
        if(InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData!=null && InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.time_delay_show>=0.1f){
            showImmediate = false;
            time = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.time_delay_show;
        }

        if(showImmediate){
            ShowAdsInternal();
        }else{
            // A Handler built without a looper binds to the calling thread's looper, so this path
            // needs a thread that has one.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            ShowAdsInternal();
                        }
                    }, (int)(time*1000f));
        }
    }

    private void ShowAdsInternal(){
        timeBeginCallShowAd = System.currentTimeMillis() / 1000;
        isCallShowAds = true;
        // Only a None status starts a show, so while a banner is on screen (AdsInShow), repeat
        // calls do nothing more than reset the timestamp.
        if(adsStatus==InHouseAdsPlugin.AdsStatus.None){
            adsStatus = InHouseAdsPlugin.AdsStatus.AdsCallShow;
            // Without an advertising id, no banner is shown.
            if(!InHouseDataHelper.GetInHouseDataHelper().advertisingId.isEmpty()) ProcessShowInHouseAds();
            // Not shown this time: a later show asks again
            if(adsStatus==InHouseAdsPlugin.AdsStatus.AdsCallShow) adsStatus = InHouseAdsPlugin.AdsStatus.None;
        }

        if(InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData==null) return;
        if (InHouseDataHelper.GetInHouseDataHelper().isInitial==false) return;
    }

    private void ProcessShowInHouseAds() {
        currentBannerFullItem = InHouseDataHelper.GetInHouseDataHelper().currentBannerFullItem;
        currentBannerFullItemVar = InHouseDataHelper.GetInHouseDataHelper().CurrentBannerFullItemVar;
        if (InHouseDataHelper.GetInHouseDataHelper().isInitial==false){
            return;
        } else {
            if(InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData==null) return;
            if(adsStatus ==InHouseAdsPlugin.AdsStatus.AdsCallShow){
                long currentTime = System.currentTimeMillis() / 1000;
                // The start time was set just before this check, so elapsed time is usually 0;
                // with time_wait_ads 0, 0 > 0 is false and the show proceeds.
                long timeOut = currentTime - timeBeginCallShowAd ;
                if(timeOut > InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.time_wait_ads){
                    adsStatus = InHouseAdsPlugin.AdsStatus.None;
                    return;
                }
                if(currentBannerFullItemVar!=null) {
                    {
                        // Cached variants wait for a successful preload, while other loading
                        // types, such as streaming, show at once. A cached banner not yet ready is
                        // skipped this time, and ShowAdsInternal resets the status.
                        if ("cached".equals(currentBannerFullItemVar.loading_type)) {
                            if (isLoadBannerCrossSuccess) {
                                OnShowInHouseAds();
                            }
                        } else {
                            OnShowInHouseAds();
                        }
                    }
                }
            }
        }
    }

    private void OnShowInHouseAds(){
        // The AdsInShow status blocks further launches until OnCloseAds runs.
        if (adsStatus==InHouseAdsPlugin.AdsStatus.AdsCallShow){
            adsStatus = InHouseAdsPlugin.AdsStatus.AdsInShow;
            String bundle = GetParametersInfo();
            Intent explicitIntent = new Intent(mContext, InHouseBannerFullActivity.class);
            explicitIntent.putExtra("data",bundle);
            mContext.startActivity(explicitIntent);
        }
    }

    // The full banner's screen has closed
    public void OnCloseAds(){
        adsStatus = InHouseAdsPlugin.AdsStatus.None;
    }


    /**
     * Joins 15 fields in a fixed order, each followed by ';', with the rectangle as
     * "left,top,right,bottom"; the receiving activity must split them in the same order. The video
     * and icon links are never assigned in this class, so they appear as empty fields, as in
     * "link;;image;;...".
     */
    private String GetParametersInfo() {
        String market_link = currentBannerFullItemVar.app_link ;
        // A non-empty market_link replaces app_link.
        if(!currentBannerFullItemVar.market_link.isEmpty()) market_link = currentBannerFullItemVar.market_link;

        String bundle = market_link + ";";
        bundle = bundle + finalVideoLink + ";";
        bundle = bundle + finalImageLink + ";";
        bundle = bundle + finalIconLink + ";";
        bundle = bundle + currentBannerFullItemVar.close_location + ";";
        bundle = bundle + currentBannerFullItemVar.vleft + "," + currentBannerFullItemVar.vtop + "," + currentBannerFullItemVar.vright + "," + currentBannerFullItemVar.vbottom + ";";
        bundle = bundle + currentBannerFullItemVar.loading_type + ";";
        bundle = bundle + (currentBannerFullItemVar.loop_video ? "loop" : "none" )+ ";";
        bundle = bundle + currentBannerFullItemVar.badge_type + ";";
        bundle = bundle + currentBannerFullItemVar.banner_at_end + ";";
        bundle = bundle + currentBannerFullItemVar.time_show_close + ";";
        bundle = bundle + currentBannerFullItemVar.type_install_animation + ";";
        bundle = bundle + currentBannerFullItemVar.created_ads_date + ";";
        bundle = bundle + currentBannerFullItemVar.ads_type + ";";
        bundle = bundle + currentBannerFullItemVar.campaign_id + ";";
        return bundle;

    }

    private void ProcessInHouseConfig(){
        isLoadBannerCrossSuccess = false;
        // The helper's isInitial flag mirrors the data's own flag; only initialised data goes on
        // to filtering.
        if(InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData==null || InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.isInitial==false){
            InHouseDataHelper.GetInHouseDataHelper().isInitial=false;
        }else{
            InHouseDataHelper.GetInHouseDataHelper().isInitial=true;
            ProcessingFilterCrossAds();
        }
    }

    /**
     * Keeps items whose bundle id the plugin does not report through hasBundleID and that differ
     * from the current bundle id. If nothing remains, the list is left as it was and no banner is
     * selected. Any exception is swallowed, leaving the previous selection, if any, unchanged.
     */
    private void ProcessingFilterCrossAds(){
        try{
            ArrayList<CrossElement> filterItems = new ArrayList<>();
            for(int i=0; i<InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.cross_items.size(); i++){
                String bundle_id = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.cross_items.get(i).bundle_id;
                boolean hasBundleID =  InHouseAdsPlugin.getInstance().hasBundleID(bundle_id);
                boolean isCurrent = bundle_id.equals(InHouseAdsPlugin.getInstance().currentBundleId);
                if(!hasBundleID && !isCurrent){
                    filterItems.add(InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.cross_items.get(i));
                }
            }

            if(filterItems.size()<1){
            }else{
                InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.cross_items = filterItems;
                InHouseDataHelper.GetInHouseDataHelper().isInitial = true;
                // Persisted rotation index, wrapped to 0 at the loop cap or at the list size. For
                // example, with loop5, 8 items and a stored 5 it becomes 0; with 3 items and a
                // stored 3 it also becomes 0. Any other type always uses 0.
                int indexCache = InHouseAdsPlugin.getInstance().GetCacheInt(PREF_AMA_BANNER_FULL_INDEX, 0);
                if(indexCache<0) indexCache=0;
                if(InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.type.equals("loop10")){
                    if(indexCache>=10 || indexCache>=InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.cross_items.size()) indexCache = 0;
                }else if(InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.type.equals("loop5")){
                    if(indexCache>=5 || indexCache>=InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.cross_items.size()) indexCache = 0;
                }else if(InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.type.equals("loop3")){
                    if(indexCache>=3 || indexCache>=InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.cross_items.size()) indexCache = 0;
                }else if(InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.type.equals("loop")){
                    if(indexCache>=InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.cross_items.size()) indexCache = 0;
                }else{
                    indexCache = 0;
                }

                GetCurrentBannerItem(indexCache);

                currentBannerFullItemVar = InHouseDataHelper.GetInHouseDataHelper().CurrentBannerFullItemVar;
                if(currentBannerFullItemVar==null || currentBannerFullItem==null){

                    return;
                }
                // Runs only when both an item and a variant were selected.
                PreloadData();
            }
        }catch (Exception ex){

        }
    }


    /**
     * Scans from index for the first item with an ads_type 2 variant, recursing with index + 1.
     * The recursive result is read back from the field, not the return value. Past the end, it
     * nulls the item and resets the persisted index to 0. Example: A at 0 has no such variant and
     * B at 1 does, so start 0 ends with B selected.
     */
    private CrossElement GetCurrentBanner(int index) {
        if(index>=InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.cross_items.size()) {
            InHouseAdsPlugin.getInstance().SetCacheInt(PREF_AMA_BANNER_FULL_INDEX, 0);
            currentBannerFullItem = null;
            return null;
        }
        currentBannerFullItem = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.cross_items.get(index);
        for (int k = 0; k < currentBannerFullItem.variants_banner.size(); k++) {
            if (currentBannerFullItem.variants_banner.get(k).ads_type== 2) {
                currentBannerFullItem = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData.cross_items.get(index);
                return  currentBannerFullItem;
            }

        }
        GetCurrentBanner(index + 1);
        return currentBannerFullItem;
    }


    // Picks the full banner item and variant to show, starting at the given index
    private void GetCurrentBannerItem( int currentIndex){
        // currentIndex keeps the starting position even if a later item was chosen. In the example
        // above, B is chosen but 0 is what gets saved.
        GetCurrentBanner(currentIndex);
        if (currentBannerFullItem==null){
            return;
        }
        if (currentBannerFullItem.variants_banner == null || currentBannerFullItem.variants_banner.size()<1) {
            return;
        } else {
            InHouseDataHelper.GetInHouseDataHelper().currentBannerFullItem = currentBannerFullItem;
            // When several variants have ads_type 2, the last one wins.
            for (int k = 0; k < currentBannerFullItem.variants_banner.size(); k++) {
                if (currentBannerFullItem.variants_banner.get(k).ads_type== 2) {
                    InHouseDataHelper.GetInHouseDataHelper().CurrentBannerFullItemVar = currentBannerFullItem.variants_banner.get(k);
                }
            }

            if (InHouseDataHelper.GetInHouseDataHelper().CurrentBannerFullItemVar == null) {
                // With no variant chosen, the search retries from the next index, and the index
                // saved afterwards by this call overwrites the one saved by the retry.
                currentIndex++;
                GetCurrentBannerItem( currentIndex);
            }
            InHouseAdsPlugin.getInstance().SetCacheInt(PREF_AMA_BANNER_FULL_INDEX, currentIndex);
        }
    }


    /**
     * Streaming variants use the remote link directly. Otherwise, a cached file is reused only if
     * it exists and the cached-link preference equals the current image link; if not, the image is
     * downloaded asynchronously. Image links of five characters or fewer leave
     * isLoadBannerCrossSuccess false, so a cached variant is never shown.
     */
    private void PreloadData(){
        final CrossElementVariant data = InHouseDataHelper.GetInHouseDataHelper().CurrentBannerFullItemVar;
        if(data==null) return;

        boolean isExistImage = false;
        // Case-insensitive, so "Streaming" also counts.
        if(data.loading_type.toLowerCase().contains("streaming")){
            finalImageLink = data.image_link;
            isLoadBannerCrossSuccess = true;
            isExistImage = true;
        }else{
            if(data.image_link.length()>5){
                String fileNameImageBanner = FileUtilities.GetFileNameFromURL(data.image_link);
                if(FileUtilities.CheckFileExist(InHouseDataHelper.GetInHouseDataHelper().mContext, fileNameImageBanner)){
                    String oldLink = InHouseAdsPlugin.getInstance().GetCacheString(PREF_AMA_IMAGE_BANNER_FULL_CACHE, "");
                    if(oldLink.equals(data.image_link)){
                        finalImageLink = FileUtilities.GetFullLocalPathLink(InHouseDataHelper.GetInHouseDataHelper().mContext, fileNameImageBanner);
                        isLoadBannerCrossSuccess = true;
                        isExistImage = true;
                    }
                }
                if(!isExistImage){
                    AmaResponse onFinish = new AmaResponse() {
                        @Override
                        public void onSuccess(Object response) {
                            String fileNameImage = FileUtilities.GetFileNameFromURL( data.image_link);
                            if(FileUtilities.CheckFileExist(InHouseDataHelper.GetInHouseDataHelper().mContext, fileNameImage)){
                                finalImageLink = FileUtilities.GetFullLocalPathLink(InHouseDataHelper.GetInHouseDataHelper().mContext, fileNameImage);
                                isLoadBannerCrossSuccess = true;
                            }
                        }
                    };
                    InHouseAdsPlugin.getInstance().DownloadDataAndCache(data.image_link, fileNameImageBanner, onFinish);
                }
            }
        }


    }

}
