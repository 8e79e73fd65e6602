/*
 * Fires one tracking URL as an HTTP GET on InnerTaskManager's background thread, so pings run one
 * after another in the order they were posted. The response code is only logged and the body is
 * never read.
 */
package com.tp.adx.sdk.tracking;

import android.text.TextUtils;
import android.util.Log;

import com.tp.adx.sdk.common.InnerTaskManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends tracking pings as HTTP GETs on InnerTaskManager's thread handler.
 */
public class InnerTrackNotification {

    private static final String TAG = "InnerTrackNotification";

    /**
     * Replaces VAST's [ASSETURI] macro with the URL-encoded media URL. An empty URL sends
     * nothing, and a failed request is logged and dropped.
     */
    public static void sendVideoProgressNotification(final String url, final String mediaUrl) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        InnerTaskManager.getInstance().getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Trims surrounding whitespace, then URL-encodes the media URL as UTF-8 before
                    // substitution, so ':' and '/' become %3A and %2F; with a null mediaUrl the
                    // macro stays as written.
                    String trackUrl = url.trim();
                    if (mediaUrl != null) {
                        trackUrl = trackUrl.replace("[ASSETURI]", URLEncoder.encode(mediaUrl, "UTF-8"));
                    }
                    connection = (HttpURLConnection) new URL(trackUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getResponseCode sends the request and waits for the answer, so this ping
                    // completes before the thread's next task starts.
                    Log.i(TAG, "sendVideoProgressNotification " + connection.getResponseCode() + " url = " + trackUrl);
                } catch (Exception e) {
                    Log.e(TAG, "sendVideoProgressNotification failed url = " + url, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
