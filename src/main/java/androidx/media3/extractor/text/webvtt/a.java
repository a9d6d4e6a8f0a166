package androidx.media3.extractor.text.webvtt;

import java.util.Comparator;

public final class a implements Comparator {
    public final int j;

    public a(int i) {
        this.j = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // 0 orders WebvttCueParser.Element values; any other value orders WebvttCueInfo. The mode
        // must match the element type, or the cast fails.
        switch (this.j) {
            case 0:
                return WebvttCueParser.Element.a((WebvttCueParser.Element) obj, (WebvttCueParser.Element) obj2);
            default:
                return WebvttSubtitle.a((WebvttCueInfo) obj, (WebvttCueInfo) obj2);
        }
    }
}
