/*
 * Shows an image banner as an overlay on the current Unity host activity and sends taps on it to
 * the action callback. ShowBannerAds inflates an overlay into the activity's content frame,
 * replacing the previous one. It then loads a remote link through the DownloadImage background
 * task, or loads a local file directly, using the GIF view when the path contains ".gif" and the
 * plain image view otherwise. Views and links are static, so only the most recently inflated
 * overlay is tracked, and the task's result lands in that overlay's image view. As a dialog
 * fragment, its lifecycle hooks record saved state, report the back key on stop, and resume or
 * release a player if one is set.
 */
package com.welvolia.inhouseads2;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class InHouseBannerActivity  extends DialogFragment  implements View.OnClickListener {
    Context mContext;
    /**
     * Static so the static setImage, called when a download finishes, can reach the image view of
     * the latest overlay.
     */
    private static ImageView bannerImageView;
    private static GifImageView bannerGifImageView;
    private FrameLayout bannerLayout;
    private static String  imageLink  = "" , iconLink = "",videoLink = "",badgeType = "";
    private static String  closestatus  = "",  showAdsType = "";
    private static  String storeLink = "";
    /**
     * Overwritten in turn by onCreate, onViewCreated and onActivityCreated, so it holds whichever
     * bundle was passed most recently.
     */
    private static Bundle savedInstanceState;
    private  float timeDelayButtonClose= 0f;
    private  int _left , _top,_right,_bottom ;
    private Window mDialogWindow;
    public static AmaActionCallback amaActionCallback;
    private View view = null;
    private SimpleExoPlayer player;
    /**
     * Playback position that onResume seeks the player back to.
     */
    long currentPos=0;

    /**
     * Returns a new fragment on every call, with the number stored under the "num" argument.
     */
    public static InHouseBannerActivity getInstance(int num) {
        InHouseBannerActivity fragment = new InHouseBannerActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("num", num);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InHouseBannerActivity.savedInstanceState = savedInstanceState;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.banner_ads_layout, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InHouseBannerActivity.savedInstanceState = savedInstanceState;

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the dialog is built, so the Holo light dialog theme and the
        // missing title bar take effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        InHouseBannerActivity.savedInstanceState = savedInstanceState;
    }
    /**
     * Can be called from any thread, because all view work is posted to the UI thread.
     * UnityPlayer.currentActivity must be non-null when this is called.
     */
    public void ShowBannerAds(final String finalImageLink){
        final Activity currentActivity = UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout mainContainer = currentActivity.findViewById(android.R.id.content);
                // A new banner takes the place of the one shown before
                if (bannerImageView != null) mainContainer.removeView((View) bannerImageView.getParent());
                // Inflated with attachToRoot false so the container supplies layout params; it is
                // then added explicitly.
                view = currentActivity.getLayoutInflater().inflate(R.layout.overlay_layout, mainContainer, false);
                mainContainer.addView(view);

                bannerGifImageView  = view.findViewById(R.id.banner);
                bannerImageView = view.findViewById(R.id.bannerImageView);
                bannerImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        OnClickStore();
                    }
                });
                bannerGifImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        OnClickStore();
                    }
                });

                // Both views stay hidden until the source is known, and only the view matching the
                // content is shown.
                bannerImageView.setVisibility(View.INVISIBLE);
                bannerGifImageView.setVisibility(View.INVISIBLE);
                imageLink = finalImageLink;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                currentActivity.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                // Links of five characters or fewer leave both views invisible; for example
                // "a.png" has length 5 and is skipped.
                if (imageLink.length() > 5) {
                    // Any link containing "http", including https, is downloaded; anything else is
                    // treated as a local file path.
                    if (imageLink.contains("http")) {
                        // A downloaded banner always ends up in bannerImageView as a bitmap, even
                        // for a .gif link.
                        new DownloadImage().execute(imageLink, "banner");
                    } else {
                        try {
                            // Throws if the local file does not exist
                            FileInputStream fis = new FileInputStream(new File(imageLink));
                            // Closed at once, because this open only checks that the file can be
                            // read.
                            fis.close();

                            if (accept(imageLink))
                            {
                                bannerGifImageView.setVisibility(View.VISIBLE);
                                InputStream in = new FileInputStream(imageLink);
                                try {
                                    // The stream is closed in the finally block whether or not
                                    // decoding throws.
                                    bannerGifImageView.setGifImageResource(in,width,height,1);
                                } finally {
                                    in.close();
                                }
                            }
                            else
                            {
                                bannerImageView.setVisibility(View.VISIBLE);
                                // A file that cannot be decoded yields null, which leaves the view
                                // empty but visible.
                                Bitmap bitmap = BitmapFactory.decodeFile(imageLink);
                                bannerImageView.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            // A failure after the GIF view was made visible leaves that view
                            // visible but empty.
                            Log.w("Cpro", "Cpro Loading Image:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Case-sensitive substring test: "a.GIF" gives false and "x.gif.png" gives true.
     */
    public static boolean accept(String imageLink) {

        if (imageLink.contains(".gif")) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Static, so it holds no reference to the fragment. doInBackground stores the type, and
     * onPostExecute then reads it on the UI thread.
     */
    public static class DownloadImage extends AsyncTask<String, Integer, Drawable> {
        private String type = "";
        @Override
        protected Drawable doInBackground(String... strings) {
            // Expects the URL first and the type second.
            return downloadImage(strings[0],strings[1]);

        }

        @Override
        protected void onPostExecute(Drawable bitmap) {
            setImage(bitmap, type);
        }

        /**
         * If the stream is not a decodable image, bmImg is null, yet a non-null BitmapDrawable is
         * still returned and shown.
         */
        private Drawable downloadImage(String _url, String type) {
            this.type = type;
            //Prepare to download image
            URL url;
            BufferedInputStream bis;
            InputStream is = null;
            Bitmap bmImg = null;
            Drawable drawable;
            try {
                url = new URL(_url);
                is= url.openStream();
                bis = new BufferedInputStream(is);
                bmImg = BitmapFactory.decodeStream(bis);
                if (is != null) {
                    is.close();
                }
                bis.close();
                drawable = new BitmapDrawable(bmImg);
                return drawable;
            } catch (Exception e) {
                // Any network or stream error returns null, and setImage ignores a null result.
                Log.e("Error reading file", e.toString());
            }

            return null;
        }
    }
    private static void setImage(Drawable drawable, String type){
        // A failed download leaves the banner invisible.
        if (drawable == null) return;
        bannerImageView.setImageDrawable(drawable);
        bannerImageView.setVisibility(View.VISIBLE);
    }
    public static AmaActionCallback getAmaActionCallback() {
        // A callback assigned to the public field beforehand takes precedence; otherwise the
        // plugin singleton is used.
        if (amaActionCallback == null) {
            amaActionCallback = InHouseAdsPlugin.getInstance();
        }
        return amaActionCallback;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop of this fragment is reported to the callback as a back-key press.
        getAmaActionCallback().OnBackKey();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
            super.onResume();

            if(player!=null){
                player.setPlayWhenReady(true);
                player.seekTo(currentPos);
            }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(player!=null) player.release();
    }


    /**
     * Both banner views route their taps here.
     */
    public void OnClickStore(){
        getAmaActionCallback().OnClickBannerAds();
    }


}
