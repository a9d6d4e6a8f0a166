/*
 * Holds one immutable empty map, shared by every call that brings no parameters.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

/** The banner parameters used when the UI's matchBanner call carries no map: none set. */
public final class DefaultBannerParams {
    public static final Map DEFAULTS = Collections.emptyMap();

    private DefaultBannerParams() {}
}
