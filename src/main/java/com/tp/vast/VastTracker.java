/*
 * Holds one tracking URL in a final field; the progress tracker types extend it.
 */
package com.tp.vast;

/**
 * One VAST tracking URL.
 */
public class VastTracker {

    private final String content;

    public VastTracker(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
