package unnamed;

import android.util.Pair;

import androidx.media3.common.audio.DefaultGainProvider;
import androidx.media3.common.util.Util;

import com.google.common.base.Function;

/**
 * Binds fade start, duration and provider; for each incoming Pair of sample position and sample
 * rate it gives the provider's gain at that position within the fade; non-Pair input fails the
 * cast.
 */
public final class GainFadeFunction implements Function {
    public final long fadeStart;
    public final DefaultGainProvider.FadeProvider fadeProvider;
    public final long fadeDuration;

    public GainFadeFunction(long fadeStart, long fadeDuration, DefaultGainProvider.FadeProvider fadeProvider) {
        this.fadeStart = fadeStart;
        this.fadeProvider = fadeProvider;
        this.fadeDuration = fadeDuration;
    }

    @Override
    public final Object apply(Object input) {
        Pair pair = (Pair) input;
        int sampleRate = (Integer) pair.second;
        return this.fadeProvider.getGainFactorAt((Long) pair.first - Util.durationUsToSampleCount(this.fadeStart, sampleRate),
                Util.durationUsToSampleCount(this.fadeDuration, sampleRate));
    }
}
