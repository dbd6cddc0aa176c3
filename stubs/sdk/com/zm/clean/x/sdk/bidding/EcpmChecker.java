// Stand-in for the maker's ad SDK's eCPM floor check: an ad passes when its level reaches the floor.
package com.zm.clean.x.sdk.bidding;

public final class EcpmChecker {
    public static boolean isAccepted(String floor, String level) {
        if (floor == null || floor.isEmpty()) return true;
        try {
            return Integer.parseInt(level) >= Integer.parseInt(floor);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
