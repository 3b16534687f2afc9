package com.brivavik.utilities;

import android.content.Context;

import java.io.File;

/**
 * Holds the cache folder for downloaded images; the dashboard creates one and loads its offer
 * images with Picasso.
 */
public class ImageLoader {
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }
}
