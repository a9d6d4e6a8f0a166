/*
 * Lets callers read a keyboard's content in one way; getInputContentInfo hands back the platform
 * object when there is one.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Content that a keyboard hands to an input field: its URI, description and optional link, the
 * platform's input content info when there is one, and the read permission request.
 */
public interface ContentInfoSource {
    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    Object getInputContentInfo();

    void requestPermission();
}
