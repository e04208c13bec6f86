// Stand-in for ExoPlayer (not served by the registries): playback is handed on to android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

public class LoopingMediaSource {
    public final ExtractorMediaSource childSource;
    public final int loopCount;

    public LoopingMediaSource(ExtractorMediaSource childSource, int loopCount) {
        this.childSource = childSource;
        this.loopCount = loopCount;
    }
}
