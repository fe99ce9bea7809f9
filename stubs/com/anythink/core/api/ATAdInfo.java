/*
 * Stand-in for TopOn's ATAdInfo: which placement an event is about.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final String mPlacementId;

    public ATAdInfo(String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placement=" + mPlacementId + "}";
    }
}
