/*
 * Builds the view for an interstitial splash ad from one inflated layout and runs its countdown
 * and close. createInterstitialSplash takes one of three paths. A VAST config with a cached media
 * file keeps the video view over a blurred first frame. A VAST config without that file removes
 * the video view, shows the companion end-card image with a blur and starts a 5-second countdown.
 * With no config and usePlaceHolder set, the bid markup goes into an MRAID or HTML web view and
 * the countdown starts. Each tick is posted one second later on InnerTaskManager's thread handler
 * and updates the label on the main thread. The fields hold views found in
 * createInterstitialSplash, so that call must come before the others.
 */
package com.tp.adx.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.common.GlobalInner;
import com.tp.adx.sdk.common.InnerImageLoader;
import com.tp.adx.sdk.common.InnerTaskManager;
import com.tp.adx.sdk.util.BitmapUtil;
import com.tp.adx.sdk.util.ImageLoader;
import com.tp.adx.sdk.util.ResourceUtils;
import com.tp.vast.VastVideoConfig;

import java.io.IOException;
import java.util.ArrayList;

public class TPInnerInterstitialSplashFactory {

    private ImageView nativeMainImageView = null;
    /**
     * Filled by createInterstitialSplash with both the media view and the main image view,
     * whichever of them ends up shown.
     */
    private ArrayList<View> clickViews = new ArrayList<>();
    private String endCardUrl = "";
    private TPInnerMediaView mediaView;
    private ImageView tp_inner_skip;
    private LinearLayout tp_layout_intersittial_webview;
    private BaseWebView mWebView;

    private TextView tp_tv_countdown;

    /**
     * Countdown start in seconds for the image and web paths.
     */
    private final int PICRESOURCE_COUNTDOWN = 5;

    /**
     * Decremented once per tick. onVideoProgress also reads it as the number of seconds before the
     * skip button appears.
     */
    private int picResourceCountdown = PICRESOURCE_COUNTDOWN;
    private Bitmap blurBitmap;
    private ImageView img_blur;

    public ArrayList<View> getClickViews() {
        return clickViews;
    }

    /**
     * Set by onClosed; each pending tick checks it first so the countdown stops after close.
     */
    private boolean isDestroy;

    public interface OnInterstitialSplashStatusListener {
        void onClick();

        void onClose();
    }

    private OnInterstitialSplashStatusListener onInterstitialSplashStatusListener;

    public ViewGroup createInterstitialSplash(Context context, VastVideoConfig mVideoConfig, TPPayloadInfo.SeatBid.Bid bid, boolean usePlaceHolder, OnInterstitialSplashStatusListener listener) {
        onInterstitialSplashStatusListener = listener;
        ViewGroup contentInfoView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceUtils.getLayoutIdByName(context,
                        "tp_inner_layout_interstitial_splash"), null);
        if (contentInfoView == null) {
            return null;
        }

        if (null != contentInfoView.getParent()) {
            ((ViewGroup) contentInfoView.getParent()).removeView(contentInfoView);
        }

        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // Ids are looked up by name in the host package at runtime, so the layout must define
        // every one of these names.
        tp_inner_skip = contentInfoView.findViewById(resources.getIdentifier("tp_inner_skip", "id", packageName));
        tp_inner_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClosed();
            }
        });
        tp_layout_intersittial_webview = contentInfoView.findViewById(resources.getIdentifier("tp_layout_intersittial_webview", "id", packageName));

        tp_tv_countdown = contentInfoView.findViewById(resources.getIdentifier("tp_tv_countdown", "id", packageName));
        img_blur = contentInfoView.findViewById(resources.getIdentifier("tp_img_blur", "id", packageName));

        mediaView = contentInfoView.findViewById(resources.getIdentifier("tp_inner_mediaview", "id", packageName));
        clickViews.add(mediaView);

        nativeMainImageView = contentInfoView.findViewById(resources.getIdentifier("tp_innernative_main_image", "id", packageName));
        clickViews.add(nativeMainImageView);
        if (mVideoConfig != null) {
            // endCardUrl becomes the resource of the first companion the set's iterator yields; it
            // stays empty when there are no companions.
            if (mVideoConfig.getVastCompanionAdConfigs().iterator().hasNext()) {
                endCardUrl = mVideoConfig.getVastCompanionAdConfigs().iterator().next().getVastResource().getResource();
            }
            // A non-empty cached file path selects the video path, which hides the static image
            // view.
            String path = mVideoConfig.getDiskMediaFileUrl();
            if (!TextUtils.isEmpty(path)) {
                nativeMainImageView.setVisibility(View.GONE);
                try {
                    // A failure to read the frame or blur it is caught and printed, and the ad is
                    // returned without a blurred background.
                    Bitmap bitmap = getFirstFrame(path);
                    if (bitmap != null) blurBitmap = BitmapUtil.blurBitmap(context, bitmap);
                    setBlurView();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // 图片素材：移除视频视图，开始倒计时并加载尾卡图片
                contentInfoView.removeView(mediaView);
                // Reset to 5 so a reused factory counts down from the start again.
                picResourceCountdown = PICRESOURCE_COUNTDOWN;
                nativeMainImageView.setVisibility(View.VISIBLE);
                countDownPicResource();
                setEndCardBlur(context, endCardUrl);
            }
        } else if (usePlaceHolder) {
            try {
                // Markup containing "mraid.js" gets the MRAID web view; any other markup gets the
                // plain HTML one.
                if (bid.getAdm().contains("mraid.js")) {
                    prepareMraidView();
                } else {
                    prepareHtmlView();
                }
                // If building or loading throws, the countdown below never starts and the view is
                // returned as it is.
                mWebView.loadHtmlResponse(bid.getAdm());
                countDownPicResource();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // With no config and usePlaceHolder false, the inflated layout is returned with no content
        // filled in.
        return contentInfoView;
    }

    private void prepareMraidView() {
        // The web view is built from the global context, not from the context passed to
        // createInterstitialSplash.
        mWebView = new InnerMraidWebView(GlobalInner.getInstance().getContext());
        prepareView();
    }

    private void prepareHtmlView() {
        mWebView = new InnerHtmlWebView(GlobalInner.getInstance().getContext(), false);
        prepareView();
    }


    private void addWebViewToInner() {
        // The web view is centered, wraps its width and fills the container's height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        tp_layout_intersittial_webview.addView(mWebView, layoutParams);
    }

    private void prepareView() {
        addWebViewToInner();
        mWebView.setLoadListener(new BaseWebView.InnerHtmlLoadListener() {

            @Override
            public void onLoaded() {

            }

            @Override
            public void onJump(String jumpUrl) {
                // Only a jump out of the web view is reported, as a click; the other callbacks do
                // nothing.
                if (onInterstitialSplashStatusListener != null)
                    onInterstitialSplashStatusListener.onClick();
            }

            @Override
            public void onVisibilityChanged(boolean isPause) {

            }

            @Override
            public void onClicked() {

            }

            @Override
            public void onDestory() {

            }
        });
    }

    /**
     * Shows the current value right away, then schedules one tick 1000 ms later. Each tick
     * reschedules, so from 5 the label reads 5s, 4s, … 0s and onClosed fires about five seconds
     * after the start.
     */
    private void countDownPicResource() {
        InnerTaskManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                tp_tv_countdown.setText(picResourceCountdown + "s");
            }
        });
        InnerTaskManager.getInstance().getThreadHandler().postDelayed(picResourceRunnable, 1000);
    }


    private Runnable picResourceRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDestroy) {
                return;
            }
            // Decremented on the handler thread and read on the main thread inside the posted
            // runnable below.
            picResourceCountdown -= 1;
            InnerTaskManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    tp_tv_countdown.setText(picResourceCountdown + "s");
                    if (picResourceCountdown > 0) {
                        countDownPicResource();
                    } else {
                        onClosed();
                    }
                }
            });
        }
    };

    /**
     * Reached from the skip button or at the end of the countdown. Setting isDestroy stops any
     * tick still queued.
     */
    public void onClosed() {
        isDestroy = true;
        if (onInterstitialSplashStatusListener != null) {
            onInterstitialSplashStatusListener.onClose();
        }
    }

    /**
     * Reports onClose to the listener without setting isDestroy, so a running countdown keeps
     * ticking.
     */
    public void onJump() {
        if (onInterstitialSplashStatusListener != null) {
            onInterstitialSplashStatusListener.onClose();
        }
    }

    public void onVideoProgress(final int progress, int duration) {
        InnerTaskManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Example: with picResourceCountdown 5 and progress 2500, (6000-2500)/1000 = 3 by
                // integer division, so the label reads "3s". At 5001 the result is 0, which hides
                // the label and shows skip.
                int sec = ((picResourceCountdown + 1) * 1000 - progress) / 1000;
                if (sec > 0) {
                    tp_tv_countdown.setText(sec + "s");
                } else {
                    tp_tv_countdown.setVisibility(View.GONE);
                    tp_inner_skip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing until a blurred bitmap exists.
     */
    public void setBlurView() {
        if (blurBitmap != null) {
            img_blur.setImageBitmap(blurBitmap);
        }
    }

    /**
     * Loads the end card into the main image and a blurred copy into the background; a load
     * failure is ignored and both stay as laid out.
     */
    private void setEndCardBlur(final Context context, String url) {
        if (TextUtils.isEmpty(url)) return;
        if (nativeMainImageView != null) {

            InnerImageLoader.getInstance().loadImage(url, new ImageLoader.ImageLoaderListener() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        try {
                            nativeMainImageView.setImageBitmap(bitmap);
                            blurBitmap = BitmapUtil.blurBitmap(context, bitmap);
                            setBlurView();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFail(String url, String errorMsg) {

                }
            });
        }
    }

    /**
     * Without a time argument this returns a representative frame, not strictly the first one.
     * setDataSource throws on an unreadable path; the retriever is still released. The caller
     * catches that exception.
     */
    public Bitmap getFirstFrame(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return media.getFrameAtTime();
        } finally {
            media.release();
        }
    }
}
