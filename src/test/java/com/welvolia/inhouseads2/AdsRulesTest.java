/*
 * Checks the rules the ad jobs rest on, mostly through the same Unity-style activation as the job
 * tests. The rules covered are config parsing and defaults, ads-id roll-out, skipping of installed
 * and own games, the saved-index cycle, and region and variant choice by geo-IP country. The tests
 * also cover failures before init, cut downloads, bounded video retries and a few display edge
 * cases. Tests that activate twice call resetPlugin in between to mimic a restart.
 */
package com.welvolia.inhouseads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The rules that the jobs rest on: config parsing, roll-out, filtering, regions and error paths. */
public class AdsRulesTest extends PluginTestBase {

    @Test
    public void crossDataIsReadWithDefaultsAndNeedsCrossItems() throws Exception {
        InHouseCrossData data = new InHouseCrossData(new JSONObject(config("'type':'loop3',",
                item("a", variant(",'ads_type':0"), variant(",'ads_type':2,'time_show':5")))));
        assertTrue(data.isInitial);
        assertEquals("loop3", data.type);
        // Fields the config leaves out take defaults: roll_out 100, caps_type "session" and
        // time_wait_ads 10.
        assertEquals(100f, data.roll_out, 0);
        assertEquals("session", data.caps_type);
        assertEquals(10f, data.time_wait_ads, 0);
        assertEquals("{base}", data.server_link);
        assertEquals(5, data.cross_items.get(0).variants_banner.get(0).time_show);

        // An empty cross_items list and a config with no cross_items both leave the data
        // uninitialised.
        assertFalse(new InHouseCrossData(new JSONObject(config(""))).isInitial);
        assertFalse(new InHouseCrossData(new JSONObject("{'type':'loop'}")).isInitial);
    }

    @Test
    public void rollOutComparesTheAdsIdsFirstTwoDigits() throws Exception {
        // The test expects the first two digits of the ads id, 6 and 1, to read as 61, above
        // roll_out 60, so the config is dropped; 6 and 0 give 60, which passes.
        activate("a6b1-2345", config("'roll_out':60,'index_update':1,", item(ITEM, variant(""), "")), "VN");
        assertFalse(InHouseDataHelper.GetInHouseDataHelper().isInitial);

        resetPlugin();
        activate("a6b0-2345", config("'roll_out':60,'index_update':2,", item(ITEM, variant(""), "")), "VN");
        assertTrue(InHouseDataHelper.GetInHouseDataHelper().isInitial);
    }

    @Test
    public void installedAndOwnGamesAreSkippedAndTheSavedIndexWraps() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.welvolia.installed";
        shadowOf(game.getPackageManager()).installPackage(installed);
        String[] items = new String[13];
        items[0] = item("com.welvolia.installed", variant(""), "");
        // This is the bundle id activate passes for the game, so it and the installed package are
        // both dropped, leaving 11 of 13 items.
        items[1] = item("com.welvolia.game", variant(""), "");
        for (int i = 0; i < 11; i++) {
            items[i + 2] = item("i" + i, variant(""), "");
        }
        activate("12345678", config("'type':'loop',", items), "VN");
        InHouseDataHelper helper = InHouseDataHelper.GetInHouseDataHelper();
        assertEquals(11, helper.inHouseAdsData.cross_items.size());
        assertEquals("i0", helper.nextAdsItem.bundle_id);

        // Each case gives a type, a saved index and the expected next item. 'loopN' wraps after N
        // items (loop3 at index 3 gives i0) and plain 'loop' wraps after all 11. 'Loop' does not
        // act as 'loop': it gives i0 at index 4, where 'loop' would give i4.
        String[][] cases = {{"loop", "10", "i10"}, {"loop", "11", "i0"}, {"loop3", "2", "i2"}, {"loop3", "3", "i0"},
                {"loop5", "4", "i4"}, {"loop5", "5", "i0"}, {"loop10", "9", "i9"}, {"loop10", "10", "i0"}, {"Loop", "4", "i0"}};
        for (String[] c : cases) {
            helper.inHouseAdsData.type = c[0];
            InHouseAdsPlugin.getInstance().SetCacheInt(InHouseAdsPlugin.PREF_AMA_INDEX, Integer.parseInt(c[1]));
            InHouseAdsPlugin.getInstance().OnRewardedVideoAdsRequestSuccess();
            assertEquals(Arrays.toString(c), c[2], helper.nextAdsItem.bundle_id);
        }
    }

    @Test
    public void itemsWithoutAFullBannerInitAndShowNoFullBanner() throws Exception {
        activate("12345678", config("", item(ITEM, variant(",'video_link':'{base}video.mp4'"),
                variant(",'image_link':'{base}banner.png','ads_type':1"))), "VN");
        assertTrue(InHouseDataHelper.GetInHouseDataHelper().isInitial);
        assertTrue(cached("video.mp4").isFile());

        InHouseAdsPlugin.ShowBannerFullAds();
        drain();
        // No started activity shows that the full-banner request was dropped.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void regionsFollowTheGeoIpCountry() throws Exception {
        // The config's regions exclude the geo-IP country VN, so the config is rejected after the
        // geo-IP lookup.
        activate("12345678", config("'region':'th,us',", item(ITEM, variant(""), "")), "VN");
        assertTrue(requested("GET /geoip.json"));
        assertFalse(InHouseDataHelper.GetInHouseDataHelper().isInitial);

        resetPlugin();
        activate("12345678", config("'region':'th,vn',", item(ITEM,
                variant(",'region_ads':'all','creative_name':'all'") + ","
                        + variant(",'region_ads':'vn','creative_name':'vn','roll_out':1") + ","
                        + variant(",'region_ads':'others','creative_name':'others'"), "")), "VN");
        assertTrue(InHouseDataHelper.GetInHouseDataHelper().isInitial);
        // The variant for region vn wins over 'all' and 'others' even with a roll_out of 1.
        assertEquals("vn", InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar.creative_name);
    }

    @Test
    public void showsBeforeInitFailWithTheirReasonAndAnEmptyAdsIdLoadsNoConfig() throws Exception {
        InHouseAdsPlugin.ShowRewardAds();
        InHouseAdsPlugin.ShowIntertitialAds();
        // Each message is the event name with the reason appended directly, since unity() keeps
        // all text after the prefix.
        assertTrue(unity().containsAll(Arrays.asList("videoads_errornull inHouseAdsData", "fullads_errornull inHouseAdsData")));

        activate("", config("", item(ITEM, variant(""), "")), "VN");
        // With an empty ads id the config is never requested, so the plug-in stays uninitialised.
        assertFalse(requested("GET /config.json"));
        assertFalse(InHouseDataHelper.GetInHouseDataHelper().isInitial);
    }

    @Test
    public void downloadsCutPartwayLeaveNoCachedFile() throws Exception {
        // A loopback socket on a free port; leaving the try block closes it, which ends the server
        // thread.
        try (ServerSocket cut = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> answerEachRequestCutPartway(cut));
            server.start();
            String base = "http://127.0.0.1:" + cut.getLocalPort() + "/";
            activate("12345678", config("", item(ITEM, variant(",'video_link':'" + base + "video.mp4','image_link':'" + base + "image.png'"),
                    variant(",'image_link':'" + base + "full.png','ads_type':2,'loading_type':'cached'"))), "VN");
        }
        // exists() rather than isFile(), so nothing at all, partial file or otherwise, may be left
        // at these paths.
        assertFalse(cached("video.mp4").exists() || cached("image.png").exists() || cached("full.png").exists());
    }

    /** Sends the start of a chunked body and closes the connection, as a network that drops mid-download leaves it. */
    private static void answerEachRequestCutPartway(ServerSocket server) {
        try {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    }
                    // The chunk header 400 is hex for 1024 bytes, but only 10 follow before the
                    // socket closes, so the body ends early.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n0123456789"
                            .getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException closed) {
        }
    }

    @Test
    public void aVideoThatFailsOnEveryLoadIsTriedOnlyAFewTimes() throws Exception {
        activate("12345678", AdsJobsTest.CONFIG, "VN");
        // Every load of the cached video throws, so each attempt ends in a player error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(cached("video.mp4").getPath()), new IOException("unreadable"));
        InHouseAdsPlugin.ShowIntertitialAds();
        // The activity is built with create only and then given at most 20 single main-looper
        // tasks, so an endless retry loop cannot hang the test the way drain would.
        Robolectric.buildActivity(InHouseVideoActivity.class, shadowOf(game).getNextStartedActivity()).create();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Exactly 4 onPlayerError logs within those 20 tasks, which bounds the retries.
        assertEquals(4, ShadowLog.getLogsForTag("AmaCP").stream().filter(log -> log.msg.equals("Listener-onPlayerError...")).count());
    }

    @Test
    public void aRewardedVideoReportsItsEndOnce() throws Exception {
        activate("12345678", AdsJobsTest.CONFIG, "VN");
        InHouseAdsPlugin.ShowRewardAds();
        open(InHouseVideoActivity.class);
        // The progress thread runs its hundred steps while their posts wait on the main looper
        for (int i = 0; i < 500 && InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent < 100; i++) {
            // Bounded at 500 sleeps of 10 ms, 5 s in all, in case the progress never reaches 100.
            Thread.sleep(10);
        }
        drain();
        // Once drained, all the queued progress posts run together, yet the end is reported only
        // once.
        assertEquals(1, unity().stream().filter("videoads_end"::equals).count());
    }

    @Test
    public void anAdWithoutAppNameOrMediaShowsTheDefaultScreen() throws Exception {
        activate("12345678", config("", item(ITEM, variant(""), "").replace("'app_name':'" + ITEM + "'", "'app_name':''")), "VN");
        InHouseAdsPlugin.ShowIntertitialAds();
        ActivityController<InHouseVideoActivity> ad = open(InHouseVideoActivity.class);
        // no_ads_icon is the fallback view when the ad has neither a name nor media.
        assertTrue(ad.get().findViewById(R.id.no_ads_icon).isShown());
    }

    @Test
    public void aFullBannerAskedForBeforeInitShowsOnceReady() throws Exception {
        // This call comes before any config; open then requires the first activity started to be
        // the full-banner screen.
        InHouseAdsPlugin.ShowBannerFullAds();
        activate("12345678", AdsJobsTest.CONFIG, "VN");
        InHouseAdsPlugin.ShowBannerFullAds();
        open(InHouseBannerFullActivity.class);
    }

    @Test
    public void aSecondBannerTakesThePlaceOfTheFirst() throws Exception {
        activate("12345678", AdsJobsTest.CONFIG, "VN");
        InHouseAdsPlugin.ShowBannerAds();
        drain();
        InHouseAdsPlugin.ShowBannerAds();
        drain();

        // One child in the content view after two shows means the second banner replaced the first
        // instead of stacking.
        assertEquals(1, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
        ImageView banner = game.findViewById(R.id.bannerImageView);
        assertTrue(banner.isShown() && banner.getDrawable() != null);
    }
}
