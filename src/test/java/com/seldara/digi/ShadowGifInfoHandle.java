package com.seldara.digi;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/** The GIF decoder is native code that the JVM cannot load: a GIF fails to open, as an unreadable file would. */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        throw new IOException("no native GIF decoder in the JVM");
    }

    @Implementation
    protected void __constructor__(InputStream stream) throws IOException {
        throw new IOException("no native GIF decoder in the JVM");
    }
}
