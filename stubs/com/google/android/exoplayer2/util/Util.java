// Stand-in for ExoPlayer (not served by the registries): playback is handed on to android.media.MediaPlayer.
package com.google.android.exoplayer2.util;

import android.content.Context;

public class Util {
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName;
    }
}
