package unnamed;

import android.os.Build;

/** The platform level the glyph lookup runs on (Paint.hasGlyph is there from API 23). */
public final class GlyphSupport {
    public static final int state = Build.VERSION.SDK_INT;

    private GlyphSupport() {}
}
