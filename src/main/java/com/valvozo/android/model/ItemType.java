package com.valvozo.android.model;

/**
 * Kind of a placement response, read from its "type".
 */
public enum ItemType {

    VIDEO("video"),
    DISCOVERY_CENTER("discovery"),
    RECOMMENDATION_CENTER("recommendation"),
    FEATURED("featured"),
    ENGAGEMENT("engagement"),
    INTERSTITIAL("interstitial");

    private final String remoteName;

    ItemType(String remoteName) {
        this.remoteName = remoteName;
    }

    /**
     * The "type" name the server uses for this kind.
     */
    public String toRemoteName() {
        return remoteName;
    }

}
