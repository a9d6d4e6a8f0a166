package unnamed;

import android.util.Pair;

import androidx.media3.common.audio.DefaultGainProvider;

/**
 * Binds fade start, duration and provider, then passes each incoming Pair to
 * DefaultGainProvider.Builder.a; non-Pair input fails the cast.
 */
public final class GainFadeFunction implements MappingFunction {
    public final long fadeStart;
    public final DefaultGainProvider.FadeProvider fadeProvider;
    public final long fadeDuration;

    public GainFadeFunction(long fadeStart, long fadeDuration, DefaultGainProvider.FadeProvider fadeProvider) {
        this.fadeStart = fadeStart;
        this.fadeProvider = fadeProvider;
        this.fadeDuration = fadeDuration;
    }

    @Override
    public final Object apply(Object obj) {
        return DefaultGainProvider.Builder.a(this.fadeStart, this.fadeProvider, this.fadeDuration, (Pair) obj);
    }
}
