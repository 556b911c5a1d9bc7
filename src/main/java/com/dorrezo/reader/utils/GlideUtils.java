/*
 * Wraps Glide loads into an ImageView with fixed options. Every variant calls dontAnimate, and all
 * except loadImageWithPlaceholder set DiskCacheStrategy.ALL. The variants differ in what Glide is
 * bound to (the application context, a given Context, a support Fragment or an Activity) and in
 * whether placeholder and error drawables or a ContextBitmapTransform are applied.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrezo.reader.app.App;

public class GlideUtils {
    public static void loadImage(String url, ImageView img) {
        // Binding to the application context ties the request to the application's lifecycle
        // rather than to any screen.
        Glide.with(App.getInstance().getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(img);
    }

    /**
     * No disk cache strategy is set here, so Glide's default applies.
     */
    public static void loadImageWithPlaceholder(String url, ImageView img, int placeholderImageId, int defaultErrorImageId) {
        Glide.with(App.getInstance().getApplicationContext()).load(url)
                .placeholder(placeholderImageId)
                .dontAnimate()
                .error(defaultErrorImageId).into(img);
    }


    public static void loadImageWithContext(Context context, String url, ImageView img) {
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(img);
    }

    /**
     * Binding to the Fragment lets Glide pause and cancel the load along with that fragment's
     * lifecycle.
     */
    public static void loadFragmentImage(Fragment context, String url, ImageView img, int placeholderImageId, int defaultErrorImageId) {
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholderImageId)
                .dontAnimate()
                .error(defaultErrorImageId).into(img);
    }

    public static void loadActivityImage(Activity context, String url, ImageView img, int placeholderImageId, int defaultErrorImageId) {
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholderImageId)
                .transform(new ContextBitmapTransform(context))
                .dontAnimate()
                .error(defaultErrorImageId).into(img);
    }

    public static void loadContextImageWithTransform(Context context, String url, ImageView img, int placeholderImageId, int defaultErrorImageId) {
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholderImageId)
                .transform(new ContextBitmapTransform(context))
                .dontAnimate()
                .error(defaultErrorImageId).into(img);
    }
}
