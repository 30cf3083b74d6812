/*
 * Wraps the Universal Image Loader singleton with shared display options. Every load caches in
 * memory and on disk, follows EXIF orientation, subsamples by a whole-number factor and decodes to
 * RGB_565, which uses half the memory per pixel of ARGB_8888. The placeholder overload shows one
 * resource while loading, for an empty URI and on failure.
 */
package com.norronor.redpay.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {
    private static ImageLoader imageLoader;
    static {
        imageLoader = ImageLoader.getInstance();

    }
    /**
     * Returns a fresh builder on each call, so adding placeholders for one image does not change
     * the options of any other.
     */
    private static DisplayImageOptions.Builder buildDisplayOption() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565);
        return builder;
    }

    public static void displayImage(String imageUri, ImageView imageView,
                                    int defaultImageResId) {
        // Same as the four-argument placeholder overload, with no loading listener.
        displayImage(imageUri, imageView, defaultImageResId, null);
    }

    public static void displayImage(final String imageUri, final ImageView imageView,
                                    final int defaultImageResId, final ImageLoadingListener listener) {
        DisplayImageOptions.Builder builder = buildDisplayOption();
        builder.showImageOnLoading(defaultImageResId)
                .showImageForEmptyUri(defaultImageResId)
                .showImageOnFail(defaultImageResId);

        displayImage(imageUri, imageView, builder.build(), listener);
    }

    public static void displayImage(String imageUri,
                                    ImageView imageView, DisplayImageOptions options,
                                    ImageLoadingListener listener) {

        // All overloads end here, in the one shared ImageLoader taken in the static block.
        imageLoader.displayImage(imageUri, imageView, options, listener);
    }

    /**
     * Frees decoded bitmaps held in memory; the disk cache is left as it is.
     */
    public static void onLowMemory() {
        imageLoader.clearMemoryCache();
    }

    public static ImageLoader getImageLoader(){
        return imageLoader;
    }
}
