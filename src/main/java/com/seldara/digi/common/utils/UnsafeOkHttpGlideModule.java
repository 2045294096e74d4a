/*
 * Makes Glide fetch URL images through OkHttp. registerComponents maps GlideUrl to InputStream
 * with an OkHttpUrlLoader factory built on a new default OkHttpClient. applyOptions leaves Glide's
 * builder settings unchanged.
 */
package com.seldara.digi.common.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class UnsafeOkHttpGlideModule implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {
        OkHttpClient okHttpClient= new OkHttpClient();
        glide.register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(okHttpClient));

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // do nothing
    }

}
