package com.norbetro.valtetro;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * The native half of android-gif-drawable (pl.droidsonroids.gif), whose decoder library is built
 * for Android only: the test configuration instruments the package, so its library load does
 * nothing, and this handle reads a GIF opened from the app's resources as far as its header: the
 * picture's width and height; anything else is not a GIF (as the decoder answers). It decodes no
 * frames: a frame rendered asks for no next one.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private int width, height;

    @Implementation
    protected void __constructor__(AssetFileDescriptor file) throws IOException {
        try (InputStream in = file.createInputStream()) {
            byte[] head = in.readNBytes(10);
            if (head.length < 10 || head[0] != 'G' || head[1] != 'I' || head[2] != 'F') {
                throw new IOException("not a GIF");
            }
            width = (head[6] & 0xFF) | (head[7] & 0xFF) << 8;
            height = (head[8] & 0xFF) | (head[9] & 0xFF) << 8;
        }
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected long renderFrame(Bitmap buffer) {
        return -1;
    }
}
