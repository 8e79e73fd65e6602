/*
 * Collects a VAST video's trackers, companions and media URLs in live collections that callers
 * fill through the getters. getUntriggeredTrackersBefore is the one stateful method: it records
 * each progress tracker it returns in triggeredTrackers, so repeated calls with a growing playback
 * position return each tracker at most once per config.
 */
package com.tp.vast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A VAST video's trackers, companions and media file. The lists are never null; callers add to
 * them.
 */
public class VastVideoConfig {

    private final ArrayList<VastAbsoluteProgressTracker> absoluteTrackers = new ArrayList<>();
    private final ArrayList<VastFractionalProgressTracker> fractionalTrackers = new ArrayList<>();
    private final ArrayList<VastTracker> completeTrackers = new ArrayList<>();
    private final ArrayList<VastTracker> pauseTrackers = new ArrayList<>();
    private final ArrayList<VastTracker> resumeTrackers = new ArrayList<>();
    private final ArrayList<VastTracker> skipTrackers = new ArrayList<>();
    private final ArrayList<VastTracker> closeTrackers = new ArrayList<>();
    /**
     * Insertion-ordered, so companions are visited in the order added; since no equals override is
     * shown, only the same object counts as a duplicate.
     */
    private final Set<VastCompanionAdConfig> vastCompanionAdConfigs = new LinkedHashSet<>();
    /**
     * Remembers by object identity which progress trackers were returned, so two trackers with the
     * same URL are each returned once.
     */
    private final Set<VastTracker> triggeredTrackers = new HashSet<>();
    private String networkMediaFileUrl;
    private String diskMediaFileUrl;

    public ArrayList<VastAbsoluteProgressTracker> getAbsoluteTrackers() {
        return absoluteTrackers;
    }

    public List<VastFractionalProgressTracker> getFractionalTrackers() {
        return fractionalTrackers;
    }

    public List<VastTracker> getCompleteTrackers() {
        return completeTrackers;
    }

    public List<VastTracker> getPauseTrackers() {
        return pauseTrackers;
    }

    public List<VastTracker> getResumeTrackers() {
        return resumeTrackers;
    }

    public List<VastTracker> getSkipTrackers() {
        return skipTrackers;
    }

    public List<VastTracker> getCloseTrackers() {
        return closeTrackers;
    }

    public Set<VastCompanionAdConfig> getVastCompanionAdConfigs() {
        return vastCompanionAdConfigs;
    }

    public String getNetworkMediaFileUrl() {
        return networkMediaFileUrl;
    }

    public void setNetworkMediaFileUrl(String networkMediaFileUrl) {
        this.networkMediaFileUrl = networkMediaFileUrl;
    }

    public String getDiskMediaFileUrl() {
        return diskMediaFileUrl;
    }

    public void setDiskMediaFileUrl(String diskMediaFileUrl) {
        this.diskMediaFileUrl = diskMediaFileUrl;
    }

    /**
     * The absolute and fractional trackers due at or before currentMs that this method has not
     * returned before.
     */
    public List<VastTracker> getUntriggeredTrackersBefore(int currentMs, int videoLengthMs) {
        List<VastTracker> trackers = new ArrayList<>();
        for (VastAbsoluteProgressTracker tracker : absoluteTrackers) {
            // The due check comes first, so a tracker not yet due is not recorded; add returns
            // false for one already recorded, which skips it.
            if (tracker.getTrackingMilliseconds() <= currentMs && triggeredTrackers.add(tracker)) {
                trackers.add(tracker);
            }
        }
        for (VastFractionalProgressTracker tracker : fractionalTrackers) {
            // The fraction scales the video length, e.g. 0.5f of 10000 ms is due from 5000 ms; a
            // length of 0 makes every fractional tracker due at any non-negative position.
            if (tracker.getTrackingFraction() * videoLengthMs <= currentMs && triggeredTrackers.add(tracker)) {
                trackers.add(tracker);
            }
        }
        // Absolute trackers come before fractional ones, each in list order.
        return trackers;
    }
}
