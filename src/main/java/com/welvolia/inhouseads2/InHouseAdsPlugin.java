/*
 * Connects a Unity game to an in-house cross-promotion system. It downloads a JSON ad config and
 * decides, from the advertising id, region and caps, whether this device shows in-house ads. It
 * then picks one promoted app and one weighted creative variant, caches that variant's image and
 * video under the app's files directory, and opens InHouseVideoActivity when the game asks to
 * show. Show state lives on the single instance, while the parsed config and picked items live on
 * the InHouseDataHelper singleton and are copied in at each step. AsyncTask results come back
 * through mapCallback, and lifecycle callbacks report backend events and forward event names to
 * Unity.
 */
package com.welvolia.inhouseads2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AmaActionCallback, so the ad screens report show, click, end and close back here.
 * Device and app details are static and shared; show and load state belong to the instance
 * returned by getInstance.
 */
public class InHouseAdsPlugin implements AmaActionCallback {

    public static final String TAG = "AmaCP";
    /**
     * Reason text for the last failure. UnityCallBack and OnInitAdsFail append it to the next
     * event name they send and then clear it, so it rides along with whichever event comes next.
     */
    public static String errorEventCallBack = "";
    /**
     * The cache helpers use each of these keys both as the SharedPreferences file name and as the
     * entry key. PREF_AMA_ADSTYPE gets the config's index_update appended to it.
     */
    public static final String PREF_AMA_INITIAL = "AmaCP_Initialed";
    public static final String PREF_AMA_PREFNAME = "AmaCP_Pref";
    public static final String PREF_AMA_INDEX = "AmaCP_Index";
    public static final String PREF_AMA_VIDEO_CACHE = "AmaCP_Video";
    public static final String PREF_AMA_IMAGE_CACHE = "AmaCP_Image";
    public static final String PREF_AMA_IMPRESS_TIME_ = "AmaCP_Impress_Time_";
    public static final String PREF_AMA_CAPS_CACHE = "AmaCP_Cap_Cache";
    public static final String PREF_AMA_ADSTYPE = "AmaCP_AdsType_";
    /**
     * Base address for the addInstalled report. Event reports go to the config's own server_link
     * instead.
     */
    public static final String SERVER_LINK = "https://functions.example/";
    /**
     * The type of the last show request. It picks which request and failure callbacks fire and
     * which item RequestDataEventApi reports on.
     */
    public AdsType adsTypeCurrent = AdsType.RewardVideoAds;
    public enum AdsType {
        RewardVideoAds,
        IntertitialAds,
        BannerAds,
        BannerFullAds,
    }
    /**
     * ShowAdsInternal moves None to AdsCallShow and OnShowInHouseAds moves AdsCallShow to
     * AdsInShow. Failure, init and loaded callbacks, plus Reset, set it back to None. Only a call
     * made while in AdsCallShow can open the ad screen.
     */
    public enum AdsStatus {
        None,
        AdsCallShow,
        AdsInShow,
        AdsFinish
    }
    /**
     * Set to NotLoadingFinish when the config request starts, then to InHouse or NotUse once
     * ProcessInHouseConfig has placed the device in a rollout group.
     */
    public enum CRAds{
        InHouse,
        NotUse,
        NotLoadingFinish,
        NotInitial,
    }

    /**
     * Created on the first getInstance call, with no locking.
     */
    static InHouseAdsPlugin s_instance = null;

    /**
     * Each character's index equals its digit value, which lets GetNumber turn a digit character
     * into an int.
     */
    char  [] listNumberStr = new char[]{'0','1','2','3','4','5','6','7','8','9'};

    //region Variable
    private static boolean isShowLog = true;
    /**
     * Device details filled in by ActiveUnity, and geo_country by RequestGetCountry. All of them
     * are copied into every event report.
     */
    private static String geo_country = "";
    private static String deviceCategory = "";
    private static String deviceMobileBrandName = "";
    private static String deviceMobileModelName = "";
    /**
     * The default already has a space in it, so the two-part split in RequestEventApi yields two
     * elements before ActiveUnity has run.
     */
    private static String deviceOperatingSystem = "Android null";
    private static String deviceOperatingSystemVersion = "";
    private static String device_language = "";
    private static String advertisingId = "";
    private static String ipAddress = "";
    private static String userId = "";

    /**
     * App identity of the host game. ProcessingFilterCrossAds drops any promoted item whose
     * bundle_id equals currentBundleId, so the game never promotes itself.
     */
    private static String currentAppName = "test";
    private static String currentVerion = "1.0";
    private static String configLink = "";
    public static String currentBundleId = "com.welvolia.test";

    /**
     * Name of the Unity GameObject that receives LogEvent messages from UnityCallBack.
     */
    private String unityProxyObjectName = "InHouseCrossPromotion";
    private boolean useUnity = true;
    /**
     * Local copies of the helper's current item and variant. Several methods re-read them from
     * InHouseDataHelper, so the helper holds the authoritative value.
     */
    private CrossElement currentVideoItem;
    private CrossElementVariant currentVideoItemVar;

    private CRAds crAds = CRAds.NotInitial;
    private AdsStatus adsStatus = AdsStatus.None;
    /**
     * Epoch seconds of the last show request. ProcessShowInHouseAds measures time_wait_ads from
     * this point.
     */
    private long timeBeginCallShowAd = 0;

    private String urlConfig = "";
    /**
     * After preloading, each holds a local file path, a remote link, or "" when there is no asset.
     * GetParametersInfo passes them to the ad screen.
     */
    private String finalVideoLink = "";
    private String finalImageLink = "";
    private String finalIconLink = "";

    /**
     * Raised by the OnCompleteLoad methods. ResetLoadVariable and Reset clear them, and
     * ProcessShowInHouseAds reads them to decide whether the ad is ready.
     */
    private boolean isLoadImageCrossSuccess = false;
    private boolean isLoadVideoCrossSuccess = false;
    private boolean isLoadIconCrossSuccess = false;
    /**
     * Guards InitialAdsInternal so the config is requested only once. Reset clears it.
     */
    private boolean isCalledLoadingConfig = false;
    private boolean isCallShowAds = false;
    private boolean isCountryCanShow = false;
    public String country = "";
    private InHouseCrossData inHouseAdsData;
    /**
     * Geo lookup endpoint. It must answer with JSON that has a countryCode field.
     * CheckCountryAllowShowAds replaces it with the config's check_ip_link when that is non-empty.
     */
    public static String CHECK_IP_LINK = "http://203.0.113.10:8081/geoip?pass=YOUR_PASSWORD";

    /**
     * Static context set from the Unity activity. Preferences, file paths, package lookups and
     * startActivity all depend on it, so nothing here works before setContext.
     */
    public static Context mContext;
    private int countCallback = 0;
    /**
     * Pending AsyncTask callbacks, keyed by the string form of countCallback at the time each
     * request was registered.
     */
    private HashMap<String, AmaResponse> mapCallback = new HashMap<>();
    /**
     * Maps the image link to the cached video path. OnCompleteLoadImage keeps at most one entry in
     * it.
     */
    public HashMap<String, String> mapCacheImage = new HashMap<>();
    //endregion

    public static void setContext(Context context) {
        InHouseAdsPlugin.mContext = context;
        InHouseDataHelper.GetInHouseDataHelper();
        InHouseDataHelper.mContext = InHouseAdsPlugin.mContext;
    }

    public static InHouseAdsPlugin getInstance() {
        if (s_instance == null) {
            s_instance = new InHouseAdsPlugin();
        }
        return s_instance;
    }

    /**
     * Clears show and load state so the next InitialAds call can fetch the config again. Emptying
     * mapCallback means AsyncTasks still running find no callback and finish silently. Helper
     * state, crAds, urlConfig and the device statics are left untouched.
     */
    public void Reset() {
        mapCallback.clear();
        isLoadImageCrossSuccess = false;
        isLoadVideoCrossSuccess = false;
        isLoadIconCrossSuccess = false;
        isCallShowAds = false;
        inHouseAdsData = null;
        currentVideoItem = null;
        currentVideoItemVar = null;
        isCalledLoadingConfig = false;
        adsStatus = AdsStatus.None;
        mapCacheImage = new HashMap<>();
    }

    public static void SetCurrentBundleId(String bundleID) {
        currentBundleId = bundleID;
    }
    public static void SetCurrentAppName(String appname) {
        currentAppName = appname;
    }
    public static void SetCurrentVersion(String version) {
        currentVerion = version;
    }
    /**
     * The helper keeps its own copy of the id, so it is updated here too. The getInstance call
     * makes sure the singleton exists.
     */
    public static void SetAdsId(String idAds) {
        advertisingId = idAds;
        InHouseDataHelper.GetInHouseDataHelper().advertisingId = advertisingId;
        InHouseAdsPlugin.getInstance();
        ShowLog("AdvertiseId:"+advertisingId);
    }
    //region Function To UNITY
    public static int ActiveUnity(String s){
        Log.e(TAG, "UNITY ActiveUnity: ");
        try {
            InHouseAdsPlugin.setContext(UnityPlayer.currentActivity);
            String[] data = s.split(";");
            // The check needs six fields, but indices up to 9 are read, so an input with six to
            // nine fields ends in the catch block with the earlier fields already stored.
            if(data!=null && data.length>5) {
                getInstance().useUnity = true;
                advertisingId = data[0];
                currentBundleId = data[1];
                currentVerion = data[2];
                currentAppName = getApplicationName(mContext);
                configLink = data[4];
                // A value without "http" is treated as a file name and placed under the fixed
                // config base, so "game.json" becomes that base plus "game.json".
                if(!configLink.contains("http")){
                    configLink = "https://cdn.example/config/"+data[4];
                }
                String isLog = data[5];
                deviceCategory = data[6];
                deviceMobileBrandName = data[7];
                deviceMobileModelName = data[8];
                deviceOperatingSystem = data[9];
                device_language = Locale.getDefault().getLanguage();
                ipAddress = getLocalIpAddress();
                // ANDROID_ID is sent as user_id in every event report.
                userId = Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                InHouseDataHelper.GetInHouseDataHelper().advertisingId = advertisingId;
                // Substring test after lowercasing, so "True" and "isTrue" both turn logging on.
                if(isLog.toLowerCase().contains("true")){
                    SetLog(true);
                }else{
                    SetLog(false);
                }
                Log.e(TAG, "AmaCP init 2 "+configLink);
                InitialAds(configLink);
            }
        }catch (Exception e){
            errorEventCallBack = "null init";
        }
        // Runs even if parsing failed, so the cache directory exists before any download starts.
        if (mContext != null) {
            FileUtilities.MakeSureDirectoryExists(mContext);
        }
        return 1;
    }
    /**
     * Returns the first non-loopback address that is IPv4, or "" when none is found or enumeration
     * throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // IPv6 text forms always contain ':', so its absence marks an IPv4
                        // address.
                        boolean isIPv4 = sAddr.indexOf(':')<0;
                        if (isIPv4) {
                            return sAddr;
                        }
                    }
                }
            }
        } catch (Exception ex) { }
        return "";
    }
    /**
     * Uses the localized label resource when labelRes is set; otherwise it falls back to
     * nonLocalizedLabel.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }
    /**
     * Gives the same file-name-to-link treatment as ActiveUnity, so an address that is already
     * full passes through unchanged.
     */
    public static void InitialAds(String urlConfig){
        if(!urlConfig.contains("http")){
            urlConfig = "https://cdn.example/config/"+urlConfig;
        }
        getInstance().InitialAdsInternal(urlConfig);
    }
    /**
     * Static entry points for Unity. Each one only records the type and routes through
     * RequestShowAds.
     */
    public static void ShowRewardAds(){
        getInstance().RequestShowAds(AdsType.RewardVideoAds);
    }
    public static void ShowIntertitialAds(){
        getInstance().RequestShowAds(AdsType.IntertitialAds);
    }
    public static void ShowBannerAds(){
        getInstance().RequestShowAds(AdsType.BannerAds);
    }
    public static void ShowBannerFullAds(){
        getInstance().RequestShowAds(AdsType.BannerFullAds);
    }

    /**
     * Records the request time, then tries to show only when no show is in progress. The checks
     * after that do not stop a show that has already started. They only report failure, with the
     * reason placed in errorEventCallBack for the next Unity event.
     */
    private void ShowAdsInternal(){
        timeBeginCallShowAd = System.currentTimeMillis()/1000;
        isCallShowAds = true;
        if(adsStatus == AdsStatus.None) {
            adsStatus = AdsStatus.AdsCallShow;
            if(!advertisingId.isEmpty()){
                ProcessShowInHouseAds();
            }
        }
        // True after Reset, because Reset clears isCalledLoadingConfig but keeps urlConfig. The
        // status goes back to None here even if ProcessShowInHouseAds has just moved it to
        // AdsInShow.
        if(!advertisingId.isEmpty()
                && urlConfig.length()>1
                && !isCalledLoadingConfig){
            adsStatus = AdsStatus.None;
            return;
        }
        if(inHouseAdsData == null){
            errorEventCallBack = "null inHouseAdsData";
            OnRequestAdsFail();
            return;
        }
        if(currentVideoItem == null){
            errorEventCallBack = "null currentAdsItem";
            OnRequestAdsFail();
            return;
        }
        if(currentVideoItemVar == null){
            errorEventCallBack = "null currentAdsItemVar";
            OnRequestAdsFail();
            return;
        }
        if(!InHouseDataHelper.GetInHouseDataHelper().isInitial) {
            errorEventCallBack = "isInitial = false";
            OnRequestAdsFail();
            return;
        }
    }
    /**
     * Banner types go straight to their own classes. Video and interstitial requests first promote
     * the preloaded "next" item and variant to "current" on the helper, so the ad shown is the one
     * whose assets were fetched.
     */
    public void RequestShowAds(AdsType adsType){
        adsTypeCurrent = adsType;
        if(adsType == AdsType.BannerAds){
            InHouseBanner.getInstance().InitDataBanner(mContext);
        }else if(adsType == AdsType.BannerFullAds){
            InHouseBannerFull.getInstance().ShowBannerAdsFull();
        }else{
            InHouseDataHelper.GetInHouseDataHelper().currentVideoItem = InHouseDataHelper.GetInHouseDataHelper().nextAdsItem;
            InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar;
            currentVideoItem = InHouseDataHelper.GetInHouseDataHelper().currentVideoItem;
            currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar;
            CallShowAdsFromApp();
        }
    }

    /**
     * Reports the request event before the API-level check, so even devices too old to show ads
     * send Cpro_Request.
     */
    public void CallShowAdsFromApp(){
        if(adsTypeCurrent == AdsType.IntertitialAds){
            OnInterstitialRequest();
        }else if(adsTypeCurrent == AdsType.RewardVideoAds){
            OnRewardVideoRequest();
        }
        if (Build.VERSION.SDK_INT < InHouseDataHelper.GetInHouseDataHelper().MIMIMUM_API_SUPPORT) {
            return;
        }
        boolean byPassDelay = true;
        float time_delay_show = 0;
        // A delay below 0.1 s counts as none. For example, time_delay_show 1.5 posts
        // ShowAdsInternal after 1500 ms.
        if(inHouseAdsData != null && inHouseAdsData.time_delay_show >=0.1f){
            byPassDelay = false;
            time_delay_show = inHouseAdsData.time_delay_show;
        }
        if(byPassDelay) {
            ShowAdsInternal();
        }else {
            // new Handler() binds to the calling thread's Looper, so this path must be called from
            // a thread that has one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShowAdsInternal();
                }
            }, (int)(time_delay_show*1000f));
        }
    }

    public static void SetLog(boolean s){
        isShowLog = s;
    }
    //endregion
    //region Function Main
    private void InitialAdsInternal(String url){
        if (Build.VERSION.SDK_INT < InHouseDataHelper.GetInHouseDataHelper().MIMIMUM_API_SUPPORT)
        {
            Log.e(TAG, "Cpro Inhouse Ads Initial failed Not support API " + InHouseDataHelper.GetInHouseDataHelper().MIMIMUM_API_SUPPORT);
            return;
        }
        if(isCalledLoadingConfig){
            return;
        }
        if(!advertisingId.isEmpty()){
            urlConfig = url;
            crAds = CRAds.NotLoadingFinish;
            LoadConfig(urlConfig);
            // Set after starting the request. The request is asynchronous, so the flag is in place
            // before any result arrives.
            isCalledLoadingConfig = true;
        }else {
            Log.e(TAG, "Cpro advertisingId is null" + advertisingId);
        }
    }
    /**
     * Builds the string handed to the ad screen: 16 fields, each followed by ';', in a fixed order
     * that the reader depends on. Adding or reordering fields shifts every later position.
     */
    private String GetParametersInfo()
    {
        currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar;
        // Variants with ads_type 1 send an empty string, so the screen gets no field data.
        if(currentVideoItemVar.ads_type == 1){
           return  "";
        }
        String param = "";
        // The store link wins whenever it is non-empty; app_link is used only without one.
        if(currentVideoItemVar.market_link.isEmpty()) {
            param += currentVideoItemVar.app_link+";";
        }else{
            param += currentVideoItemVar.market_link+";";
        }
        param += finalVideoLink+";";
        param += finalImageLink+";";
        param += finalIconLink+";";
        param += currentVideoItemVar.close_location+";";
        // The four video bounds share one field, joined by commas. For example, 0, 10, 0, 10
        // becomes "0,10,0,10;".
        param += currentVideoItemVar.vleft+","+currentVideoItemVar.vtop+","+currentVideoItemVar.vright+","+currentVideoItemVar.vbottom+";";
        param += currentVideoItemVar.loading_type+";";
        param += (currentVideoItemVar.loop_video?"loop":"none")+";";
        param += currentVideoItemVar.badge_type+";";
        param += currentVideoItemVar.banner_at_end+";";
        param += currentVideoItemVar.time_show_close+";";
        param += currentVideoItemVar.type_install_animation+";";
        param += currentVideoItemVar.created_ads_date+";";
        param += currentVideoItemVar.ads_type+";";
        param += currentVideoItemVar.campaign_id+";";
        param += currentVideoItem.app_name+";";
        return param;
    }
    /**
     * Refreshes the local copies from the helper, then decides whether to show now, later or not
     * at all. Any status other than AdsCallShow counts as a failed request.
     */
    private void ProcessShowInHouseAds(){
        inHouseAdsData = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
        currentVideoItem = InHouseDataHelper.GetInHouseDataHelper().currentVideoItem;
        currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar;

        if(!InHouseDataHelper.GetInHouseDataHelper().isInitial){
            Log.e(TAG, "Cpro ProcessShowInHouseAds Not Initialize ");
            return;
        }
        if(inHouseAdsData == null){
            Log.e(TAG, "Cpro ProcessShowInHouseAds inHouseAdsData null");
            return;
        }
        if(adsStatus == AdsStatus.AdsCallShow){
            // Whole seconds since the request. With time_wait_ads 5, a request at t=100 checked at
            // t=106 gives 6 > 5 and fails.
            if(System.currentTimeMillis()/1000 - timeBeginCallShowAd > inHouseAdsData.time_wait_ads){
                adsStatus = AdsStatus.None;
                OnRequestAdsFail();
                return;
            }
            if(currentVideoItemVar!=null) {
                // For cached variants, a loaded video shows at once. A loaded image alone waits
                // time_wait_video seconds and then shows even without the video. If neither flag
                // is set, nothing happens here and no failure is reported.
                if (currentVideoItemVar.loading_type == "cached") {
                    if (isLoadVideoCrossSuccess) {
                        OnShowInHouseAds();
                    } else if (isLoadImageCrossSuccess) {
                        if (isLoadVideoCrossSuccess) {
                            OnShowInHouseAds();
                        } else {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    OnShowInHouseAds();
                                }
                            }, (int) (inHouseAdsData.time_wait_video * 1000f));
                        }
                    }
                } else {
                    // Any other loading type shows at once, since its links are remote.
                    OnShowInHouseAds();
                }
            }
        }else {
            OnRequestAdsFail();
        }
    }
    /**
     * Acts only while in AdsCallShow, so the delayed call from ProcessShowInHouseAds cannot open a
     * second screen after the first.
     */
    private void OnShowInHouseAds(){
        if(adsStatus == AdsStatus.AdsCallShow){
            // Raising the stored index moves the rotation in ProcessingFilterCrossAds to the next
            // promoted item.
            SetCacheInt(PREF_AMA_INDEX, GetCacheInt(PREF_AMA_INDEX,0)+1);
            adsStatus = AdsStatus.AdsInShow;
            String param = GetParametersInfo();
            // BannerAds changes the status without opening the video screen.
            if(adsTypeCurrent != AdsType.BannerAds){
                Intent intent = new Intent(mContext, InHouseVideoActivity.class);
                intent.putExtra("data",param);
                mContext.startActivity(intent);
            }
        }

    }
    /**
     * Appends and then clears the pending error text. For example, "fullads_error" with "null
     * inHouseAdsData" goes out as "fullads_errornull inHouseAdsData".
     */
    private void UnityCallBack(String logEvent){
        logEvent = logEvent+ errorEventCallBack;
        UnityPlayer.UnitySendMessage(unityProxyObjectName, "LogEvent", logEvent);
        errorEventCallBack = "";
    }
    //endregion
    //region Function EventAds
    public void OnClickedVideoAds() {
        if (currentVideoItemVar == null) {
            return;
        }
        currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar;
        if (currentVideoItemVar.app_link == null || currentVideoItemVar.app_link.isEmpty()) {
            return;
        }
        String appLink = currentVideoItemVar.app_link;
        // A store link of two or more characters is opened instead of app_link, and app_link then
        // gets an empty-body POST whose reply is ignored.
        if (currentVideoItemVar.market_link.length() > 1) {
            appLink = currentVideoItemVar.market_link;
            RequestBackendInfo(currentVideoItemVar.app_link, "", new AmaResponse() {
                @Override
                public void onSuccess(Object data) {
                }
            });
        }
        // Any failure to open the link is dropped without a report.
        try {
            openUrl(appLink);
        } catch (Exception e) {
        }
    }
    /**
     * Same flow as OnClickedVideoAds, using the helper's banner variant. This method does not
     * null-check that variant.
     */
    public void OnClickedBannerAds() {
        CrossElementVariant bannerVar = InHouseDataHelper.GetInHouseDataHelper().currentBannerItemVar;
        if (bannerVar.app_link == null || bannerVar.app_link.isEmpty()) {
            return;
        }
        String appLink = bannerVar.app_link;
        if (bannerVar.market_link.length() > 1) {
            appLink = bannerVar.market_link;
            RequestBackendInfo(bannerVar.app_link, "", new AmaResponse() {
                @Override
                public void onSuccess(Object data) {
                }
            });
        }
        try {
            openUrl(appLink);
        } catch (Exception e) {
        }
    }
    /**
     * Same flow for the full-screen banner variant held on the helper.
     */
    public void OnClickedBannerFullAds(){
        CrossElementVariant bannerVar = InHouseDataHelper.GetInHouseDataHelper().CurrentBannerFullItemVar;

        if (bannerVar.app_link == null || bannerVar.app_link.isEmpty()) {
            return;
        }
        String appLink = bannerVar.app_link;
        if (bannerVar.market_link.length() > 1) {
            appLink = bannerVar.market_link;
            RequestBackendInfo(bannerVar.app_link, "", new AmaResponse() {
                @Override
                public void onSuccess(Object data) {
                }
            });
        }
        try {
            openUrl(appLink);
        } catch (Exception e) {
        }
    }
    /**
     * Opens the fixed publisher page, but only while a video variant is current.
     */
    public void InfoAdNetwork() {
        if (currentVideoItemVar == null) {
            return;
        }
        String appLink = "https://publisher.example/";
        openUrl(appLink);
    }
    //endregion
    //region Function RequestData
    private void ReportInitialize(){
        DataInstalled ins = new DataInstalled();
        ins.adsID = advertisingId;
        ins.bundleID = currentBundleId;
        ins.OS = "android";
        Gson gson = new Gson();
        String json = gson.toJson(ins);
        RequestBackendInfo(SERVER_LINK + "addInstalled", json, new AmaResponse() {
            @Override
            public void onSuccess(Object data) {
            }
        });
    }
    /**
     * Asks the config's server for the country of ipAddress and stores it in geo_country for later
     * event reports. inHouseAdsData must be non-null, since its server_link is read directly.
     */
    private void RequestGetCountry(){
        DataCountry ins = new DataCountry();
        ins.ip_address = ipAddress;
        Gson gson = new Gson();
        String json = gson.toJson(ins);
        RequestBackendInfo(inHouseAdsData.server_link+"getCountry", json, new AmaResponse() {
            @Override
            public void onSuccess(Object data) {
                if(data!=null) {
                    try {
                        String obj = (String) data;
                        Gson g = new Gson();
                        DataCountryResponse dres = g.fromJson(obj,DataCountryResponse.class);
                        // Any parse or cast failure leaves geo_country as it was.
                        geo_country = dres.getDataReturn();
                    }catch (Exception e){}
                }
            }
        });
    }
    /**
     * Picks the item and variant that match adsTypeCurrent: banner, full banner, or the current
     * video item.
     */
    private void RequestDataEventApi(String event_name){
        inHouseAdsData = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
        CrossElement element;
        CrossElementVariant elementVar;
        if(adsTypeCurrent == AdsType.BannerAds){
            element = InHouseDataHelper.GetInHouseDataHelper().currentBannerItem;
            elementVar =InHouseDataHelper.GetInHouseDataHelper().currentBannerItemVar;
        } else if(adsTypeCurrent == AdsType.BannerFullAds){
            element = InHouseDataHelper.GetInHouseDataHelper().currentBannerFullItem;
            elementVar =InHouseDataHelper.GetInHouseDataHelper().CurrentBannerFullItemVar;
        } else {
            element = InHouseDataHelper.GetInHouseDataHelper().currentVideoItem;
            elementVar =InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar;
        }
        RequestEventApi(event_name,element, elementVar);
    }
    /**
     * Always reports on the banner item, whatever adsTypeCurrent is.
     */
    private void RequestDataBannerApi(String event_name)
    {
        inHouseAdsData = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
        RequestEventApi(event_name,InHouseDataHelper.GetInHouseDataHelper().currentBannerItem,
                InHouseDataHelper.GetInHouseDataHelper().currentBannerItemVar);
    }
    /**
     * Builds one analytics record from the item, the variant, the device statics and the helper's
     * progress values, and posts it as JSON to server_link plus "initEvent". A missing item,
     * variant, config or server link drops the event silently.
     */
    private void RequestEventApi(String event_name,  CrossElement Element, CrossElementVariant elementVar){
        boolean isPlayVideo = isLoadVideoCrossSuccess;
        // Integer division runs before the multiply. For example, a process time of 12345 and 40
        // percent give 123 * 40 = 4920.
        long dura = (InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Time / 100L) * InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent;
        String timeStamp = Long.toString(new Timestamp(System.currentTimeMillis()).getTime());
        // The first event of a run seeds the previous timestamp with its own time. This happens
        // before the early returns, so a dropped event can still seed it.
        if(InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp != null && InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp.isEmpty()){
            InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp = timeStamp;
        }
        if(Element == null || elementVar == null){
            return;
        }
        if(inHouseAdsData == null){
            return;
        }
        String server_link = inHouseAdsData.server_link;
        if(server_link == null || server_link.isEmpty()){
            return;
        }
        // The split limit of 2 keeps versions that contain spaces intact: "Android 13 beta" splits
        // into "Android" and "13 beta". A value without a space yields one element, and the read
        // of deviceOS[1] throws.
        String[] deviceOS = deviceOperatingSystem.split(" ",2);
        DataRequestEvent dataRequestEvent = new DataRequestEvent();
        dataRequestEvent.event_name = event_name;
        dataRequestEvent.event_timestamp = timeStamp;
        dataRequestEvent.event_previous_timestamp = InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp;
        dataRequestEvent.event_params_received_game =Element.bundle_id;
        dataRequestEvent.cross_game_created_date =Element.cross_game_created_date;
        dataRequestEvent.event_params_given_game =currentBundleId;
        dataRequestEvent.event_params_created_ads_date =elementVar.created_ads_date;
        dataRequestEvent.event_params_asset =configLink;
        dataRequestEvent.event_params_rollout = Integer.toString(elementVar.roll_out);
        // Reports the video link when there is one, otherwise the image link.
        if(elementVar.video_link.isEmpty()){
            dataRequestEvent.event_params_preview = elementVar.image_link;
        }else{
            dataRequestEvent.event_params_preview = elementVar.video_link;
        }
        dataRequestEvent.event_params_creative_name =elementVar.creative_name;

        dataRequestEvent.event_params_progress_time = Long.toString(dura);
        dataRequestEvent.event_params_progress_percent = Integer.toString(InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent);

        dataRequestEvent.device_category =deviceCategory;
        dataRequestEvent.device_mobile_brand_name =deviceMobileBrandName;
        dataRequestEvent.device_mobile_model_name =deviceMobileModelName;
        dataRequestEvent.device_operating_system =deviceOS[0];
        dataRequestEvent.device_operating_system_version =deviceOS[1];
        dataRequestEvent.device_advertising_id =advertisingId;
        dataRequestEvent.device_language =device_language;
        dataRequestEvent.ip_address =ipAddress;
        dataRequestEvent.app_info_version ="1.0.9";
        dataRequestEvent.platform ="android";
        dataRequestEvent.user_id =userId;
        dataRequestEvent.geo_country =geo_country;
        dataRequestEvent.event_params_original_url =elementVar.app_link;
        dataRequestEvent.campaign_id =elementVar.campaign_id;
        // Stored only once the event is built, so each report carries the time of the previous
        // report that got this far.
        InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp = timeStamp;

        Gson gson = new Gson();
        String json = gson.toJson(dataRequestEvent);
        RequestBackendInfo(server_link+"initEvent", json, new AmaResponse() {
            @Override
            public void onSuccess(Object data) {
            }
        });
    }
    /**
     * Clears state only when a video variant was current.
     */
    public void OnCloseAds() {
        try {
            if (currentVideoItemVar == null) {
                return;
            }
            Reset();
        }catch (Exception ex){}
    }
    //endregion
    //region Function Config
    private void LoadConfig(String url) {
        this.RequestDataInfo(url, "yes", new AmaResponse() {
            @Override
            public void onSuccess(Object data) {
                    if(data==null)
                    {
                        return;
                    }
                    try {
                        JSONObject jsonData = (JSONObject) data;
                        if (jsonData != null) {
                            InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData = new InHouseCrossData(jsonData);
                            inHouseAdsData =  InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
                            if(inHouseAdsData.isInitial) {
                                CheckCountryAllowShowAds();
                            }
                        }
                    }catch (Exception exception){
                        Log.e(TAG, "AmaCP exception: " + exception.toString());
                    }
            }
        });
        // Only logs the connection type, and it runs right after starting the request, not after
        // the request completes.
        CheckInternetConnection();
    }
    /**
     * Writes one of four log tags for Wi-Fi, mobile, other or no connection, and never throws.
     */
    public void CheckInternetConnection() {
        try {
            if (mContext != null) {
                if (IsConnected(mContext)) {
                    if (IsWifiConnected(mContext)){
                        ShowLog("Internet_Wifi");
                    }
                    else if (IsMobileConnected(mContext)) {
                        ShowLog("Internet_Mobile");
                    }
                    else {
                        ShowLog("Internet_Others");
                    }
                }
                else {
                    ShowLog("Internet_NoConnection");
                }
            }
        }
        catch (Exception ex) {
            ShowLog("Internet_CheckFailed:" + ex.getMessage());
        }
    }
    /**
     * True when the active network exists and reports itself connected.
     */
    private static boolean IsConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isConnected());
    }
    private static boolean IsWifiConnected(Context context) {
        return IsConnected(context, ConnectivityManager.TYPE_WIFI);
    }
    private static boolean IsMobileConnected(Context context) {
        return IsConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Before Lollipop the per-type lookup is used directly. From Lollipop on, every network is
     * scanned in the overload below.
     */
    private static boolean IsConnected(Context context, int networkType) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
            return (networkInfo != null) && (networkInfo.isConnected());
        }
        return IsConnected(connectivityManager, networkType);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean IsConnected(ConnectivityManager connectivityManager, int networkType) {
        Network[] networks = connectivityManager.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if ((networkInfo != null) && (networkInfo.getType() == networkType) && (networkInfo.isConnected()))
                return true;
        }
        return false;
    }

    /**
     * Decides whether a country lookup must run before ProcessInHouseConfig. A config that is not
     * initial marks the helper not initialized and stops.
     */
    private void CheckCountryAllowShowAds(){
        if(inHouseAdsData!=null && inHouseAdsData.isInitial) {
            isCountryCanShow = false;
            // true when the country has to be looked up before processing the config
            boolean checkByPass = true;
            // With no top-level region, every country is allowed, and a lookup is still needed
            // when any variant has a non-empty region_ads without "all". For example, variants
            // "us,gb" and "all" need a lookup, while "all" alone or empty values do not. A
            // top-level region always needs a lookup.
            if(inHouseAdsData.region ==null || inHouseAdsData.region.length()<1){
                isCountryCanShow = true;
                checkByPass = false;
                for(int i=0;i<inHouseAdsData.cross_items.size();i++){
                    for(int j=0;j<inHouseAdsData.cross_items.get(i).variants.size();j++) {
                        String region = inHouseAdsData.cross_items.get(i).variants.get(j).region_ads;
                        if(region != null && region.length()>0){
                            checkByPass = checkByPass || !region.toLowerCase().contains("all");
                        }
                    }
                }
            }
            // Without a lookup, country stays as it was, so variant filtering by country in
            // ProcessingFilterCrossAds is skipped unless an earlier lookup set it.
            if (!checkByPass) {
                ProcessInHouseConfig();
            } else {
                if (inHouseAdsData.check_ip_link != null && inHouseAdsData.check_ip_link.length() > 0) {
                    CHECK_IP_LINK = inHouseAdsData.check_ip_link;
                }
                this.RequestDataInfo(CHECK_IP_LINK, "", new AmaResponse() {
                    @Override
                    public void onSuccess(Object data) {
                        if(data==null){
                            return;
                        }
                        try {
                            JSONObject jsonData = (JSONObject) data;
                            if (jsonData != null) {
                                String country = jsonData.getString("countryCode");
                                Log.e(TAG, "Cpro Country: " + country);
                                InHouseAdsPlugin.this.country = country.toLowerCase();
                                // Even when every country is allowed, the lookup stores the
                                // country first so the variants can be filtered by it.
                                if ( isCountryCanShow == true) {
                                    Log.e(TAG, "Cpro In the Country Can Show Ads: All");
                                    ProcessInHouseConfig();
                                    return;
                                } else if(inHouseAdsData.region.toLowerCase().contains(InHouseAdsPlugin.this.country.toLowerCase())){
                                    Log.e(TAG, "Cpro In the Country Can Show Ads: " +InHouseAdsPlugin.this.country);
                                    ProcessInHouseConfig();
                                }else{
                                    Log.e(TAG, "Cpro Not In the Country Can Show Ads: " +InHouseAdsPlugin.this.country);
                                }
                            }
                        } catch (JSONException exception) {
                            Log.e(TAG, "AmaCP exception:" + exception.toString());
                        }
                    }
                });
            }
            // These run at once, before the lookup answers, so Unity gets both init events
            // whatever the country result turns out to be.
            RequestGetCountry();
            OnInitRewardAds();
            OnInitIntertitialAds();
        }else{
            InHouseDataHelper.GetInHouseDataHelper().isInitial = false;
            return;
        }
    }
    /**
     * Places the device in a rollout group, applies the frequency cap, then filters and picks the
     * next ad. Every early exit marks the helper not initialized, except a negative GetNumber,
     * which leaves the flag as it was.
     */
    private void ProcessInHouseConfig()
    {
        ResetLoadVariable();
        inHouseAdsData =  InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
        if (inHouseAdsData != null && inHouseAdsData.isInitial) {
            // The stored group is keyed by index_update, so a config with a new index_update draws
            // again. Only 1 or 2 are accepted; anything else draws afresh.
            int adsType_int = GetCacheInt(PREF_AMA_ADSTYPE + inHouseAdsData.index_update,0);
            if(adsType_int>0 && adsType_int<=2){

            }else{
                adsType_int = 0;
            }
            if(adsType_int == 0) {
                // GetNumber gives 0 to 99 from the first two digits of the advertising id. With
                // roll_out 50, a value of 39 gives group 1, in-house ads, and 72 gives group 2,
                // not used. A value of -1 stops here without a decision.
                int adsRan = GetNumber();
                if (adsRan < 0) {
                    return;
                } else if (adsRan > inHouseAdsData.roll_out) {
                    adsType_int = 2;
                } else {
                    adsType_int = 1;
                }
                // Stored so the device stays in the same group across launches until index_update
                // changes.
                SetCacheInt(PREF_AMA_ADSTYPE + inHouseAdsData.index_update, adsType_int);
            }
            if(adsType_int == 2){
                crAds = CRAds.NotUse;
                InHouseDataHelper.GetInHouseDataHelper().isInitial = false;
                return;
            }
            else if(adsType_int == 1){
                crAds = CRAds.InHouse;
            }
            if (inHouseAdsData.cross_items == null || inHouseAdsData.cross_items.size() < 1) {
                InHouseDataHelper.GetInHouseDataHelper().isInitial = false;
                return;
            }
            // For both "hours" and "seconds", whole seconds since the stored time are compared
            // with caps as they are. The stored default of 0 lets the first check pass.
            if(inHouseAdsData.caps_type.toLowerCase().equals("hours")
                    || inHouseAdsData.caps_type.toLowerCase().equals("seconds")){
                float last_caps_time = GetCacheFloat(PREF_AMA_CAPS_CACHE,0);
                if(System.currentTimeMillis()/1000- last_caps_time <inHouseAdsData.caps){
                    InHouseDataHelper.GetInHouseDataHelper().isInitial = false;
                    return;
                }
            }
            InHouseDataHelper.GetInHouseDataHelper().isInitial = true;
            ProcessingFilterCrossAds();
            // The full-screen banner is prepared only after the video pick has been attempted.
            InHouseBannerFull.getInstance().InitDataBannerFull(mContext);
        }else{
            InHouseDataHelper.GetInHouseDataHelper().isInitial = false;
        }
    }
    /**
     * Removes promoted apps that are installed or equal to this game, then picks one item by
     * rotation index and one variant by country and weighted rollout. The result is stored as the
     * helper's next item and variant, and its assets are preloaded. Any exception is swallowed,
     * leaving the earlier pick in place.
     */
    private void ProcessingFilterCrossAds(){
        try {
            ArrayList<CrossElement> listNew = new ArrayList<>();
            String bundle_id = "";
            for (int i = 0; i < inHouseAdsData.cross_items.size(); i++) {
                bundle_id = inHouseAdsData.cross_items.get(i).bundle_id;
                if(hasBundleID(bundle_id) || bundle_id.equals(currentBundleId)){
                    continue;
                }else{
                    listNew.add(inHouseAdsData.cross_items.get(i));
                }
            }
            // With nothing left, the helper keeps the isInitial=true set just before the call, and
            // the next item is not replaced.
            if(listNew.size()<1){
                ShowLog("There are no in house cross ads allow");
                return;
            }
            // Replaces the config's list, so a later run filters the already filtered list.
            inHouseAdsData.cross_items = listNew;
            InHouseDataHelper.GetInHouseDataHelper().isInitial = true;
            // The loop types cap the stored index. For example, "loop5" with 8 items turns a
            // stored 5 into 0 and keeps a stored 3. "loop" cycles through every item, and any
            // other type always picks the first item.
            int index = GetCacheInt(PREF_AMA_INDEX,0);
            if (index < 0) {
                index = 0;
            }
            if (inHouseAdsData.type.equals("loop10")) {
                if (index >= 10 ||  (index >= inHouseAdsData.cross_items.size())) {
                    index = 0;
                }
            } else if (inHouseAdsData.type.equals("loop5")) {
                if (index >= 5 ||  (index >= inHouseAdsData.cross_items.size())) {
                    index = 0;
                }
            }  else if (inHouseAdsData.type.equals("loop3")) {
                if (index >= 3 ||  (index >= inHouseAdsData.cross_items.size())) {
                    index = 0;
                }
            } else if (inHouseAdsData.type.equals("loop")){
                if (index >= inHouseAdsData.cross_items.size()) {
                    index = 0;
                }
            }else{
                index = 0;
            }
            SetCacheInt(PREF_AMA_INDEX,index);
            currentVideoItem = inHouseAdsData.cross_items.get(index);
            if(currentVideoItem == null){
                return;
            }
            if(currentVideoItem.variants == null || currentVideoItem.variants.size()<1){
                return;
            }
            // A variant whose region_ads contains the country goes to the target list. Variants
            // with no region, "others" or "all" are fallbacks. Target matches win, and variants
            // that match neither are dropped.
            if(country != null && country.length()>0){
                ArrayList<CrossElementVariant> listOthers = new ArrayList<>();
                ArrayList<CrossElementVariant> listTarget = new ArrayList<>();
                boolean isFindCountryTest = false;
                for(int j=0;j<currentVideoItem.variants.size();j++){
                    CrossElementVariant elementVar = currentVideoItem.variants.get(j);
                    if(elementVar.region_ads == null || elementVar.region_ads.length()<1){
                        listOthers.add(elementVar);
                    }else if(elementVar.region_ads.toLowerCase().contains(country)){
                        listTarget.add(elementVar);
                        isFindCountryTest = true;
                    }else if(elementVar.region_ads.toLowerCase().contains("others")
                            || elementVar.region_ads.toLowerCase().contains("all")){
                        listOthers.add(elementVar);
                    }
                }
                if(isFindCountryTest){
                    currentVideoItem.variants = listTarget;
                }else{
                    currentVideoItem.variants = listOthers;
                }
            }
            if(currentVideoItem.variants == null || currentVideoItem.variants.size()<1){
                return;
            }
            // Sum of roll_out weights, used as the random range in GetIndexVideoItem.
            int rollout_total = 0;
            for(int j=0;j<currentVideoItem.variants.size();j++){
                rollout_total += currentVideoItem.variants.get(j).roll_out;
            }
            int variantIndex = GetIndexVideoItem(rollout_total,currentVideoItem);

            InHouseDataHelper.GetInHouseDataHelper().nextAdsItem = currentVideoItem;
            InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar = currentVideoItem.variants.get(variantIndex);

            // The local variant is replaced only when it is missing or has no video link, so a
            // variant being shown keeps its copy.
            if(currentVideoItemVar == null || currentVideoItemVar.video_link.isEmpty()){
                currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar;
            }
            if(currentVideoItemVar == null || currentVideoItem == null){
                return;
            }
            preloadDataNew();
        }catch (Exception e){}
    }
    /**
     * Weighted pick by cumulative roll_out. With weights 30, 50, 20 and a draw of 45, the running
     * sums 30 and 80 first exceed 45 at index 1. When max is 0, the draw is 0 and the first
     * variant with a positive weight is picked; all zero weights give index 0.
     */
    private int GetIndexVideoItem(int max, CrossElement element){
        Random random = new Random();
        int number = max > 0 ? random.nextInt(max) : 0;
        int variantIndex = 0;
        int roll_sum =0;
        for(int j=0;j<element.variants.size();j++){
            roll_sum += element.variants.get(j).roll_out;
            if(roll_sum>number){
                variantIndex = j;
                break;
            }
        }
        return variantIndex;
    }
    /**
     * Fetches the next variant's image first and its video second, reusing files already in the
     * cache directory. Only OnCompleteLoadVideo is called on this path, so the image flag stays as
     * ResetLoadVariable left it.
     */
    private void preloadDataNew()
    {
        CrossElementVariant varElement = InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar;
        if(varElement == null){return;}
        String urlImg = varElement.image_link;
        String imageFileName = FileUtilities.GetFileNameFromURL(urlImg);

        String urlVideo = varElement.video_link;
        String videoFileName = FileUtilities.GetFileNameFromURL(urlVideo);

        finalIconLink = "";
        finalImageLink = "";
        finalVideoLink = "";
        // A link of five characters or fewer counts as no image, and only the video is handled.
        if(urlImg.length()>5){
            if(FileUtilities.CheckFileExist(mContext,imageFileName))
            {
                finalImageLink = FileUtilities.GetFullLocalPathLink(mContext, imageFileName);
                if(urlVideo.length()>5){
                    if(FileUtilities.CheckFileExist(mContext,videoFileName)){
                        finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, videoFileName);
                        OnCompleteLoadVideo(true);
                    }else{
                        downloadVideo(urlVideo);
                    }
                }
            }else{
                // The image task returns the image url, the video url, and the local path or "",
                // in that order. The video download starts only after the image download finishes.
                DownloadDataAndCacheImage(urlImg, imageFileName, urlVideo, new AmaResponse() {
                    @Override
                    public void onSuccess(Object data) {
                        List<String> list = (List<String>) data;
                        String videoUrl = list.get(1);
                        String localLink = list.get(2);

                        finalImageLink = localLink;

                        if(videoUrl.length()>5){
                            downloadVideo(videoUrl);
                        }
                    }
                });
            }
        }else{
            if(urlVideo.length()>5){
                if(FileUtilities.CheckFileExist(mContext,videoFileName)){
                    finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, videoFileName);
                    OnCompleteLoadVideo(true);
                }else{
                    downloadVideo(urlVideo);
                }
            }
        }
    }
    /**
     * The video task returns the url and the local path or "". An empty path marks the load as
     * failed.
     */
    private void downloadVideo(String vidUrl){
        String videoFileName = FileUtilities.GetFileNameFromURL(vidUrl);
        DownloadDataAndCacheVideo(vidUrl, videoFileName, new AmaResponse() {
            @Override
            public void onSuccess(Object data) {
                List<String> list = (List<String>) data;
                String localLink = list.get(1);

                finalVideoLink = localLink;
                if(finalVideoLink.length()>0){
                    OnCompleteLoadVideo(true);
                }else{
                    OnCompleteLoadVideo(false);
                }
            }
        });

    }
    /**
     * Fills the final links for the next variant. Streaming variants use the remote links at once.
     * Other variants download the icon and the image, and the image completion then handles the
     * video.
     */
    private void PreloadData()
    {
        CrossElementVariant varElement = InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar;
        if(varElement == null){
            return;
        }
        String urlImg = varElement.image_link;
        finalIconLink = "";
        finalImageLink = "";
        finalVideoLink = "";
        if(varElement.loading_type.toLowerCase().contains("streaming")){
            finalImageLink = varElement.image_link;
            OnCompleteLoadImage(true, varElement.video_link);
            finalVideoLink = varElement.video_link;
            OnCompleteLoadVideo(true);
            finalIconLink = varElement.icon_link;
            OnCompleteLoadIcon(true);
        }else {
            if (varElement.icon_link.length() > 5) {
                String name = FileUtilities.GetFileNameFromURL(varElement.icon_link);
                if (FileUtilities.CheckFileExist(mContext, name)) {
                    finalIconLink = FileUtilities.GetFullLocalPathLink(mContext, name);
                    OnCompleteLoadIcon(true);
                } else {
                    // The Boolean result is ignored. The file is checked again because null comes
                    // back both for a file that is already cached and for an error.
                    DownloadDataAndCache(varElement.icon_link, name, new AmaResponse() {
                        @Override
                        public void onSuccess(Object data) {
                            String varName = FileUtilities.GetFileNameFromURL(varElement.icon_link);
                            if (FileUtilities.CheckFileExist(mContext, varName)) {
                                finalIconLink = FileUtilities.GetFullLocalPathLink(mContext, varName);
                                OnCompleteLoadIcon(true);
                            }
                        }
                    });
                }
            }
            if (varElement.image_link.length() > 5) {
                String name = FileUtilities.GetFileNameFromURL(varElement.image_link);
                boolean isSameLink = false;
                if (FileUtilities.CheckFileExist(mContext, name)) {
                    // A cached image is reused only if the stored image link equals the variant's
                    // link. Otherwise it is downloaded, but the existing file makes the download
                    // task return at once.
                    String img_Link = GetCacheString(InHouseAdsPlugin.PREF_AMA_IMAGE_CACHE, "");
                    if (img_Link.equals(varElement.image_link)) {
                        isSameLink = true;
                        finalImageLink = FileUtilities.GetFullLocalPathLink(mContext, name);
                        OnCompleteLoadImage(true, varElement.video_link);
                    }
                }
                if (!isSameLink) {
                    DownloadDataAndCache(varElement.image_link, name, new AmaResponse() {
                        @Override
                        public void onSuccess(Object data) {
                            String varName = FileUtilities.GetFileNameFromURL(varElement.image_link);
                            if (FileUtilities.CheckFileExist(mContext, varName)) {
                                finalImageLink = FileUtilities.GetFullLocalPathLink(mContext, varName);
                                OnCompleteLoadImage(true, varElement.video_link);
                            }
                        }
                    });
                }
            } else {
                // With no image, the video is still processed through the image completion path.
                OnCompleteLoadImage(true, varElement.video_link);
            }
        }
    }
    @Override
    public void OnInfoAdNetwork(){
        InfoAdNetwork();
    }
    /**
     * Starts from the remote video link, reuses the cached file when the stored video link
     * matches, and otherwise downloads it. It then records the local path and pairs it with the
     * image link in mapCacheImage. Links of five characters or fewer are skipped.
     */
    public void OnCompleteLoadImage(boolean v, String vidUrl)
    {
        boolean checkload= true;
        isLoadImageCrossSuccess = true;
        finalVideoLink = vidUrl;
        if(finalVideoLink.length()>5) {
            // Video files are named by GetVideoCacheFile rather than GetFileNameFromURL, so the
            // name can differ from what the other download paths use.
            String name = FileUtilities.GetVideoCacheFile(finalVideoLink);
            if (FileUtilities.CheckFileExist(mContext, name)) {
                String img_Link = GetCacheString(InHouseAdsPlugin.PREF_AMA_VIDEO_CACHE, "");
                if(img_Link.equals(finalVideoLink)) {
                    checkload = false;
                    finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, name);
                    OnCompleteLoadVideo(true);
                }
            }

            if(checkload) {
                DownloadDataAndCache(finalVideoLink, name, new AmaResponse() {
                    @Override
                    public void onSuccess(Object data) {
                        String varName = FileUtilities.GetVideoCacheFile(finalVideoLink);
                        if (FileUtilities.CheckFileExist(mContext, varName)) {
                            finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, varName);
                            OnCompleteLoadVideo(true);
                            // Stores the local path, not the remote link.
                            SetCacheString(InHouseAdsPlugin.PREF_AMA_VIDEO_CACHE, finalVideoLink);
                            mapCacheImage.clear();
                            if(!mapCacheImage.containsKey(finalImageLink) && !mapCacheImage.containsValue(finalVideoLink)){
                                mapCacheImage.put(finalImageLink,finalVideoLink);
                            }
                            // With no image link, the video path is stored under the key "0".
                            if(finalImageLink.isEmpty() || finalImageLink.length()<2){
                                mapCacheImage.put("0",finalVideoLink);
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * The argument is ignored; any call counts as loaded.
     */
    public void OnCompleteLoadVideo(boolean v)
    {
        isLoadVideoCrossSuccess=true;
    }
    public void OnCompleteLoadIcon(boolean v)
    {
        isLoadIconCrossSuccess=true;
    }
    public void ResetLoadVariable(){
        isLoadImageCrossSuccess=false;
        isLoadVideoCrossSuccess=false;
        isLoadIconCrossSuccess=false;
    }
    /**
     * Returns the first two decimal digits of advertisingId as a two-digit number. For example, an
     * id starting "a3f9" gives 39. An id with only one digit, 7, gives 70 - 1 = 69. An id of five
     * characters or fewer, or one with no digits, gives -1.
     */
    private int GetNumber(){
        int number = 0;
        int [] arrNumber = new int[]{0,-1};
        if(advertisingId == null || advertisingId.length()<=5)
        {
            return arrNumber[0]*10 + arrNumber[1];
        }
        int number_count = 0;
        for(int j=0;j<advertisingId.length();j++) {
            for (int i = 0; i < listNumberStr.length; i++) {
                if (listNumberStr[i] == advertisingId.charAt(j)) {
                    arrNumber[number_count] = i;
                    number_count++;
                    break;
                }
            }
            if(number_count>=2){
                break;
            }
        }
        number = arrNumber[0]*10 + arrNumber[1];
        return number;

    }
    //endregion
    //region Function Request
    public void RequestBackendInfo(String url, String dataJson, AmaResponse callback){
        AddCallbackToCollection(callback);
        RequestInfo requestGET = new RequestInfo();
        requestGET.execute(url,countCallback+"",dataJson);
    }
    /**
     * RequestInfoJson takes its arguments as url, log flag, id.
     */
    public void RequestDataInfo(String url,  String isLogResult, AmaResponse callback){
        AddCallbackToCollection(callback);
        RequestInfoJson requestGET = new RequestInfoJson();
        requestGET.execute(url,isLogResult,countCallback+"");
    }
    public void DownloadDataAndCache(String url,String filename, AmaResponse callback){
        AddCallbackToCollection(callback);
        DownloadAndCacheData download = new DownloadAndCacheData();
        download.execute(url,filename,countCallback+"");
    }
    public void DownloadDataAndCacheImage(String urlImage,String filenameImage, String urlVideo,  AmaResponse callback){
        AddCallbackToCollection(callback);
        DownloadAndCacheDataImage download = new DownloadAndCacheDataImage();
        download.execute(urlImage,filenameImage,urlVideo,countCallback+"");
    }
    public void DownloadDataAndCacheVideo(String url,String filename, AmaResponse callback){
        AddCallbackToCollection(callback);
        DownloadAndCacheDataVideo download = new DownloadAndCacheDataVideo();
        download.execute(url,filename,countCallback+"");
    }
    /**
     * Each registration raises the counter and stores the callback under the new value. The caller
     * then passes that same value to its task. Entries are removed only by Reset.
     */
    public void AddCallbackToCollection(AmaResponse callback){
        countCallback++;
        mapCallback.put(countCallback+"",callback);
    }
    /**
     * POSTs a form body and gives the callback the raw response text: "" for a non-200 reply and
     * null on an exception.
     */
    public class RequestInfo extends AsyncTask<String, Integer, String > {
        private String id = "";
        private String jsonData = "";
        @Override
        protected String doInBackground(String... params) {
            return RequestDataInfo(params[0],params[1],params[2]);
        }
        @Override
        protected void onPostExecute(String data) {
            // id is set in doInBackground; AsyncTask makes that write visible here on the main
            // thread.
            if(mapCallback.containsKey(id))
            {
                AmaResponse getBack = mapCallback.get(id);
                if(getBack!=null) {
                    getBack.onSuccess(data);
                }
            }
        }
        /**
         * URL-encodes each pair and joins them with '&'. For example, data={"a":1} becomes
         * data=%7B%22a%22%3A1%7D.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for(Map.Entry<String, String> entry : params.entrySet()){
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }
        private String RequestDataInfo(String urlLink, String idRequest, String requestData) {
            String data = "";
            jsonData =requestData;
            id = idRequest;
            try {
                URL url = new URL(urlLink);
                HashMap<String,String> params = new HashMap<String,String>();
                // A body of one character or less sends an empty form.
                if(jsonData.length() > 1) {
                    params.put("data", jsonData);
                }
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                String postData = getPostDataString(params);
                writer.write(postData);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                int responseCode= conn.getResponseCode();
                if (responseCode == 200) {
                    InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        data = data + line;
                    }
                    inputStream.close();
                }
            } catch (Exception e) {
                Log.e(TAG,"AmaCP RequestDataInfo exception "+urlLink+","+ e.toString()); return null;
            }
            return data;
        }
    }
    /**
     * GETs a URL and parses the whole body as one JSONObject. A non-200 reply, an empty body, bad
     * JSON or an exception all give the callback null.
     */
    public class RequestInfoJson extends AsyncTask<String, Integer, JSONObject > {
        private String id = "";
        private String isLog = "no";
        @Override
        protected JSONObject doInBackground(String... params) {
            return RequestDataInfo(params[0],params[1],params[2]);
        }
        @Override
        protected void onPostExecute(JSONObject data) {
            if(mapCallback.containsKey(id))
            {
                AmaResponse getBack = mapCallback.get(id);
                if(getBack!=null) {
                    getBack.onSuccess(data);
                    if(isLog.equalsIgnoreCase("yes")){
                    }
                }else{
                    if(isLog.equalsIgnoreCase("yes")){
                    }
                }
            }
        }
        /**
         * Uses the connection's default method and timeouts. The lines are joined without newlines
         * before parsing.
         */
        private JSONObject RequestDataInfo(String url_, String isLogString, String idRequest) {
            String data = "";
            isLog = isLogString;
            id = idRequest;
            try {
                URL url = new URL(url_);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                int responseCode =urlConnection.getResponseCode();
                if (responseCode == 200)
                {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        data = data + line;
                    }
                    in.close();
                    ShowLog("Download_Config_Success");
                } else{
                    if(isLog.equalsIgnoreCase("yes")){
                    }
                    ShowLog("Download_Config_Failed_"+responseCode);
                }
            }
            catch (Exception e) {
                Log.e(TAG,"AmaCP RequestDataInfo Json:"+ e.toString()); return null;
            }
            if(data.length()<1){
                return null;
            }
            Log.e(TAG,"AmaCP init 0  "+data);
            try {
                JSONObject jobj = new JSONObject(data);
                Log.e(TAG,"AmaCP init 1 "+jobj);
                return jobj;
            }catch (Exception exception){
            }
            return null;
        }
    }
    /**
     * Downloads into the AmaCP folder under getFilesDir and returns the url plus the local path.
     * The path is "" when the body is empty or the download fails. An existing file with that name
     * is returned without any network access.
     */
    public class DownloadAndCacheDataVideo extends AsyncTask<String, Integer, List<String>> {
        private String id = "";
        @Override
        protected List<String> doInBackground(String... params) {
            return DownloadAndCacheData(params[0],params[1],params[2]);
        }
        @Override
        protected void onPostExecute(List<String> data) {
            if(mapCallback.containsKey(id))
            {
                AmaResponse getBack = mapCallback.get(id);
                if(getBack!=null) {
                    getBack.onSuccess(data);
                }
            }
        }
        private List<String> DownloadAndCacheData(String urlLink, String filename, String idRequest) {
            Log.d(TAG,"Trying to DownloadAndCacheDataVideo: " + urlLink);
            List<String> data = new ArrayList<String>();
            data.add(urlLink);
            this.id = idRequest;
            if (FileUtilities.CheckFileExist(mContext, filename)) {
                Log.d(TAG,"DownloadAndCacheDataVideo File Exist: " + filename);
                String localLink = FileUtilities.GetFullLocalPathLink(mContext, filename);
                data.add(localLink);
            } else {
                try {
                    URL url = new URL(urlLink);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    FileUtilities.MakeSureDirectoryExists(mContext);
                    InputStream in = urlConnection.getInputStream();
                    String path = mContext.getFilesDir().getPath()+"/AmaCP/";
                    Log.d(TAG,"DownloadAndCacheDataVideo->FilePath:"+ path + filename );
                    File file = new File(path,
                            filename);
                    FileOutputStream fileOutput = new FileOutputStream(
                            file);
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    int fileLength = 0;
                    try {
                        // Copies 1 KB at a time until read returns -1, counting the bytes so an
                        // empty body can be told apart from a real file.
                        while ((bufferLength = in.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                            fileLength += bufferLength;
                        }
                    } catch (IOException e) {
                        // A download cut partway is no cached file
                        file.delete();
                        throw e;
                    } finally {
                        fileOutput.close();
                        in.close();
                        urlConnection.disconnect();
                    }
                    // A zero-byte file is deleted so CheckFileExist does not treat it as cached
                    // later.
                    if(fileLength>0) {
                        data.add(path + filename);
                    }else{
                        file.delete();
                        data.add("");
                    }
                } catch (Exception exception) {
                    ShowLog("AmaCP Error:" + exception.getMessage());
                    data.add("");
                }
            }
            return data;
        }
    }
    /**
     * Same download as the video task, but the result list is image url, video url, then local
     * path or "". The video url is carried so the callback can start the video download.
     */
    public class DownloadAndCacheDataImage extends AsyncTask<String, Integer, List<String>> {
        private String id = "";
        @Override
        protected List<String> doInBackground(String... params) {
            return DownloadAndCacheData(params[0],params[1],params[2],params[3]);
        }
        @Override
        protected void onPostExecute(List<String> data) {
            if(mapCallback.containsKey(id))
            {
                AmaResponse getBack = mapCallback.get(id);
                if(getBack!=null) {
                    getBack.onSuccess(data);
                }
            }
        }
        private List<String> DownloadAndCacheData(String urlLink, String filename, String urlVideo, String idRequest) {
            Log.d(TAG,"Trying to DownloadAndCacheDataImage: " + urlLink);
            List<String> data = new ArrayList<String>();
            data.add(urlLink);
            data.add(urlVideo);
            this.id = idRequest;
            if (FileUtilities.CheckFileExist(mContext, filename)) {
                Log.d(TAG,"DownloadAndCacheDataImage File Exist: " + filename);
                String localLink = FileUtilities.GetFullLocalPathLink(mContext, filename);
                data.add(localLink);
            } else {
                try {
                    URL url = new URL(urlLink);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    FileUtilities.MakeSureDirectoryExists(mContext);
                    InputStream in = urlConnection.getInputStream();
                    String path = mContext.getFilesDir().getPath()+"/AmaCP/";
                    Log.d(TAG,"DownloadAndCacheDataImage->FilePath:"+ path + filename );
                    File file = new File(path,
                            filename);
                    FileOutputStream fileOutput = new FileOutputStream(
                            file);
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    int fileLength = 0;
                    try {
                        while ((bufferLength = in.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                            fileLength += bufferLength;
                        }
                    } catch (IOException e) {
                        // A download cut partway is no cached file
                        file.delete();
                        throw e;
                    } finally {
                        fileOutput.close();
                        in.close();
                        urlConnection.disconnect();
                    }
                    if(fileLength>0) {
                        data.add(path + filename);
                    }else{
                        file.delete();
                        data.add("");
                    }
                } catch (Exception exception) {
                    ShowLog("AmaCP Error:" + exception.getMessage());
                    data.add("");
                }
            }
            return data;

        }
    }
    /**
     * Result states: true when bytes were saved, false for an empty body, and null both when the
     * file already existed and when an exception occurred.
     */
    public class DownloadAndCacheData extends AsyncTask<String, Integer, Boolean> {
        private String id = "";
        @Override
        protected Boolean doInBackground(String... params) {
            return DownloadAndCacheData(params[0],params[1],params[2]);
        }
        @Override
        protected void onPostExecute(Boolean data) {
            if(mapCallback.containsKey(id))
            {
                AmaResponse getBack = mapCallback.get(id);
                if(getBack!=null) {
                    getBack.onSuccess(data);
                }
            }
        }
        private Boolean DownloadAndCacheData(String urlLink, String filename, String idRequest) {
            this.id = idRequest;
            if (FileUtilities.CheckFileExist(mContext, filename)) {
                Log.d(TAG,"DownloadAndCacheData File Exist: " + filename);
                return null;
            } else {
                try {
                    URL url = new URL(urlLink);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    FileUtilities.MakeSureDirectoryExists(mContext);
                    InputStream in = urlConnection.getInputStream();
                    String path = mContext.getFilesDir().getPath()+"/AmaCP/";
                    Log.d(TAG,"DownloadAndCacheData->FilePath:"+ path + filename );
                    File file = new File(path,
                            filename);
                    FileOutputStream fileOutput = new FileOutputStream(
                            file);
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    int fileLength = 0;
                    try {
                        while ((bufferLength = in.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                            fileLength += bufferLength;
                        }
                    } catch (IOException e) {
                        // A download cut partway is no cached file
                        file.delete();
                        throw e;
                    } finally {
                        fileOutput.close();
                        in.close();
                        urlConnection.disconnect();
                    }
                    if(fileLength>0) {
                        return true;
                    }else{
                        file.delete();
                        return false;
                    }
                } catch (Exception exception) {
                    ShowLog("AmaCP Error:" + exception.getMessage());
                    return null;
                }
            }
        }
    }
    //endregion
    //region Function PlayerPref
    public void SetCacheString(String key, String val){
        SharedPreferences preferences = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,val);
        editor.apply();
    }
    public void SetCacheInt(String key, int val){
        SharedPreferences preferences = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key,val);
        editor.apply();
    }
    public void SetCacheFloat(String key, float val){
        SharedPreferences preferences = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key,val);
        editor.apply();
    }
    public String GetCacheString(String key, String defaultValue){
        SharedPreferences preferences = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        return preferences.getString(key,defaultValue);
    }
    /**
     * Returns defaultValue when the key was never stored.
     */
    public int GetCacheInt(String key, int defaultValue){
        SharedPreferences preferences = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        return preferences.getInt(key,defaultValue);
    }
    public float GetCacheFloat(String key, float defaultValue){
        SharedPreferences preferences = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        return preferences.getFloat(key,defaultValue);
    }
    //endregion
    //region Function Install
    public static boolean appInstalledOrNot(String uri) {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    public static boolean hasBundleID(String id){
        if(id == null) {
            return false;
        }else{
            return appInstalledOrNot(id);
        }
    }
    /**
     * Opens the link in a new task so a non-activity context can start it. It returns true for any
     * non-null url, even if startActivity threw.
     */
    public static boolean openUrl(String url){
        if(url == null) {
            return false;
        }
        else{
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }catch (Exception e){
                String er = e.getMessage();
                int len = er.length();
                if(len>100) er.substring(0,99);
            }
            return true;
        }
    }
    //endregion
    //region ShowLog Function
    private static void ShowLog(String log)
    {
        if(isShowLog){
            Log.d(TAG,"Native ShowLog: "+ log);
        }
    }
    //endregion

//region Function Ads Callback
    public void OnRequestAdsFail(){
        if(adsTypeCurrent == AdsType.IntertitialAds){
            OnInterstitialRequestFailed();
        }else if(adsTypeCurrent == AdsType.RewardVideoAds){
            OnRewardedVideoAdRequestFailed();
        }
    }
    /**
     * Sends to a fixed object name rather than unityProxyObjectName, and clears the pending error
     * text.
     */
    public  static void OnInitAdsFail(){
        Log.e(TAG,"Cpro_init_fail");
        UnityPlayer.UnitySendMessage(
                "InHouseCrossPromotion", "LogEvent", "Cpro_init_fail"+ errorEventCallBack);
        errorEventCallBack = "";
    }

    //region  INTERTITIAL ADS
    @Override
    public void OnInitIntertitialAds() {
        Log.e("Cpro", "OnInitIntertitialAds");
        adsStatus = AdsStatus.None;
        UnityCallBack("fullads_init");
    }
    // =================== Interstitial
    @Override
    public void OnInterstitialRequest() {
        Log.e(TAG,"Cpro_Request");
        RequestDataEventApi("Cpro_Request");
        UnityCallBack("Cpro_Request");
    }

    @Override
    public void OnInterstitialRequestFailed() {
        adsStatus = AdsStatus.None;
        Log.e(TAG,"Cpro_error");
        RequestDataEventApi("Cpro_error");
        UnityCallBack("fullads_error");
    }

    @Override
    public void OnInterstitialShowSuccess() {
        Log.e(TAG,"fullads_show");
        RequestDataEventApi("fullads_show");
        UnityCallBack("fullads_show");
    }


    @Override
    public void OnInterstitialClosed() {
        Log.e(TAG,"fullads_close");
        RequestDataEventApi("fullads_close");
        UnityCallBack("fullads_close");
        OnCloseAds();
        TimerScheduler.GetTimerScheduler().Stop_10sView();
    }

    @Override
    public void OnInterstitialRequestSuccess() {
        Log.e(TAG,"Cpro_loaded");
        adsStatus = AdsStatus.None;
        ProcessInHouseConfig();
        RequestDataEventApi("Cpro_loaded");
        UnityCallBack("Cpro_loaded");
    }

    @Override
    public void OnInterstitialEnd() {
        Log.e(TAG,"fullads_end");
        RequestDataEventApi("fullads_end");
        UnityCallBack("fullads_end");
    }

    @Override
    public void OnInterstitialClicked() {
        Log.e(TAG,"fullads_click");
        OnClickedVideoAds();
        RequestDataEventApi("fullads_click");
        UnityCallBack("fullads_click");
    }
    //endregion
    //region REWARD ADS


    @Override
    public void OnInitRewardAds() {
        Log.e(TAG,"OnInitRewardAds");
        adsStatus = AdsStatus.None;
        UnityCallBack("videoads_init");
    }

    @Override
    public void OnRewardVideoRequest() {
        Log.e(TAG,"Cpro_Request");
        RequestDataEventApi("Cpro_Request");
        UnityCallBack("Cpro_Request");
    }

    @Override
    public void OnRewardVideoShowSuccess() {
        Log.e(TAG,"videoads_show");
        RequestDataEventApi("videoads_show");
        UnityCallBack("videoads_show");
    }

    @Override
    public void OnRewardVideoClosed() {
        Log.e(TAG,"videoads_close");
        RequestDataEventApi("videoads_close");
        UnityCallBack("videoads_close");
        OnCloseAds();
        TimerScheduler.GetTimerScheduler().Stop_10sView();
    }

    @Override
    public void OnRewardedVideoAdsRequestSuccess() {
        adsStatus = AdsStatus.None;
        Log.e(TAG,"Cpro_loaded");
        ProcessInHouseConfig();
        RequestDataEventApi("Cpro_loaded");
    }

    @Override
    public void OnRewardedVideoAdEnded() {
        Log.e(TAG,"videoads_end");
        RequestDataEventApi("videoads_end");
        UnityCallBack("videoads_end");
    }

    @Override
    public void OnRewardedVideoAdRequestFailed() {
        adsStatus = AdsStatus.None;
        Log.e(TAG,"Cpro_error");
        RequestDataEventApi("Cpro_error");
        UnityCallBack("videoads_error");
    }

    @Override
    public void OnRewardedVideoAdClicked()
    {
        Log.e(TAG,"videoads_click");
        OnClickedVideoAds();
        RequestDataEventApi("videoads_click");
    }

    @Override
    public void OnVideoads_10sview()
    {
        if(inHouseAdsData != null)
        {
            Log.e(TAG,"videoads_10sview");
            RequestDataEventApi("videoads_10sview");
        }
    }
    //endregion
    //region BANNER FUNCTION
    @Override
    public void OnShowBannerAds()
    {
        Log.e(TAG,"bannerads_show");
        RequestDataBannerApi("bannerads_show");
    }

    @Override
    public void OnClickBannerAds()
    {
        Log.e(TAG,"bannerads_click");
        OnClickedBannerAds();
        RequestDataBannerApi("bannerads_click");
    }

    @Override
    public void OnClickBannerFullAds() {
        Log.e(TAG,"bannerads_full_click");
        OnClickedBannerFullAds();
        RequestDataEventApi("bannerads_full_click");
    }
    //endregion

    @Override
    public void OnBackKey()
    {
    }
//endregion
}
