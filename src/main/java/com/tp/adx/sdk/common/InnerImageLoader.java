/*
 * Fetches an image over HTTP and decodes it to a Bitmap on InnerTaskManager's single background
 * thread, then reports the outcome to an ImageLoaderListener on the main thread. The ImageView
 * overload wraps the listener form. Because that thread runs posted tasks one at a time, downloads
 * queue behind each other and behind tracking pings posted there.
 */
package com.tp.adx.sdk.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.tp.adx.sdk.util.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and decodes images on InnerTaskManager's thread handler and answers on the main
 * thread.
 */
public class InnerImageLoader {

    private static final String TAG = "InnerImageLoader";

    private static InnerImageLoader instance;

    public static synchronized InnerImageLoader getInstance() {
        if (instance == null) {
            instance = new InnerImageLoader();
        }
        return instance;
    }

    /**
     * On failure the view keeps whatever drawable it had; only the log sees the URL and reason.
     */
    public void loadImage(final ImageView imageView, String url) {
        loadImage(url, new ImageLoader.ImageLoaderListener() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFail(String url, String errorMsg) {
                Log.w(TAG, "loadImage failed url = " + url + " error = " + errorMsg);
            }
        });
    }

    public void loadImage(final String url, final ImageLoader.ImageLoaderListener listener) {
        // Posted, so the blocking connection never runs on the caller's thread.
        InnerTaskManager.getInstance().getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String errorMsg;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getResponseCode sends the request; any status but 200 is reported as, e.g.,
                    // "http status 404", and no body is read.
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        errorMsg = "http status " + code;
                    } else {
                        InputStream inputStream = connection.getInputStream();
                        // decodeStream yields null for bytes that are not an image, which becomes
                        // the failure reason below.
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        errorMsg = bitmap == null ? "image does not decode" : null;
                    }
                } catch (IOException e) {
                    // Network errors and malformed URLs land here; their text becomes the reason
                    // passed to onFail.
                    errorMsg = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Copied into finals for the inner Runnable; the listener then gets onSuccess when
                // a bitmap decoded, otherwise onFail with the reason.
                final Bitmap result = bitmap;
                final String reason = errorMsg;
                InnerTaskManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccess(url, result);
                        } else {
                            listener.onFail(url, reason);
                        }
                    }
                });
            }
        });
    }
}
