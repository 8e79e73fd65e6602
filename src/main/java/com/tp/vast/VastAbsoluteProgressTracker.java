package com.tp.vast;

/**
 * A tracking URL due at a position of the video, in milliseconds.
 */
public class VastAbsoluteProgressTracker extends VastTracker {

    private final int trackingMilliseconds;

    public VastAbsoluteProgressTracker(String content, int trackingMilliseconds) {
        super(content);
        // Compared with the current position in getUntriggeredTrackersBefore; 0 is due at once.
        this.trackingMilliseconds = trackingMilliseconds;
    }

    public int getTrackingMilliseconds() {
        return trackingMilliseconds;
    }
}
