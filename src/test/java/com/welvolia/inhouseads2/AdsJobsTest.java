/*
 * Runs each ad format end to end, calling the plug-in's static entry points as the Unity game
 * would while Robolectric plays Android. Each test activates the plug-in with CONFIG, and most
 * then ask for one ad. The test then opens the activity the game was told to start, or drains the
 * loopers. Finally it checks the views, the store intents opened, the requests the back end saw
 * and the messages sent to Unity.
 */
package com.welvolia.inhouseads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** One test a job, driven as Unity and Android drive the plug-in. */
public class AdsJobsTest extends PluginTestBase {
    /**
     * One item with a video variant and two banner variants: a streamed type-1 banner and a cached
     * type-2 full banner.
     */
    static final String CONFIG = config("",
            item(ITEM, variant(",'video_link':'{base}video.mp4','image_link':'{base}image.png','close_location':'top'"),
                    variant(",'image_link':'{base}banner.png','ads_type':1,'loading_type':'streaming'") + ","
                            + variant(",'image_link':'{base}full.png','ads_type':2,'loading_type':'cached'")));

    @Test
    public void activeUnityLoadsTheConfigAndCachesTheMedia() throws Exception {
        activate("12345678", CONFIG, "VN");

        assertTrue(InHouseDataHelper.GetInHouseDataHelper().isInitial);
        assertEquals(ITEM, InHouseDataHelper.GetInHouseDataHelper().nextAdsItem.bundle_id);
        // banner.png is not expected in the cache because its variant streams.
        assertTrue(cached("video.mp4").isFile() && cached("image.png").isFile() && cached("full.png").isFile());
        // Only the video and full-banner init events reach Unity, and in this order.
        assertEquals(Arrays.asList("videoads_init", "fullads_init"), unity());
    }

    @Test
    public void rewardedVideoPlaysWithoutCloseButtonAndReportsItsClose() throws Exception {
        activate("12345678", CONFIG, "VN");
        InHouseAdsPlugin.ShowRewardAds();
        ActivityController<InHouseVideoActivity> video = open(InHouseVideoActivity.class);

        // The intent's data starts with the store link and the cached video path, separated by
        // semicolons.
        assertTrue(video.get().getIntent().getStringExtra("data").startsWith(STORE + ";" + cached("video.mp4") + ";"));
        assertNotNull(posted("videoads_show"));
        View closeTop = video.get().findViewById(R.id.buttonCloseTop);
        // Neither close button is visible at the start; runUntil then advances time until the top
        // one, chosen by close_location, appears.
        assertFalse(closeTop.isShown() || video.get().findViewById(R.id.buttonCloseBottom).isShown());
        runUntil(closeTop::isShown);
        closeTop.performClick();
        drain();
        assertTrue(video.get().isFinishing());
        assertNotNull(posted("videoads_close"));
        assertTrue(unity().containsAll(Arrays.asList("videoads_show", "videoads_close")));
    }

    @Test
    public void interstitialTapOpensTheStore() throws Exception {
        activate("12345678", CONFIG, "VN");
        InHouseAdsPlugin.ShowIntertitialAds();
        ActivityController<InHouseVideoActivity> ad = open(InHouseVideoActivity.class);
        assertNotNull(posted("fullads_show"));

        ad.get().findViewById(R.id.backgroundButton).performClick();
        drain();
        assertOpened(STORE);
        assertNotNull(posted("fullads_click"));
        // Besides opening the store, the click is also posted to /click, the path of the variant's
        // app_link.
        assertTrue(requested("POST /click data="));
    }

    @Test
    public void bannerShowsItsStreamedImageOnTheGameAndOpensTheStore() throws Exception {
        activate("12345678", CONFIG, "VN");
        InHouseAdsPlugin.ShowBannerAds();
        // The banner goes onto the game activity itself, so draining is enough and no activity is
        // opened.
        drain();

        ImageView banner = game.findViewById(R.id.bannerImageView);
        assertTrue(banner.isShown());
        assertNotNull(banner.getDrawable());
        // The streamed image is fetched from the back end when the banner is shown, not read from
        // the cache.
        assertTrue(requested("GET /banner.png"));
        assertNotNull(posted("bannerads_show"));
        banner.performClick();
        drain();
        assertOpened(STORE);
        assertNotNull(posted("bannerads_click"));
    }

    @Test
    public void fullBannerOpensItsOwnScreenAndReportsItsItem() throws Exception {
        activate("12345678", CONFIG, "VN");
        InHouseAdsPlugin.ShowBannerFullAds();
        ActivityController<InHouseBannerFullActivity> full = open(InHouseBannerFullActivity.class);

        ImageView image = full.get().findViewById(R.id.bannerFullImageView);
        assertTrue(image.isShown());
        assertNotNull(image.getDrawable());
        image.performClick();
        drain();
        assertOpened(STORE);
        // The click event carries the advertised item's bundle id.
        assertTrue(posted("bannerads_full_click").contains("\"event_params_received_game\":\"" + ITEM + "\""));
        full.get().findViewById(R.id.buttonClose).performClick();
        assertTrue(full.get().isFinishing());
    }

    @Test
    public void adNetworkInfoOpensThePublisherPage() throws Exception {
        activate("12345678", CONFIG, "VN");
        InHouseAdsPlugin.ShowRewardAds();
        ActivityController<InHouseVideoActivity> video = open(InHouseVideoActivity.class);

        video.get().findViewById(R.id.InfoAdNetworkTop).performClick();
        // This link is not in CONFIG, so it comes from the plug-in rather than from the ad's data.
        assertOpened("https://publisher.example/");
    }
}
