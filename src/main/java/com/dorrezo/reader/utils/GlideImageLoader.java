package com.dorrezo.reader.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Draws the image picker's pictures (local paths or URLs) with Glide, sized to the cell.
 */
public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(width, height)
                .dontAnimate()
                .into(imageView);
    }
}
