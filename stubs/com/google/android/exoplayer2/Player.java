// Stand-in for ExoPlayer (not served by the registries): playback is handed on to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Unlike ExoPlayer's listener, this one has no onPositionDiscontinuity callback.
     */
    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest, int reason);
        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);
        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);
        void onLoadingChanged(boolean isLoading);
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onRepeatModeChanged(int repeatMode);
        void onPlayerError(ExoPlaybackException error);
        void onSeekProcessed();
        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }
}
