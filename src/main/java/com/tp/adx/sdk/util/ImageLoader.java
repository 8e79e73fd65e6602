/*
 * Declares the callback through which InnerImageLoader reports a bitmap or failure.
 */
package com.tp.adx.sdk.util;

import android.graphics.Bitmap;

public class ImageLoader {

    public interface ImageLoaderListener {
        void onSuccess(String url, Bitmap bitmap);

        void onFail(String url, String errorMsg);
    }
}
