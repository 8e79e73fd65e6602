/*
 * Holds a native ad's title, subtitle, call to action, icon and image URLs, and an optional VAST
 * video config as plain mutable fields. The setters store the reference they are given without
 * checks, so each getter returns null until its setter has run.
 */
package com.tp.adx.open;

import com.tp.vast.VastVideoConfig;

/**
 * A native ad's assets, set by the caller.
 */
public class TPInnerNativeAd {

    private String title;
    private String subTitle;
    private String callToAction;
    private String iconUrl;
    private String imageUrl;
    /**
     * Null unless set; when set, it carries the media file URLs and trackers for a video creative.
     */
    private VastVideoConfig vastVideoConfig;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public VastVideoConfig getVastVideoConfig() {
        return vastVideoConfig;
    }

    public void setVastVideoConfig(VastVideoConfig vastVideoConfig) {
        this.vastVideoConfig = vastVideoConfig;
    }
}
