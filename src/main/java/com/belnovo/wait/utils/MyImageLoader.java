/*
 * Wraps the Universal Image Loader singleton with one shared option set, so each image it displays
 * is cached in memory and on disk. showImage starts an async load into a view, cancel stops the
 * load pending for that view, and clearCache empties both caches.
 */
package com.belnovo.wait.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Universal Image Loader calls with memory and disk caching; WaitApp initializes the loader.
 */
public class MyImageLoader {
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static void showImage(ImageView view, String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, view, OPTIONS, listener);
    }

    public static void cancel(ImageView view) {
        ImageLoader.getInstance().cancelDisplayTask(view);
    }

    public static void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
