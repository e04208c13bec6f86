// Stand-in for ExoPlayer (not served by the registries): playback is handed on to android.media.MediaPlayer.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
}
