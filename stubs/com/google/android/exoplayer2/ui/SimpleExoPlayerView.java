// Stand-in for ExoPlayer (not served by the registries): playback is handed on to android.media.MediaPlayer.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private final SurfaceView surfaceView;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(SimpleExoPlayer player) {
        // A null player throws here, whereas ExoPlayer's view accepts null to detach.
        player.setVideoSurfaceHolder(surfaceView.getHolder());
    }

    // No playback controls and no aspect-ratio frame in this stand-in: the surface fills the view.
    public void setUseController(boolean useController) {
    }

    public void setResizeMode(int resizeMode) {
    }
}
