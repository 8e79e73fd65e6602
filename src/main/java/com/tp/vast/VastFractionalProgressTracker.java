package com.tp.vast;

/**
 * A tracking URL due at a fraction of the video's length, such as 0.25f for firstQuartile.
 */
public class VastFractionalProgressTracker extends VastTracker {

    private final float trackingFraction;

    public VastFractionalProgressTracker(String content, float trackingFraction) {
        super(content);
        // Due when fraction times length reaches the position: 0.25f of a 10000 ms video is due at
        // 2500 ms.
        this.trackingFraction = trackingFraction;
    }

    public float getTrackingFraction() {
        return trackingFraction;
    }
}
