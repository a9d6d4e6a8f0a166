/*
 * Revokes a session only when it is active, the active id is a well-formed es- id equal to the
 * terminal id, the reason is reauth_required, and the sequence is positive and newer than the
 * applied one.
 */
package com.veltavia.syrotec;

public final class SessionDecision {
    private SessionDecision() {}

    public static boolean revoke(
        boolean active, String activeId, String terminalId, String reason,
        long sequence, long applied) {
        return active && activeId != null && activeId.matches("es-[a-f0-9]{32}")
            && activeId.equals(terminalId)
            && "reauth_required".equals(reason) && sequence > 0
            && sequence > applied;
    }
}
