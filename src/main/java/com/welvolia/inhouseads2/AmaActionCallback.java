/*
 * Declares the events the plug-in reports to its host, grouped into interstitial, rewarded-video,
 * banner and other events. An implementer must supply every method, and none of them carries an
 * argument.
 */
package com.welvolia.inhouseads2;

public interface AmaActionCallback {
    void OnInitIntertitialAds();
    void OnInterstitialRequest();
    void OnInterstitialRequestFailed();
    void OnInterstitialShowSuccess();
    void OnInterstitialClosed();
    void OnInterstitialRequestSuccess();
    void OnInterstitialEnd();
    void OnInterstitialClicked();

    void OnInitRewardAds();
    void OnRewardVideoRequest();
    void OnRewardVideoShowSuccess();
    void OnRewardVideoClosed();
    void OnRewardedVideoAdsRequestSuccess();
    void OnRewardedVideoAdEnded();
    void OnRewardedVideoAdRequestFailed();
    void OnRewardedVideoAdClicked();
    void OnVideoads_10sview();

    void OnShowBannerAds();
    void OnClickBannerAds();
    void OnClickBannerFullAds();

    void OnInfoAdNetwork();
    void OnBackKey();
}
