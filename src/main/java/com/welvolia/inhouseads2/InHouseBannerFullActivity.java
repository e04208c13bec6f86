/*
 * Shows a full-screen in-house banner ad: it inflates a layout into the content view and reads a
 * semicolon-separated "data" extra from the launching Intent. It then shows the image from a local
 * file, using the GIF view for .gif paths and the plain ImageView otherwise, or downloads an http
 * link in a background task. Taps on either image go to the AmaActionCallback's
 * OnClickBannerFullAds, the close button runs back navigation, and onStop reports OnBackKey. The
 * image views and parsed links are static, so the download task can reach the view; onDestroy
 * nulls the views and tells InHouseBannerFull the ad closed.
 */
package com.welvolia.inhouseads2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class InHouseBannerFullActivity extends Activity implements View.OnClickListener{
    private Button buttonClose;
    private float timeDelayButtonClose = 0;

    /**
     * Filled lazily by getAmaActionCallback with InHouseAdsPlugin's instance when it is null.
     */
    public static AmaActionCallback amaActionCallback;

    private int _left, _top, _right, _bottom;
    private Window mDialogWindow;
    private FrameLayout bannerLayout;

    /**
     * Static so the static setImage called by DownloadImage can reach it; onDestroy nulls it so a
     * late download finds nothing to update.
     */
    private static ImageView bannerImageView;
    private static GifImageView bannerGifImageView;

    private SimpleExoPlayer player;
    /**
     * Playback position that onResume seeks back to when a player exists.
     */
    long currentPos = 0L;

    private View view         = null;
    /**
     * The parsed links are static, so they keep the values from an earlier launch when a later
     * launch's data has too few fields.
     */
    private static String storeLink = "";
    private static String videoLink = "";
    private static String imageLink = "";
    private static String iconLink  = "";
    private static String closestatus   = "";

    private static String showAdsType = "";
    private static String badgeType = "";

    private static Bundle savedInstanceState;

    Context mContext;
    public void setContext(Context ctx)
    {
        mContext = ctx;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ShowBannerFullAds();
    }

    public void ShowBannerFullAds()
    {
        Activity currentActivity = this;
        // onCreate already runs on the UI thread, so runOnUiThread runs this body at once, inside
        // onCreate.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout layout = currentActivity.findViewById(android.R.id.content);
                // Inflating with the content FrameLayout as root attaches the banner layout to it
                // and returns that root, so the finds below search the whole content view.
                view = View.inflate(currentActivity, R.layout.banner_full_layout, layout);
                bannerGifImageView = view.findViewById(R.id.bannerFull);
                bannerImageView = view.findViewById(R.id.bannerFullImageView);

                bannerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnClickStore();
                    }
                });
                bannerGifImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnClickStore();
                    }
                });

                buttonClose = view.findViewById(R.id.buttonClose);
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnCloseUI();
                    }
                });


                // Both views start hidden; only the one that receives an image is made visible.
                bannerImageView.setVisibility(View.INVISIBLE);
                bannerGifImageView.setVisibility(View.INVISIBLE);

                // This reads the class's static savedInstanceState field, not the Bundle passed to
                // onCreate; the whole load is skipped when it is non-null.
                if(savedInstanceState == null)
                {
                    Bundle extras = getIntent().getExtras();
                    // Without extras nothing is loaded and both views stay hidden.
                    if (extras == null)
                        return;
                    String data = extras.getString("data");
                    if (data != null && data.length() > 0)
                    {
                        String array[] = data.split(";");
                        // The data must split into at least 12 fields, e.g. twelve values joined
                        // by ";", yet only the first five are read: store, video, image, icon and
                        // close status.
                        if(array != null && array.length >11)
                        {
                            storeLink  = array[0];
                            videoLink  = array[1];
                            imageLink  = array[2];
                            iconLink   = array[3];
                            closestatus   = array[4];
                        }
                    }

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int displayHeight = displayMetrics.heightPixels;
                    int displayWidth = displayMetrics.widthPixels;

                    // Image links of five characters or fewer are ignored.
                    if(imageLink.length() > 5)
                    {
                        // Any link containing "http" is fetched by DownloadImage off the UI thread
                        // and shown in the plain ImageView, GIF or not.
                        if(imageLink.contains("http"))
                        {
                            new DownloadImage().execute(imageLink,"banner");
                        }
                        else
                        {
                            try
                            {
                                // Opening and closing the file only checks that it exists and is
                                // readable; a failure jumps to the catch, which logs a warning.
                                InputStream ims = new FileInputStream(new File(imageLink));
                                ims.close();
                                if(accept(imageLink))
                                {
                                    bannerGifImageView.setVisibility(View.VISIBLE);

                                    InputStream mGif = new FileInputStream(imageLink);
                                    try {
                                        // The screen width and height are handed to the GIF view;
                                        // the stream is closed in finally whether or not decoding
                                        // succeeds.
                                        bannerGifImageView.setGifImageResource(mGif,displayWidth,displayHeight,1);
                                    } finally {
                                        mGif.close();
                                    }
                                }
                                else
                                {
                                    // load image as Drawable
                                    bannerImageView.setVisibility(View.VISIBLE);
                                    Bitmap bitmap = BitmapFactory.decodeFile(imageLink);
                                    bannerImageView.setImageBitmap(bitmap);
                                }
                            }
                            catch (Exception ex)
                            {
                                Log.w("Cpro","Cpro Loading Image:" + ex.getMessage());
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * True when the name contains ".gif" anywhere, case sensitive, so "a.gif" and "a.gif.png"
     * match but "a.GIF" does not.
     */
    public static boolean accept(String name)
    {
        if(name.contains(".gif"))
        {
            return true;
        }
        return false;
    }

    /**
     * Close-button handler; any exception thrown by back navigation is swallowed.
     */
    public void OnCloseUI()
    {
        try {
            this.onBackPressed();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Fills the static callback from InHouseAdsPlugin on first use and returns that same object
     * afterwards.
     */
    public static AmaActionCallback getAmaActionCallback()
    {
        if(amaActionCallback == null)
        {
            amaActionCallback = InHouseAdsPlugin.getInstance();
        }
        return amaActionCallback;
    }

    /**
     * OnBackKey is reported each time the screen stops, whether it closed or the user left the
     * app.
     */
    public void onStop()
    {
        super.onStop();
        getAmaActionCallback().OnBackKey();
    }

    public void onStart()
    {
        super.onStart();
    }

    /**
     * Resumes playback at the saved position when a player exists.
     */
    public void onResume() {
        super.onResume();

        if (player != null) {
            player.setPlayWhenReady(true);
            player.seekTo(currentPos);
        }

    }
    /**
     * Releases the player, clears the static views so a pending DownloadImage's setImage returns
     * early, then tells InHouseBannerFull the ad has closed.
     */
    public void onDestroy()
    {
        super.onDestroy();

        if (player != null)
            player.release();
        bannerImageView = null;
        bannerGifImageView = null;
        InHouseBannerFull.getInstance().OnCloseAds();
    }

    public void OnClickStore()
    {
        getAmaActionCallback().OnClickBannerFullAds();
    }

    /**
     * Called on the UI thread from onPostExecute; the type argument is not read.
     */
    private static void setImage(Drawable drawable,String type)
    {
        // Nothing to show: no image, or the screen has closed
        if (drawable == null || bannerImageView == null) return;
        bannerImageView.setImageDrawable(drawable);
        bannerImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes (url, type) as parameters; the network read runs in doInBackground and the view update
     * in onPostExecute on the UI thread.
     */
    public static class DownloadImage extends AsyncTask<String, Integer, Drawable> {

        /**
         * Set from the second parameter inside downloadImage on the background thread, then read
         * by onPostExecute.
         */
        private String type = "";

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            String type = params[1];
            return downloadImage(source,type);
        }

        @Override
        protected void onPostExecute(Drawable result) {

            setImage(result,type);
        }

        private Drawable downloadImage(String source,String type) {
            this.type = type;
            try {
                // Any network or decode failure is logged and null is returned, which setImage
                // ignores.
                InputStream is = new URL(source).openStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                // convert to bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                if(is != null)
                {
                    is.close();
                }
                bis.close();
                // create drawable
                return new BitmapDrawable(bitmap);
            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            }
            return null;
        }
    }

    /**
     * This activity-level listener does nothing; each view has its own listener.
     */
    @Override
    public void onClick(View v) {

    }
}
