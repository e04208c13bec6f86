/*
 * ImageView that shows an animated GIF read from a stream: setGifImageResource copies the whole
 * stream into memory, then has Glide decode those bytes as a GIF into this view with disk caching
 * turned off.
 */
package com.welvolia.inhouseads2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageResource(InputStream stream, int width, int height, int mode) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        // Stops once read returns -1 at end of stream, or 0; the stream is neither closed nor
        // reset here, so the caller keeps it.
        while ((length = stream.read(buffer)) > 0) {
            bytes.write(buffer, 0, length);
        }
        Glide.with(getContext())
                .load(bytes.toByteArray()).asGif().diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(this);
    }
}
