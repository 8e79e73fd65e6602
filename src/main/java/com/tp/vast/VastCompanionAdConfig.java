package com.tp.vast;

import java.util.ArrayList;

/**
 * A companion (end card) with its click and creativeView trackers; callers add to the lists.
 */
public class VastCompanionAdConfig {

    private final VastResource vastResource;
    /**
     * The lists are never null and are this companion's own, so adding through the getters changes
     * it.
     */
    private final ArrayList<VastTracker> clickTrackers = new ArrayList<>();
    private final ArrayList<VastTracker> creativeViewTrackers = new ArrayList<>();

    public VastCompanionAdConfig(VastResource vastResource) {
        this.vastResource = vastResource;
    }

    public VastResource getVastResource() {
        return vastResource;
    }

    public ArrayList<VastTracker> getClickTrackers() {
        return clickTrackers;
    }

    public ArrayList<VastTracker> getCreativeViewTrackers() {
        return creativeViewTrackers;
    }
}
