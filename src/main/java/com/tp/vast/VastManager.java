/*
 * Returns the config's network media file URL; a null config throws.
 */
package com.tp.vast;

public class VastManager {

    public static String getVastNetworkMediaUrl(VastVideoConfig vastVideoConfig) {
        return vastVideoConfig.getNetworkMediaFileUrl();
    }
}
