/*
 * Hosts the plug-in under Robolectric. A plain Activity plays the game and
 * UnityPlayer.currentActivity, and an AdsBackend serves media copied into a temporary folder.
 * AsyncTask work waits on a paused executor, and System.out is captured so Unity messages and
 * back-end requests can be read back. Tests build config JSON with config, item and variant and
 * pass it to activate. They then move Android along with drain, runUntil and open, and check the
 * results with unity, posted, requested and cached.
 */
package com.welvolia.inhouseads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.welvolia.backend.AdsBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays Unity's and Android's parts around the plug-in, against the stand-in back end serving a temporary folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    static final String ITEM = "com.welvolia.spacerunner";
    static final String STORE = "market://details?id=" + ITEM;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Activity game;
    protected AdsBackend backend;
    /**
     * Queued AsyncTask work runs only when drain calls runAll, so downloads happen at known
     * points.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startHost() throws Exception {
        resetPlugin();
        ShadowPausedAsyncTask.overrideExecutor(background);
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        String[][] media = {{"spacerunner.mp4", "video.mp4"}, {"spacerunner.png", "image.png"},
                {"farmtales_banner.png", "banner.png"}, {"farmtales_full.png", "full.png"}};
        for (String[] file : media) {
            // These paths are relative to the working directory, and the media are renamed to the
            // names the configs link to.
            Files.copy(Paths.get("example/data", file[0]), folder.getRoot().toPath().resolve(file[1]));
        }
        backend = new AdsBackend(folder.getRoot());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        String video = cached("video.mp4").getPath();
        // Registers the cached video path with a 500 ms duration and no preparation delay, so
        // ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "112");
    }

    @After
    public void stopHost() {
        TimerScheduler.GetTimerScheduler().Stop_10sView();
        backend.stop();
        System.setOut(stdout);
    }

    /** A new start of the game: the plug-in's singletons and the activities' cached callbacks are gone. */
    static void resetPlugin() {
        InHouseAdsPlugin.s_instance = null;
        InHouseAdsPlugin.errorEventCallBack = "";
        InHouseDataHelper.s_instance = null;
        InHouseBanner.s_instance = null;
        InHouseBannerFull.s_instance = null;
        InHouseVideoActivity.amaActionCallback = null;
        InHouseBannerActivity.amaActionCallback = null;
        InHouseBannerFullActivity.amaActionCallback = null;
    }

    static String config(String fields, String... items) {
        // Single quotes keep the Java strings short, and activate turns them into double quotes.
        // fields must end with a comma, as in "'type':'loop3',", because it is spliced in before
        // cross_items.
        return "{'server_link':'{base}','check_ip_link':'{base}geoip.json'," + fields
                + "'cross_items':[" + String.join(",", items) + "]}";
    }

    static String item(String bundle, String variants, String banners) {
        return "{'app_name':'" + bundle + "','bundle_id':'" + bundle + "','cross_game_created_date':'2026-10-01',"
                + "'variants':[" + variants + "],'variants_banner':[" + banners + "]}";
    }

    static String variant(String fields) {
        // Every variant carries the store link and roll_out 100; fields is appended after them, so
        // it must start with a comma.
        return "{'app_link':'{base}click','market_link':'" + STORE + "','roll_out':100" + fields + "}";
    }

    /** Unity's ActiveUnity call, then Android runs until the plug-in has nothing left to do. */
    void activate(String adsId, String config, String country) throws Exception {
        Path root = folder.getRoot().toPath();
        // Every single quote becomes a double quote, so values cannot contain apostrophes.
        Files.writeString(root.resolve("config.json"), config.replace('\'', '"'));
        Files.writeString(root.resolve("geoip.json"), "{\"countryCode\":\"" + country + "\"}");
        // ActiveUnity takes one semicolon-separated string: the ads id first, the game's bundle id
        // second and the config link on the back end fifth.
        InHouseAdsPlugin.ActiveUnity(adsId + ";com.welvolia.game;1.0;Game;" + backend.base()
                + "config.json;true;mobile;Google;Pixel 9;Android 15");
        drain();
    }

    void drain() {
        // Each round idles the main looper and then runs the queued background tasks. It repeats
        // while either still has work, since each can queue work on the other.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Lets the main looper's clock and the activities' own threads run until done. */
    void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms real sleep plus 10 ms of looper time, 5 s in all; the
        // assert fails if done never turns true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            drain();
        }
        assertTrue(done.getAsBoolean());
    }

    <T extends Activity> ActivityController<T> open(Class<T> activityClass) {
        // Takes the next activity the game started, checks its class, and builds it from that
        // intent through setup, which creates, starts and resumes it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        drain();
        return controller;
    }

    void assertOpened(String url) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    File cached(String name) {
        return new File(game.getFilesDir(), "AmaCP/" + name);
    }

    List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage InHouseCrossPromotion.LogEvent ")) {
                // The prefix "UnitySendMessage InHouseCrossPromotion.LogEvent " is 48 characters
                // long, so what remains is the message.
                messages.add(line.substring(48));
            }
        }
        return messages;
    }

    /** The data of the initEvent post for this event, or null. */
    String posted(String event) {
        for (String line : out.toString().split("\n")) {
            // Returns the whole first matching line, which callers can search for any field.
            if (line.startsWith("backend POST /initEvent ") && line.contains("\"event_name\":\"" + event + "\"")) {
                return line;
            }
        }
        return null;
    }

    boolean requested(String line) {
        // The trailing newline makes the match exact, so "GET /banner" would not match a "GET
        // /banner.png" line.
        return out.toString().contains("backend " + line + "\n");
    }
}
