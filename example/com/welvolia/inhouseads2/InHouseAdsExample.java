// The example: plays Unity's part for the plug-in against the stand-in ad back end of stubs/,
// with Robolectric standing for Android. Run it with `mvn -q test -Pexample`.
package com.welvolia.inhouseads2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.welvolia.backend.AdsBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Drives the plug-in as the Unity side would: it starts it against the local ad back end, then
 * shows each ad type in turn and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class InHouseAdsExample {
    private Activity game;
    /**
     * Holds the plug-in's AsyncTask work until runAll, so drain decides when background steps run.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Test
    public void run() throws Exception {
        // Must come before ActiveUnity, so that the plug-in's first tasks already go to this
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        AdsBackend backend = new AdsBackend(new File("example/data"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any plug-in call, since those calls take no activity argument.
        UnityPlayer.currentActivity = game;

        // A device's decoder knows each video's length and size; Robolectric's media classes have to be told them.
        File cache = new File(game.getFilesDir(), "AmaCP");
        for (String video : new String[] {"spacerunner.mp4", "farmtales.mp4"}) {
            String path = new File(cache, video).getPath();
            // MediaInfo gives a duration of 2000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "112");
        }

        // A single semicolon-separated string, whose fifth field is the config address: the back
        // end's base followed by config.json.
        InHouseAdsPlugin.ActiveUnity("12345678-90ab;com.welvolia.game;1.0;Game;" + backend.base()
                + "config.json;true;mobile;Google;Pixel 9;Android 15");
        // Lets the config load and the downloads finish before the cache folder is listed.
        drain();
        System.out.println("example: cached in files/AmaCP/: " + Arrays.toString(cache.list()));

        System.out.println("example: ShowRewardAds()");
        InHouseAdsPlugin.ShowRewardAds();
        ActivityController<InHouseVideoActivity> video = open(InHouseVideoActivity.class);
        // Polls until the top close button is shown, rather than clicking at once as the
        // interstitial step does.
        runUntil(() -> video.get().findViewById(R.id.buttonCloseTop).isShown());
        video.get().findViewById(R.id.buttonCloseTop).performClick();
        // Runs the activity's teardown before the next ad is requested.
        video.pause().stop().destroy();

        System.out.println("example: ShowIntertitialAds()");
        InHouseAdsPlugin.ShowIntertitialAds();
        ActivityController<InHouseVideoActivity> interstitial = open(InHouseVideoActivity.class);
        interstitial.get().findViewById(R.id.buttonCloseTop).performClick();
        interstitial.pause().stop().destroy();

        System.out.println("example: ShowBannerAds()");
        InHouseAdsPlugin.ShowBannerAds();
        drain();

        System.out.println("example: ShowBannerFullAds()");
        InHouseAdsPlugin.ShowBannerFullAds();
        ActivityController<InHouseBannerFullActivity> full = open(InHouseBannerFullActivity.class);
        full.get().findViewById(R.id.buttonClose).performClick();
        full.pause().stop().destroy();

        // Finishes pending tasks before the back end stops, so that none of them meets a stopped
        // server.
        drain();
        backend.stop();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> activityClass) {
        drain();
        // Takes the Intent the plug-in last started from the game activity, then creates, starts
        // and resumes that activity with it; the drain before this lets the start request happen
        // first.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, shadowOf(game).getNextStartedActivity()).setup();
        drain();
        return controller;
    }

    /** Runs the main looper and the plug-in's background tasks until neither has anything left to do. */
    private void drain() {
        // Loops because each side can feed the other. For example, a finished background download
        // posts its result to the main looper, and a main-looper step can queue new background
        // work. The loop ends only when runAll ran nothing and the looper is idle.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Lets the main looper's clock and the activities' own threads run until done. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, each sleeping in real time for threads the
        // activities start themselves and advancing the looper's clock by the same amount.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            drain();
        }
        // Checks once more after the loop, because the last round may have met the condition.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
