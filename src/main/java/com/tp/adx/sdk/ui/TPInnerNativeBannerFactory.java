/*
 * Builds a native banner view from a TPInnerNativeAd. It picks a layout by pixel size and fills in
 * the title, text, call-to-action and icon. Each of these views is collected in clickViews for the
 * caller to register. Only the 300x250 size shows a main image, and when the ad has a VAST config
 * that image is swapped for a TPInnerMediaView in the same parent slot and click-list position.
 * Each view is looked up by resource name and skipped when the name does not resolve.
 */
package com.tp.adx.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.open.TPInnerNativeAd;
import com.tp.adx.sdk.common.InnerImageLoader;
import com.tp.adx.sdk.util.ResourceUtils;

import java.util.ArrayList;

public class TPInnerNativeBannerFactory {

    /**
     * Appended to by createNativeBanner and never cleared, so calling it twice on one factory adds
     * views from both calls.
     */
    private ArrayList<View> clickViews = new ArrayList<>();

    public ArrayList<View> getClickViews() {
        return clickViews;
    }



    public ViewGroup createNativeBanner(Context context, TPInnerNativeAd tpInnerNativeAd, int width, int height) {
        ViewGroup contentInfoView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceUtils.getLayoutIdByName(context,
                        getLayoutNameByWH(width, height)), null);
        if (contentInfoView == null) {
            return null;
        }

        if (null != contentInfoView.getParent()) {
            ((ViewGroup) contentInfoView.getParent()).removeView(contentInfoView);
        }

        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // getIdentifier returns 0 for an unknown name, so the positive check skips views the
        // chosen layout lacks.
        int nativeAdTitleId = resources.getIdentifier("tp_innernative_title", "id", packageName);
        if (nativeAdTitleId > 0) {
            TextView nativeAdTitle = contentInfoView.findViewById(nativeAdTitleId);
            // An empty title leaves the layout's default text, but the view is still added as
            // clickable; the text, CTA and icon blocks below behave the same way.
            if (!TextUtils.isEmpty(tpInnerNativeAd.getTitle()))
                nativeAdTitle.setText(tpInnerNativeAd.getTitle());
            clickViews.add(nativeAdTitle);
        }

        int nativeAdTextId = resources.getIdentifier("tp_innernative_text", "id", packageName);
        if (nativeAdTextId > 0) {
            TextView nativeAdText = contentInfoView.findViewById(nativeAdTextId);
            if (!TextUtils.isEmpty(tpInnerNativeAd.getSubTitle()))
                nativeAdText.setText(tpInnerNativeAd.getSubTitle());
            clickViews.add(nativeAdText);
        }

        int nativeAdCtaId = resources.getIdentifier("tp_innernative_cta_btn", "id", packageName);
        if (nativeAdCtaId > 0) {
            TextView nativeAdCta = contentInfoView.findViewById(nativeAdCtaId);
            if (!TextUtils.isEmpty(tpInnerNativeAd.getCallToAction()))
                nativeAdCta.setText(tpInnerNativeAd.getCallToAction());
            clickViews.add(nativeAdCta);
        }

        int nativeAdIconId = resources.getIdentifier("tp_innernative_icon_image", "id", packageName);
        if (nativeAdIconId > 0) {
            ImageView nativeAdIcon = contentInfoView.findViewById(nativeAdIconId);
            if (!TextUtils.isEmpty(tpInnerNativeAd.getIconUrl()))
                InnerImageLoader.getInstance().loadImage(nativeAdIcon, tpInnerNativeAd.getIconUrl());
            clickViews.add(nativeAdIcon);
        }

        // Only the 300x250 layout has a main image slot.
        if (width == 300 && height == 250) {
            ImageView nativeAdImage = null;
            int nativeAdImageId = resources.getIdentifier("tp_innernative_main_image", "id", packageName);
            if (nativeAdImageId > 0) {
                nativeAdImage = contentInfoView.findViewById(nativeAdImageId);
                if (!TextUtils.isEmpty(tpInnerNativeAd.getImageUrl()))
                    InnerImageLoader.getInstance().loadImage(nativeAdImage, tpInnerNativeAd.getImageUrl());
                clickViews.add(nativeAdImage);
            }

            // 有视频素材时用媒体视图替换主图
            if (tpInnerNativeAd.getVastVideoConfig() != null) {
                // The media view takes the image's layout params and its place in the same parent.
                // The swap happens only when the image is attached to a parent.
                TPInnerMediaView tpInnerMediaView = new TPInnerMediaView(context);
                ViewGroup.LayoutParams layoutParams = nativeAdImage.getLayoutParams();
                ViewParent parent = nativeAdImage.getParent();
                if (parent != null) {
                    ViewGroup parentGroup = (ViewGroup) parent;
                    parentGroup.removeView(nativeAdImage);
                    if (tpInnerMediaView.getParent() != null) {
                        ((ViewGroup) tpInnerMediaView.getParent()).removeView(tpInnerMediaView);
                    }
                    parentGroup.addView(tpInnerMediaView, layoutParams);
                    // The media view takes over the image's role as a click target.
                    if (clickViews.contains(nativeAdImage)) {
                        clickViews.remove(nativeAdImage);
                        clickViews.add(tpInnerMediaView);
                    }
                }
            }
        }
        return contentInfoView;
    }

    /**
     * 320x90 and 728x90 share one layout, and any unlisted size falls back to the 320x50 layout;
     * for example 468x60 returns "tp_innerlayout_native_banner_ad".
     */
    private String getLayoutNameByWH(int width, int height) {
        if (width == 320 && height == 50) {
            return "tp_innerlayout_native_banner_ad";
        } else if (width == 320 && height == 90) {
            return "tp_innerlayout_native_banner_90_ad";
        } else if (width == 300 && height == 250) {
            return "tp_innerlayout_native_banner_250_ad";
        } else if (width == 728 && height == 90) {
            return "tp_innerlayout_native_banner_90_ad";
        } else {
            return "tp_innerlayout_native_banner_ad";
        }
    }
}
