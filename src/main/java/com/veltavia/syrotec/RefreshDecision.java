/*
 * Returns true only when every check passes: response is mac_assigned, issued is positive and
 * later than current, skew lies in 0 to 90000 inclusive, both flags are set, the MAC id is es-
 * plus 32 lowercase hex digits and equals both the account and request ids, both versions equal
 * the expected one, and the token is 64 lowercase hex digits equal to the session token.
 */
package com.veltavia.syrotec;

/** Decides whether a refresh response may be coalesced. */
public final class RefreshDecision {
    public static boolean coalesce(String response, long issued, long current, long skew,
                            boolean active, boolean autoRefresh, String accountId, String macId,
                            String requestMac, long pageVersion, long collectionVersion,
                            long expectedVersion, String token, String sessionToken) {
        // A null response, account id, request MAC or session token just fails its check, and
        // matches requires the whole string to fit the pattern.
        return "mac_assigned".equals(response) && issued > 0 && issued > current
                && skew >= 0 && skew <= 90_000 && active
                && autoRefresh && macId != null
                && macId.matches("es-[a-f0-9]{32}")
                && macId.equals(accountId) && macId.equals(requestMac)
                && pageVersion == expectedVersion
                && collectionVersion == expectedVersion
                && token != null && token.matches("[a-f0-9]{64}")
                && token.equals(sessionToken);
    }
}
