/*
 * Holds one requested folder in a static field that request writes and take consumes; both methods
 * lock the class, so a take never sees a half-written request.
 */
package com.veltavia.syrotec;

import java.util.Objects;

/**
 * Carries an open live menu across a player restart: a player that ends on a channel switch while
 * its menu is open asks for it, and the next player, opened on the folder that was switched to,
 * takes it and opens its menu again. A request is good for one take.
 */
public final class LiveMenuContinuity {
    /**
     * The folder id, or the heading when no id was given; null when nothing is requested.
     */
    private static String target;

    private LiveMenuContinuity() {}

    /**
     * Called as the player ends with its menu open: a switch ("play" in the same folder, "pick" in
     * another) asks to reopen on the folder played next; any other end drops an older request.
     */
    public static synchronized void request(String heading, String categoryId, String action) {
        if ("play".equals(action) || "pick".equals(action)) {
            target = categoryId != null && !categoryId.isEmpty() ? categoryId : heading;
        } else target = null;
    }

    /** True once, for the next player when it is opened on the requested folder. */
    public static synchronized boolean take(String heading) {
        boolean match = target != null && Objects.equals(target, heading);
        // Cleared even when the folder does not match, so a request lasts for a single take only.
        target = null;
        return match;
    }
}
