package com.tp.vast;

/**
 * A companion's resource, such as the URL of its image.
 */
public class VastResource {

    private final String resource;

    public VastResource(String resource) {
        // May be null, as in companions built only for their trackers.
        this.resource = resource;
    }

    public String getResource() {
        return resource;
    }
}
