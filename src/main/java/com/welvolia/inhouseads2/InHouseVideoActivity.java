/*
 * Shows a full-screen in-house ad built from a semicolon-separated "data" intent extra. If a video
 * path is available it plays through ExoPlayer; otherwise it shows a static or GIF background
 * image; with neither it shows a typed-out app name. ShowVideoAds parses the fields into member
 * strings, sets up the icon, badge, margins and close buttons, then either calls SetupVideo or
 * loads the image. The player's ready state starts ProgressBar, whose last step reports the end
 * and shows an end card. Each event goes to the static callback only for interstitial or
 * rewarded-video ad types, and back navigation works only while a close button is visible.
 */
package com.welvolia.inhouseads2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvolia.inhouseads2.InHouseAdsPlugin.AdsType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The VideoRendererEventListener methods below only log or do nothing; all playback handling
 * happens in the Player.EventListener added in SetupVideo.
 */
public class InHouseVideoActivity extends Activity implements VideoRendererEventListener {
    private static final String TAG = "AmaCP";
    private SimpleExoPlayer player;
    private SimpleExoPlayerView simpleExoPlayerView;
    private ImageView backgroundArea;
    private ImageView backgroundImageView;
    private ImageView noAdsIcon;
    private ImageView endCardImageView;
    private ImageView endCardVideo;
    private Button iconArea;
    /**
     * Player view margins read from field 5 as left,top,right,bottom; they stay 0 unless that
     * field splits into exactly four integers, and SetupVideo scales them by screen size.
     */
    private int vTop = 0;
    private int vLeft = 0;
    private int vBottom = 0;
    private int vRight = 0;
    private Button buttonCloseTop;
    private Button buttonCloseBottom;

    private TypeWriter noAdsAppName;
    /**
     * Each link starts as an empty string rather than null, so the length and contains checks
     * later on work even when no data extra was parsed.
     */
    private String storeLink = "";
    private String videoLink = "";
    private String imageLink = "";
    private String iconLink = "";
    /**
     * Any value containing "top", in any case, puts the close button at the top; any other value,
     * including empty, puts it at the bottom.
     */
    private String closestatus = "";
    private String showAdsType = "";

    private String badgeType = "";
    private Button tagType;
    private FrameLayout videoLayout;

    /**
     * Delay in seconds before ShowCloseButton runs; zero or negative shows the button at once.
     */
    private float timeDelayButtonClose = 0.0f;
    /**
     * When true, a non-looping video that ends hides the player and its overlays, then reveals the
     * top close button 3000 ms later.
     */
    private boolean bannerAtEnd = false;
    private Button buttonInfoAdNetworkTop;
    private Button buttonInfoAdNetworkBottom;


    private ProgressBar progressBarVideo;
    /**
     * Step counter from 0 to 100 advanced by ProgressBar's worker thread; ShowVideoAds resets it
     * to 0 before any video starts.
     */
    private int progressStatus = 0;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * ProgressBar's worker thread run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Keeps ProgressBar from starting a second worker when the player reports STATE_READY again,
     * for example after the seek in onResume.
     */
    private boolean isActiveProcessBar = false;

    /**
     * Static receiver for all ad events; getAmaActionCallback fills it with the plugin singleton
     * if nothing set it first.
     */
    public static AmaActionCallback amaActionCallback;
    /**
     * Playback position saved by onPause and sought to by onResume; it is 0 before the first
     * pause.
     */
    long currentPos = 0;
    boolean isActiveVideo = false;
    /**
     * Upper bound for onPlayerError: re-preparation happens while countPlayerError, checked before
     * incrementing, is still below this value.
     */
    private static final int MAX_PLAYER_RETRY = 3;
    private int countPlayerError = 0;
    Context mContext;

    public void setContext(Context aContext) {
        mContext = aContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup happens in ShowVideoAds; savedInstanceState is passed on so it can skip
        // parsing the intent when the activity is recreated.
        ShowVideoAds(savedInstanceState);
    }

    /**
     * setContentView must run before any findViewById below. RequestAdsSuccess is reported before
     * the layout exists and ShowAdsSuccess at the very end, whichever display branch was taken.
     */
    private void ShowVideoAds(Bundle savedInstanceState) {
        isActiveProcessBar = false;
        progressStatus = 0;
        RequestAdsSuccess();
        setContentView(R.layout.video_ads_layout);
        videoLayout = findViewById(R.id.VideoLayout);
        videoLayout.setVisibility(View.VISIBLE);
        noAdsIcon = findViewById(R.id.no_ads_icon);
        noAdsIcon.setVisibility(View.INVISIBLE);
        noAdsAppName = findViewById(R.id.no_ads_app_name);
        noAdsAppName.setVisibility(View.INVISIBLE);
        buttonCloseTop = findViewById(R.id.buttonCloseTop);
        progressBarVideo = findViewById(R.id.progressBar);
        progressBarVideo.setVisibility(View.INVISIBLE);

        // The two info buttons swap roles: the bottom one starts visible, and the top one replaces
        // it once the video reaches STATE_READY; both report OnInfoAdNetwork.
        buttonInfoAdNetworkTop = findViewById(R.id.InfoAdNetworkTop);
        buttonInfoAdNetworkTop.setVisibility(View.INVISIBLE);
        buttonInfoAdNetworkTop.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getAmaActionCallback().OnInfoAdNetwork();
            }
        });

        buttonInfoAdNetworkBottom = findViewById(R.id.InfoAdNetworkBottom);
        buttonInfoAdNetworkBottom.setVisibility(View.VISIBLE);
        buttonInfoAdNetworkBottom.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getAmaActionCallback().OnInfoAdNetwork();

            }
        });

        // Both close buttons route through OnCloseUI, which forces the back-press gate open before
        // closing.
        buttonCloseTop.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                OnCloseUI();
            }
        });
        buttonCloseBottom = findViewById(R.id.buttonCloseBottom);
        buttonCloseBottom.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                OnCloseUI();
            }
        });
        // Both close buttons start hidden; ShowCloseButton, the 5-second HideButtonClose timer or
        // ShowAdsEnd reveal them later.
        buttonCloseTop.setVisibility(View.INVISIBLE);
        buttonCloseBottom.setVisibility(View.INVISIBLE);

        // The background button, background image views and end cards all count as a store click:
        // OnClickStore reports the click for the current ad type and then closes the ad.
        Button backgroundButton = findViewById(R.id.backgroundButton);
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnClickStore();
            }
        });

        backgroundArea = findViewById(R.id.background);
        backgroundArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnClickStore();
            }
        });

        backgroundImageView = findViewById(R.id.backgroundImageView);
        backgroundImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnClickStore();
            }
        });
        // Clears any drawable left on the image view so only an image loaded in this run can
        // appear.
        backgroundImageView.setImageDrawable(null);
        backgroundArea.setVisibility(View.INVISIBLE);
        backgroundImageView.setVisibility(View.INVISIBLE);


        endCardImageView = findViewById(R.id.EndCardImageView);
        endCardImageView.setVisibility(View.INVISIBLE);
        endCardImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnClickStore();
            }
        });

        endCardVideo = findViewById(R.id.EndCard);
        endCardVideo.setVisibility(View.INVISIBLE);
        endCardVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnClickStore();
            }
        });
        endCardVideo.setVisibility(View.INVISIBLE);
        endCardImageView.setVisibility(View.INVISIBLE);

        tagType = findViewById(R.id.tagType);
        iconArea = findViewById(R.id.iconarea);
        // Top and bottom margin applied to inhouselayout when field 5 has four parts; it starts at
        // 0.
        int margins = 0;
        FrameLayout layout = findViewById(R.id.inhouselayout);
        // Parsing happens only on a fresh start; when the activity is recreated from saved state,
        // no fields are read, no video is set up and the links stay empty.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            String desc = "";
            if (extras != null) {
                desc = extras.getString("data");
                if (desc != null && desc.length() > 0) {
                    // At least 12 fields are required (indexes 0 to 11); for example
                    // "s;v;i;c;top;10,20,10,20;t;loop;new;true;2.5;1" splits into exactly 12.
                    // Index 15 is read later only when present.
                    String[] dataArray = desc.split(";");
                    if (dataArray != null && dataArray.length > 11) {
                        storeLink = dataArray[0];
                        videoLink = dataArray[1];
                        imageLink = dataArray[2];
                        iconLink = dataArray[3];
                        closestatus = dataArray[4];
                        String pos = dataArray[5];
                        // Icon links of 11 or more characters are either downloaded
                        // asynchronously, when they contain "http" anywhere, or decoded from a
                        // local file. Shorter links just show the icon button with its layout
                        // background.
                        if (iconLink != null && iconLink.length() > 10) {
                            if (iconLink.contains("http")) {
                                iconArea.setVisibility(View.INVISIBLE);
                                new DownloadImage().execute(iconLink, "icon");
                            } else {
                                try {
                                    File f = new File(iconLink);
                                    FileInputStream in = new FileInputStream(f);
                                    Bitmap bMap = BitmapFactory.decodeStream(in);
                                    Drawable d = new BitmapDrawable(getResources(), bMap);
                                    if (bMap != null) {
                                        iconArea.setBackground(d);
                                        int w = bMap.getWidth();
                                        int h = bMap.getHeight();
                                        // Height in dp from the icon's aspect ratio: a 200x100
                                        // icon gives 60 × 0.5 = 30, and 30 / (166/900 ≈ 0.18444) ≈
                                        // 162.65 dp, which becomes about 325 px on a density-2
                                        // screen.
                                        float ratio = ((60 * (h * 1.0f / w)) / (166 * 1.0f / 900));
                                        ratio = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ratio, getBaseContext().getResources().getDisplayMetrics());
                                        iconArea.getLayoutParams().height = (int) (ratio);
                                    }
                                    in.close();
                                    // The icon button is made visible even when decodeStream
                                    // returned null, in which case it keeps its layout background.
                                    iconArea.setVisibility(View.VISIBLE);
                                } catch (FileNotFoundException e) {
                                    Log.d(TAG, "Exception Loading Image:" + e.getMessage());
                                } catch (IOException e) {
                                    Log.d(TAG, "Exception Loading Image:" + e.getMessage());
                                } catch (Exception e) {
                                    Log.d(TAG, "Exception Loading Image:" + e.getMessage());
                                }
                            }
                        } else {
                            iconArea.setVisibility(View.VISIBLE);
                        }
                        // The remaining fields are read by fixed index: 6 is the shown-ads type, 7
                        // the loop flag, 8 the badge, 9 the end-banner flag, 10 the close delay
                        // and 11 the install animation type.
                        showAdsType = dataArray[6];
                        String loopVideo = dataArray[7];
                        badgeType = dataArray[8];
                        // parseBoolean yields true only for "true" in any case; every other value,
                        // including empty, turns the end banner off.
                        bannerAtEnd = Boolean.parseBoolean(dataArray[9]);
                        timeDelayButtonClose = Float.parseFloat(dataArray[10]);
                        // The parsed type is passed, but AnimationInstallIcon only hides the
                        // install button.
                        AnimationInstallIcon(Integer.parseInt(dataArray[11]));

                        // The last cached entry becomes the video to play
                        for (String key : InHouseAdsPlugin.getInstance().mapCacheImage.keySet()) {
                            // The map's iteration order decides which entry wins. With an empty
                            // map, videoLink keeps the value from field 1.
                            videoLink = InHouseAdsPlugin.getInstance().mapCacheImage.get(key).toString();
                        }
                        // Set resize for video
                        if (pos.length() > 0) {
                            // Anything other than exactly four comma-separated values leaves all
                            // four margins at 0.
                            String[] margin_video = pos.split(",");
                            if (margin_video.length == 4) {
                                vLeft = Integer.parseInt(margin_video[0]);
                                vTop = Integer.parseInt(margin_video[1]);
                                vRight = Integer.parseInt(margin_video[2]);
                                vBottom = Integer.parseInt(margin_video[3]);
                                // Real display pixels replace the 640x1136 defaults in screenW and
                                // screenH. This must run before SetupVideo, which scales the
                                // margins by these values.
                                DisplayMetrics metrics = new DisplayMetrics();
                                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                int bHeight = metrics.heightPixels;
                                int bWidth = metrics.widthPixels;
                                this.bHeight = bHeight;
                                this.bWidth = bWidth;
                                screenW = bWidth;
                                screenH = bHeight;
                                if (bHeight < this.bHeight) {
                                    int margin = (bHeight - this.bHeight) / 2;
                                    margins = margin;
                                }

                                // The cast relies on inhouselayout's parent supplying
                                // MarginLayoutParams; the same margin goes on top and bottom.
                                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                                marginParams.setMargins(0, margins, 0, margins);
                                layout.setLayoutParams(marginParams);
                            }
                        }

                        // The video path wins over the image once it is longer than 5 characters.
                        // Field 7 containing "loop" anywhere makes playback repeat.
                        if (videoLink != null && videoLink.length() > 5) {
                            boolean isLoop = loopVideo.contains("loop");
                            SetupVideo(videoLink, isLoop);
                        } else {
                            // Image fallback: an http link is downloaded and set as
                            // backgroundArea's background, while a local path is opened directly.
                            if (imageLink.length() > 5) {
                                if (imageLink.contains("http")) {
                                    backgroundArea.setVisibility(View.VISIBLE);
                                    new DownloadImage().execute(imageLink, "background");
                                } else {
                                    try {
                                        File f = new File(imageLink);
                                        FileInputStream in = new FileInputStream(f);
                                        // Paths containing ".gif" are animated by Glide into
                                        // backgroundArea; other formats are decoded into
                                        // backgroundImageView over a black background.
                                        if (accept(imageLink)) {
                                            backgroundArea.setVisibility(View.VISIBLE);
                                            Glide
                                                    .with(this)
                                                    .load(imageLink).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                    .into(backgroundArea);
                                        } else {
                                            backgroundImageView.setVisibility(View.VISIBLE);
                                            Bitmap bMap = BitmapFactory.decodeStream(in);
                                            Drawable d = new BitmapDrawable(getResources(), bMap);
                                            if (bMap != null) {
                                                backgroundImageView.setBackgroundColor(Color.rgb(0, 0, 0));
                                                backgroundImageView.setImageDrawable(d);
                                            }

                                            Log.d(TAG, "Show PNG/ JPEG image");
                                        }
                                        in.close();
                                    } catch (FileNotFoundException e) {
                                        Log.d(TAG, "Exception Loading Image:" + e.getMessage());
                                    } catch (IOException e) {
                                        Log.d(TAG, "Exception Loading Image:" + e.getMessage());
                                    } catch (Exception e) {
                                        Log.d(TAG, "Exception Loading Image:" + e.getMessage());
                                    }
                                }
                            } else {
                                // No usable video or image: the default background is shown with
                                // the icon and an animated app name taken from field 15.
                                backgroundArea.setVisibility(View.VISIBLE);
                                // split drops trailing empty fields: data without an app name has fewer than 16
                                String appname = dataArray.length > 15 ? dataArray[15] : "";

                                noAdsIcon.setVisibility(View.VISIBLE);
                                noAdsAppName.setVisibility(View.VISIBLE);

                                // The app name appears one character at a time with a delay of 120
                                // per character; an empty name animates nothing.
                                noAdsAppName.setCharacterDelay(120);
                                noAdsAppName.animateText(appname);
                                Log.d(TAG, "Show default ads image");
                            }
                        }

                        // A delay of 2.5 becomes a 2500 ms postDelayed before ShowCloseButton.
                        // Until then both buttons stay hidden, so back presses are ignored.
                        if (timeDelayButtonClose <= 0) {
                            ShowCloseButton();
                        } else {
                            buttonCloseTop.setVisibility(View.INVISIBLE);
                            buttonCloseBottom.setVisibility(View.INVISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ShowCloseButton();
                                }
                            }, (int) (timeDelayButtonClose * 1000));
                        }
                        // Badge: new, best or default
                        if (badgeType == null || badgeType.length() < 1) {
                            // An empty or null badge hides the tag.
                            tagType.setVisibility(View.INVISIBLE);
                        } else {
                            tagType.setVisibility(View.VISIBLE);
                            tagType.setText(badgeType);
                            // Matching is case-insensitive and checks "new" before "best", so
                            // "NewBest" gets type2; a badge with neither word gets type1.
                            if (badgeType.toLowerCase().contains("new")) {
                                tagType.setBackground(getResources().getDrawable(R.drawable.type2));
                            } else if (badgeType.toLowerCase().contains("best")) {
                                tagType.setBackground(getResources().getDrawable(R.drawable.type3));
                            } else {
                                tagType.setBackground(getResources().getDrawable(R.drawable.type1));
                            }
                        }
                    }
                }
            }
        }
        // Reveal the bottom close button after 5 seconds if an image is shown
        HideButtonClose();

        // Callback
        ShowAdsSuccess();
    }

    /**
     * A background thread waits 5000 ms on its own monitor (wait requires holding that lock, hence
     * the synchronized block), then posts to the UI thread. It reveals the bottom close button
     * only if a background image view is showing, ignoring closestatus and the rewarded-video rule
     * in ShowCloseButton.
     */
    public void HideButtonClose() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        wait(5000);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (backgroundArea.isShown() || backgroundImageView.isShown()) {
                                    if (buttonCloseBottom.isShown() == false)
                                        buttonCloseBottom.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Case-sensitive substring test: "ad.gif" and "ad.gifv" return true, while "AD.GIF" returns
     * false and falls back to bitmap decoding.
     */
    public boolean accept(String s) {
        if (s.contains(".gif")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * type is not used; the install button is only hidden.
     */
    public void AnimationInstallIcon(int type) {
        Button buttonInstall = findViewById(R.id.buttonInstall);
        buttonInstall.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs immediately or after the configured delay. It picks the top or bottom button from
     * closestatus, but for rewarded videos both stay hidden, so such ads can only be closed after
     * ShowAdsEnd.
     */
    public void ShowCloseButton() {
        // Close button
        if (closestatus.toLowerCase().contains("top")) {
            buttonCloseTop.setVisibility(View.VISIBLE);
            buttonCloseBottom.setVisibility(View.INVISIBLE);
        } else {
            buttonCloseTop.setVisibility(View.INVISIBLE);
            buttonCloseBottom.setVisibility(View.VISIBLE);
        }
        // Rewarded videos keep the close button hidden

        if (InHouseAdsPlugin.getInstance().adsTypeCurrent == InHouseAdsPlugin.AdsType.RewardVideoAds)
        {
            buttonCloseTop.setVisibility(View.INVISIBLE);
            buttonCloseBottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * time is the video duration in ms, split into 100 steps: 30000 ms gives 300 ms per step, so
     * the bar fills in about 30 seconds. A duration under 100 ms gives a step of 0, so the bar
     * fills without pausing.
     */
    public void ProgressBar(long time) {
        if (isActiveProcessBar) return;
        isActiveProcessBar = true;

        final long time_step = time / 100;
        // Stores the total time in the shared data helper before the timer scheduler is started;
        // each step below also stores the current percent there.
        InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Time = time;
        TimerScheduler.GetTimerScheduler().Scheduler_10sView();

        if (progressBarVideo != null) {
            new Thread(new Runnable() {
                public void run() {
                    // Runs exactly 100 steps from the reset value of 0, re-hiding the background
                    // image views on each step in case a download or timer showed them.
                    while (progressStatus < 100) {
                        progressStatus += 1;
                        InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent = progressStatus;
                        if (backgroundArea.isShown())
                            backgroundArea.setVisibility(View.INVISIBLE);
                        if (backgroundImageView.isShown())
                            backgroundImageView.setVisibility(View.INVISIBLE);
                        // Each step posts its own value: read later, the field may already be 100 for two posts
                        final int progress = progressStatus;
                        // Only the UI-thread runnable touches the bar. The step carrying 100
                        // reports the ad end, which reveals a close button and fires the end
                        // callback, and then shows the end card.
                        handler.post(new Runnable() {
                            public void run() {
                                progressBarVideo.setProgress(progress);

                                if (progress == 100) {
                                    ShowAdsEnd();

                                    EndCardVideoBanner();
                                }
                            }
                        });
                        try {
                            Thread.sleep(time_step);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * The end card follows the same rules as the opening image. An http link is downloaded with
     * tag "EndCard" into endCardImageView. A local GIF hides the backgrounds and the player view
     * and animates into endCardVideo. Other local files are decoded into endCardImageView. Links
     * of 5 characters or fewer show nothing.
     */
    public void EndCardVideoBanner() {
        if (imageLink.length() > 5) {
            if (imageLink.contains("http")) {
                new DownloadImage().execute(imageLink, "EndCard");
            } else {
                try {
                    File f = new File(imageLink);
                    FileInputStream in = new FileInputStream(f);
                    if (accept(imageLink)) {
                        backgroundImageView.setVisibility(View.INVISIBLE);
                        backgroundArea.setVisibility(View.INVISIBLE);
                        simpleExoPlayerView.setVisibility(View.INVISIBLE);
                        endCardVideo.setVisibility(View.VISIBLE);

                        Glide
                                .with(InHouseVideoActivity.this)
                                .load(imageLink)
                                .asGif()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(endCardVideo);
                    } else {
                        endCardImageView.setVisibility(View.VISIBLE);
                        Bitmap bMap = BitmapFactory.decodeStream(in);
                        Drawable d = new BitmapDrawable(getResources(), bMap);
                        if (bMap != null) {
                            endCardImageView.setBackgroundColor(Color.rgb(0, 0, 0));
                            endCardImageView.setImageDrawable(d);
                        }
                    }
                    in.close();
                } catch (FileNotFoundException e) {
                    Log.d(TAG, "Exception Loading Image:" + e.getMessage());
                } catch (IOException e) {
                    Log.d(TAG, "Exception Loading Image:" + e.getMessage());
                } catch (Exception e) {
                    Log.d(TAG, "Exception Loading Image:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Display size in pixels, stored while parsing field 5 and compared there when computing the
     * layout margin.
     */
    public int bHeight;
    public int bWidth;
    /**
     * Default size used for margin scaling when field 5 was not parsed; otherwise both are
     * overwritten with the real display metrics.
     */
    private int screenW = 640;
    private int screenH = 1136;

    /**
     * Builds an ExoPlayer with adaptive track selection, places its view using the scaled margins
     * and a size chosen by orientation, then prepares a looping source. Playback starts as soon as
     * the player is ready.
     */
    public void SetupVideo(String url, final boolean isLoop) {
        // 1. Create a default TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create the player
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.setPlayer(player);
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // 3.Set up resize video size
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) simpleExoPlayerView.getLayoutParams();
        // Margins are given against a 600x1040 reference. On a 1080x1920 screen, scaleW = 1.8 and
        // scaleH ≈ 1.846, so vLeft 20 becomes 36 px and vTop 50 becomes 92 px.
        float scaleW = (float) screenW / 600.0f;
        float scaleH = (float) screenH / 1040.0f;

        int left = (int) (vLeft * scaleW);
        int right = (int) (vRight * scaleW);
        int top = (int) (vTop * scaleH);
        int bottom = (int) (vBottom * scaleH);
        // Landscape always fills the parent. In portrait, a video that is taller than wide (or
        // square) fills the parent, while a wider one gets a fixed 640 px height.
        int orientation = getResources().getConfiguration().orientation;
        // Landscape
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            marginParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            marginParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(url);
                // Missing metadata makes Integer.valueOf throw, so the catch branch applies the
                // same 640 px height as a wide video.
                int videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                retriever.release();
                if (videoWidth <= videoHeight) {
                    marginParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    marginParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                } else {
                    marginParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    marginParams.height = 640;
                }
            } catch (Exception ex) {
                marginParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                marginParams.height = 640;
                ex.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Margins are applied after the size is chosen; with MATCH_PARENT they inset the view from
        // each edge.
        marginParams.setMargins(left, top, right, bottom);
        simpleExoPlayerView.setLayoutParams(marginParams);

        // 4. Build the media source
        Uri videoUri = Uri.parse(url);
        // Produces DataSource instances through which media data is loaded.
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        // Data sources are created with an app-specific user agent and their own bandwidth meter,
        // separate from the one used for track selection.
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "exoplayer2example"), defaultBandwidthMeter);

        // This is the MediaSource representing the media to be played.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // The null handler and listener mean extractor load errors reach the app only through the
        // player listener's onPlayerError.
        ExtractorMediaSource videoSource =
                new ExtractorMediaSource(videoUri, defaultDataSourceFactory, extractorsFactory, null, null);
        // A count of 1 plays the clip once, so STATE_ENDED can be reached; Integer.MAX_VALUE
        // repeats it practically without end.
        int loopCount = 0;
        if (isLoop == false)
            loopCount = 1;
        else
            loopCount = Integer.MAX_VALUE;

        final LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource, loopCount);
        // Prepare
        player.prepare(loopingSource);
        // Image backgrounds are hidden once a video is prepared, so only the player view and its
        // overlays remain.
        backgroundArea.setVisibility(View.INVISIBLE);
        backgroundImageView.setVisibility(View.INVISIBLE);

        // CallBack event video
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.v(TAG, "Listener-onTimelineChanged...");
            }

            public void onPositionDiscontinuity(int reason) {
                Log.v(TAG, "Listener-onPositionDiscontinuity...");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.v(TAG, "Listener-onShuffleModeEnabledChanged...");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v(TAG, "Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v(TAG, "Listener-onLoadingChanged...isLoading:" + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v(TAG, "Listener-onPlayerStateChanged..." + playbackState);
                // Ready: show the player, swap the info buttons and start the progress bar with
                // the player's duration. Later READY reports do not restart the bar, because
                // ProgressBar returns early once it is active.
                if (playbackState == Player.STATE_READY) {
                    // When video is ready
                    simpleExoPlayerView.setVisibility(View.VISIBLE);

                    buttonInfoAdNetworkBottom.setVisibility(View.INVISIBLE);
                    buttonInfoAdNetworkTop.setVisibility(View.VISIBLE);
                    // Set up process bar:
                    ProgressBar(player.getDuration());
                    Log.e(" Time_duration", Long.toString(player.getDuration()));
                } else if (playbackState == Player.STATE_ENDED) {
                    // End handling applies only to a single play and only when bannerAtEnd is set.
                    // The 3000 ms runnable then shows the top close button whatever closestatus
                    // says.
                    if (isLoop == false) {
                        if (bannerAtEnd) {
                            // Show end banner
                            simpleExoPlayerView.setVisibility(View.INVISIBLE);
                            iconArea.setVisibility(View.INVISIBLE);
                            tagType.setVisibility(View.INVISIBLE);

                            buttonCloseTop.setVisibility(View.INVISIBLE);
                            buttonCloseBottom.setVisibility(View.INVISIBLE);

                            buttonInfoAdNetworkBottom.setVisibility(View.VISIBLE);
                            buttonInfoAdNetworkTop.setVisibility(View.INVISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    buttonCloseTop.setVisibility(View.VISIBLE);
                                    buttonCloseBottom.setVisibility(View.INVISIBLE);
                                }
                            }, 3000);
                        }
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v(TAG, "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v(TAG, "Listener-onPlayerError...");
                // The player is stopped on every error. Since the count is compared before it is
                // incremented, errors 1 to 3 each re-prepare and restart playback, and the fourth
                // leaves the player stopped.
                player.stop();
                // A video that fails on every load is tried again a few times, not for ever
                if (countPlayerError++ < MAX_PLAYER_RETRY) {
                    player.prepare(loopingSource);
                    player.setPlayWhenReady(true);
                }
            }

            @Override
            public void onSeekProcessed() {
                Log.v(TAG, "Listener-onSeekProcessed()...");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v(TAG, "Listener-onPlaybackParametersChanged...");
            }
        });


        // With playWhenReady set, playback begins as soon as preparation reaches STATE_READY.
        player.setPlayWhenReady(true); //run file/link when ready to play.
    }
    /**
     * These VideoRendererEventListener callbacks drive no logic; only onVideoSizeChanged logs the
     * reported size.
     */
    @Override
    public void onDroppedFrames(int count, long elapsedMs) {}

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        Log.v(TAG, "onVideoSizeChanged [ width: " + width + " height: " + height + "]");
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {}

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

    @Override
    public void onVideoInputFormatChanged(Format format) {}

    @Override
    public void onVideoDisabled(DecoderCounters counters) {}

    /**
     * Lazily falls back to the plugin singleton. Because the field is static, a callback assigned
     * before the activity starts stays in use for every later ad.
     */
    public static AmaActionCallback getAmaActionCallback() {
        if (amaActionCallback == null) {
            amaActionCallback = InHouseAdsPlugin.getInstance();
        }
        return amaActionCallback;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()...");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()...");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()...");
        // Resumes playback at the position saved in onPause, or at 0 on the first resume. The seek
        // may report STATE_READY again, which the ProgressBar guard absorbs.
        if (player != null) {
            player.setPlayWhenReady(true);
            player.seekTo(currentPos);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position before pausing so onResume can seek back to it; without a player
        // nothing is recorded.
        if (player != null) {
            isActiveVideo = true;
            currentPos = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
        Log.v(TAG, "onPause()...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()...");
        // Releases the player when the activity is destroyed and resets the plugin's ad state,
        // even when no video was played.
        if (player != null)
            player.release();
        InHouseAdsPlugin.getInstance().Reset();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored unless a close button is visible, such as during the close
        // delay or for rewarded videos before the end. When allowed, the close event for the
        // current type is reported before the activity finishes and playback stops.
        boolean isCloseButton = buttonCloseTop.getVisibility() == View.VISIBLE || buttonCloseBottom.getVisibility() == View.VISIBLE;
        if (isCloseButton) {
            AdsType type = InHouseAdsPlugin.getInstance().adsTypeCurrent;
            if (type == AdsType.IntertitialAds) {
                getAmaActionCallback().OnInterstitialClosed();
            } else if (type == AdsType.RewardVideoAds) {
                getAmaActionCallback().OnRewardVideoClosed();
            }
            super.onBackPressed();
            endCardVideo.setVisibility(View.INVISIBLE);
            backgroundArea.setVisibility(View.INVISIBLE);
            if (player != null)
                player.stop();
        }
    }

    /**
     * Forcing the bottom button visible first satisfies onBackPressed's gate, so this path closes
     * the ad even while close buttons are hidden. Any exception is swallowed.
     */
    public void OnCloseUI() {
        try {
            if (buttonCloseBottom != null)
                buttonCloseBottom.setVisibility(View.VISIBLE);
            Log.d(TAG, "OnClose: ");
            onBackPressed();
            if (player != null)
                player.stop();
        } catch (Exception ex) {

        }
    }

    /**
     * Only interstitial and rewarded-video types produce a callback; other types, and any
     * exception raised by the callback, are silently ignored.
     */
    public void RequestAdsSuccess() {
        try {
            AdsType type = InHouseAdsPlugin.getInstance().adsTypeCurrent;
            if (type == AdsType.IntertitialAds) {
                getAmaActionCallback().OnInterstitialRequestSuccess();
            } else if (type == AdsType.RewardVideoAds) {
                getAmaActionCallback().OnRewardedVideoAdsRequestSuccess();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Same type dispatch as RequestAdsSuccess, here for the show-success events; failures are
     * swallowed.
     */
    public void ShowAdsSuccess() {
        try {
            AdsType type = InHouseAdsPlugin.getInstance().adsTypeCurrent;
            if (type == AdsType.IntertitialAds) {
                getAmaActionCallback().OnInterstitialShowSuccess();
            } else if (type == AdsType.RewardVideoAds) {
                getAmaActionCallback().OnRewardVideoShowSuccess();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Unlike ShowCloseButton, this does not hide the buttons for rewarded videos, so the end of
     * the progress bar is when a rewarded ad first becomes closable. The end event is then
     * reported for the current type.
     */
    public void ShowAdsEnd() {
        try {
            // Close button
            if (closestatus.toLowerCase().contains("top")) {
                buttonCloseTop.setVisibility(View.VISIBLE);
                buttonCloseBottom.setVisibility(View.INVISIBLE);
            } else {
                buttonCloseTop.setVisibility(View.INVISIBLE);
                buttonCloseBottom.setVisibility(View.VISIBLE);
            }
            AdsType type = InHouseAdsPlugin.getInstance().adsTypeCurrent;
            if (type == AdsType.IntertitialAds) {
                getAmaActionCallback().OnInterstitialEnd();
            } else if (type == AdsType.RewardVideoAds) {
                getAmaActionCallback().OnRewardedVideoAdEnded();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reports a click for the current ad type and then closes the ad through OnCloseUI.
     */
    public void OnClickStore() {
        AdsType type = InHouseAdsPlugin.getInstance().adsTypeCurrent;

        if (type == AdsType.IntertitialAds) {
            getAmaActionCallback().OnInterstitialClicked();
        } else if (type == AdsType.RewardVideoAds) {
            getAmaActionCallback().OnRewardedVideoAdClicked();
        }
        OnCloseUI();
    }

    /**
     * Runs on the UI thread after a download. The tag chooses the target: "background" becomes
     * backgroundArea's background, "icon" shows and fills the icon button, and "EndCard" shows
     * endCardImageView with the image. A failed download passes null.
     */
    private void setImage(Drawable result, String type) {
        if (backgroundArea != null) {
            if (type == "background")
                backgroundArea.setBackground(result);
            if (type == "icon") {
                iconArea.setVisibility(View.VISIBLE);
                iconArea.setBackground(result);
            }
            if ("EndCard".equals(type)) {
                endCardImageView.setVisibility(View.VISIBLE);
                endCardImageView.setImageDrawable(result);
            }
        }
    }

    /**
     * Takes two string parameters, the image URL and a target tag. The download runs in
     * doInBackground on a worker thread, and onPostExecute hands the result to setImage on the UI
     * thread.
     */
    public class DownloadImage extends AsyncTask<String, Integer, Drawable> {
        protected Drawable doInBackground(String... ImgUrl) {
            return downloadImage(ImgUrl[0], ImgUrl[1]);
        }

        /**
         * Set in downloadImage on the worker thread and read in onPostExecute, which AsyncTask
         * runs after doInBackground completes.
         */
        private String type = "";

        protected void onPostExecute(Drawable result) {
            setImage(result, type);
        }

        /**
         * Opens the URL stream, decodes it into a bitmap, closes both streams and wraps the bitmap
         * in a drawable. Any exception is logged and null is returned, which setImage then
         * applies.
         */
        private Drawable downloadImage(String _url, String type) {
            this.type = type;
            URL url = null;
            InputStream is = null;
            BufferedInputStream bis = null;
            try {
                url = new URL(_url);
                is = url.openStream();
                bis = new BufferedInputStream(is);
                final Bitmap bitmap = BitmapFactory.decodeStream(bis);
                if (is != null)
                    is.close();
                if (bis != null)
                    bis.close();
                return new BitmapDrawable(bitmap);
            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            }
            return null;
        }
    }

    public void updateContentSize() {
    }
}
