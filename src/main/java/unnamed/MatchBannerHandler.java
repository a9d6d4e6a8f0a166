/*
 * Builds and animates a match banner when asked through the "matchBanner" method call, and also
 * serves as a small callback for several media interfaces, where the constructor's int picks the
 * behavior for engine creation and decoder lookup. onMethodCall reads its settings from the call's
 * argument map, or from DefaultBannerParams.DEFAULTS, and adds the banner to the FrameLayout that
 * BannerHelper.layoutRef holds weakly. It shares state with BannerHelper: the banner stored in
 * currentBanner is removed first, the new one is stored there, and BannerHelper.handler later runs
 * the dismiss task. The static helpers either read one side of an Insets or throw an exception
 * built from a prefix and values.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaParser;
import android.media.metrics.LogSessionId;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.mediacodec.LoudnessCodecController;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.extractor.metadata.id3.Id3Decoder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class MatchBannerHandler implements Id3Decoder.FramePredicate, Consumer, LoudnessCodecController.LoudnessParameterUpdateListener, MethodCallHandler, MediaCodecSelector {
    /**
     * Picks the branch in createEngine (18 builds PrimaryEngine) and in getDecoderInfos (24
     * queries MediaCodecUtil directly); every other value takes the fallback branch in both.
     */
    public final int kind;

    public MatchBannerHandler(int kind) {
        this.kind = kind;
    }

    public static int getLeft(Insets insets) {
        return insets.left;
    }

    public static MediaParser.SeekPoint toSeekPoint(Object value) {
        return (MediaParser.SeekPoint) value;
    }

    public static LogSessionId noSessionId() {
        return LogSessionId.LOG_SESSION_ID_NONE;
    }

    /**
     * Always throws; the message is the prefix followed by the value's string form, so a null
     * value appears as "null".
     */
    public static void throwIllegalArgument(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static void throwIoException(String message) {
        // IOException is checked and not declared here; sneakyThrow rethrows it unchanged, and the
        // outer throw only satisfies the compiler, since sneakyThrow never returns normally.
        throw MatchBannerHandler.<RuntimeException>sneakyThrow(new IOException(message));
    }

    /**
     * The values follow the prefix with no separator, e.g. prefix "bad: " with 1, 2, 3 gives "bad:
     * 123".
     */
    public static void throwIllegalArgumentWithValues(String prefix, Object value1, Object value2, Object value3) {
        throw new IllegalArgumentException(prefix + value1 + value2 + value3);
    }

    public static void throwIllegalStateWithValues(String prefix, Object value1, Object value2, Object value3, Object value4) {
        throw new IllegalStateException(prefix + value1 + value2 + value3 + value4);
    }

    /**
     * Wraps the cause, so any Throwable, checked or not, leaves as an unchecked RuntimeException
     * whose getCause() is the argument.
     */
    public static void throwAsRuntime(Throwable cause) {
        throw new RuntimeException(cause);
    }

    public static int getTop(Insets insets) {
        return insets.top;
    }

    public static void throwQuotedArgument(Object value, String prefix) {
        // The message is prefix, then the value, then a closing double quote.
        throw new IllegalArgumentException(prefix + value + '\"');
    }

    public static int getRight(Insets insets) {
        return insets.right;
    }

    public static void throwArgument(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static int getBottom(Insets insets) {
        return insets.bottom;
    }

    public static void throwStateWithDetail(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }

    public static void throwState(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }

    public static void throwStateMessage(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }

    /**
     * Expects an ExecutorService; shutdown stops new tasks but lets already submitted ones finish,
     * and any other argument type fails with ClassCastException.
     */
    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object executor) {
        ((ExecutorService) executor).shutdown();
    }

    /**
     * Only kind 18 builds PrimaryEngine; all other kinds build FallbackEngine, and the
     * constructors' checked key-store and certificate exceptions pass straight through.
     */
    public final Engine createEngine(Context context, Options options) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        switch (this.kind) {
            case 18:
                return new PrimaryEngine(context, options);
            default:
                return new FallbackEngine(context, options);
        }
    }

    /**
     * Delegates to the library predicate that accepts no frames, so ID3 decoding that uses this
     * instance skips every frame.
     */
    @Override // androidx.media3.extractor.metadata.id3.Id3Decoder.FramePredicate
    public final boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        return Id3Decoder.NO_FRAMES_PREDICATE.evaluate(majorVersion, id0, id1, id2, id3);
    }

    /**
     * Kind 24 returns the platform decoder list in its default order; any other kind uses
     * PREFER_SOFTWARE, which puts software decoders first.
     */
    @Override // androidx.media3.exoplayer.mediacodec.MediaCodecSelector
    public final List getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
        switch (this.kind) {
            case 24:
                return MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
            default:
                return MediaCodecSelector.PREFER_SOFTWARE.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        }
    }

    /**
     * Passes the bundle to the library's default listener and changes no loudness parameters
     * itself.
     */
    @Override // androidx.media3.exoplayer.mediacodec.LoudnessCodecController.LoudnessParameterUpdateListener
    public final Bundle onLoudnessParameterUpdate(Bundle bundle) {
        return LoudnessCodecController.LoudnessParameterUpdateListener.DEFAULT.onLoudnessParameterUpdate(bundle);
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, BridgeCallback result) {
        // Any other method name is answered with notImplemented, and no UI work is done.
        if (!methodCall.method.equals("matchBanner")) {
            ((MethodResult) result).notImplemented();
            return;
        }
        boolean shown = false;
        Object arguments = methodCall.arguments;
        // A null argument or any argument that is not a Map uses DefaultBannerParams.DEFAULTS
        // instead.
        Map params = arguments instanceof Map ? (Map) arguments : null;
        if (params == null) {
            params = DefaultBannerParams.DEFAULTS;
        }
        // The layout is held weakly, so it may already be gone; without a live FrameLayout nothing
        // is drawn and the result is false.
        WeakReference layoutRef = BannerHelper.layoutRef;
        FrameLayout frameLayout = layoutRef != null ? (FrameLayout) layoutRef.get() : null;
        if (frameLayout != null) {
            LinearLayout previousBanner = BannerHelper.currentBanner;
            // Removing the last banner first keeps a new call from stacking a second banner over
            // one that is still showing.
            if (previousBanner != null) {
                frameLayout.removeView(previousBanner);
            }
            Context context = frameLayout.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            int accent = Color.parseColor("#FF4D4D");
            // Only a Boolean true counts as live; a string such as "true" does not.
            boolean live = KotlinChecks.areEqual(params.get("live"), Boolean.TRUE);
            String dir = BannerHelper.getString("dir", params);
            // An empty dir becomes "top", which takes the same slide-down path as any unrecognized
            // value.
            if (dir.length() == 0) {
                dir = "top";
            }
            // Bottom placement comes from the raw "pos" value starting with b, so "bl", "br" and
            // "bottom" all sit at the bottom, and an empty pos stays at the top.
            boolean atBottom = BannerHelper.getString("pos", params).startsWith("b");
            Object durationArg = params.get("durationMs");
            Number durationNumber = durationArg instanceof Number ? (Number) durationArg : null;
            // A missing or non-Number duration becomes 10000 ms; a Double such as 4500.7 is cut to
            // 4500 by longValue.
            long durationMs = durationNumber != null ? durationNumber.longValue() : 10000L;
            LinearLayout banner = new LinearLayout(context);
            banner.setOrientation(LinearLayout.VERTICAL);
            // Child rows inherit RTL, so in each row the first view added sits on the right: the
            // badge and the home team column lead from the right edge.
            banner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            // There is no bottom padding, so the 2 dp progress bar added last lies on the banner's
            // lower edge.
            banner.setPadding(BannerHelper.dp(density, 9), BannerHelper.dp(density, 6), BannerHelper.dp(density, 9), BannerHelper.dp(density, 0));
            GradientDrawable bannerBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.argb(240, 11, 32, 54), Color.argb(240, 6, 20, 35), Color.argb(240, 3, 105, 161)});
            bannerBackground.setCornerRadius(BannerHelper.dp(density, 14));
            bannerBackground.setStroke(BannerHelper.dp(density, 1), accent);
            banner.setBackground(bannerBackground);
            banner.setElevation(BannerHelper.dp(density, 8));
            // Clips the children, including the progress bar, to the rounded outline of the
            // gradient background.
            banner.setClipToOutline(true);
            TextView badge = BannerHelper.makeText(context, BannerHelper.getString("badge", params), 9.5f, 0, 24);
            badge.setPadding(BannerHelper.dp(density, 7), BannerHelper.dp(density, 1), BannerHelper.dp(density, 7), BannerHelper.dp(density, 1));
            GradientDrawable badgeBackground = new GradientDrawable();
            badgeBackground.setCornerRadius(BannerHelper.dp(density, 20));
            badgeBackground.setColor(Color.parseColor(live ? "#E11D48" : "#E50914"));
            badge.setBackground(badgeBackground);
            LinearLayout headerRow = new LinearLayout(context);
            headerRow.setGravity(Gravity.CENTER_VERTICAL);
            headerRow.addView(badge);
            TextView league = BannerHelper.makeText(context, BannerHelper.getString("league", params), 10.0f, Color.parseColor("#FF3D3D"), 16);
            league.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Zero width with weight 1 lets the league text take all the space left between the
            // badge and the ball icon.
            LinearLayout.LayoutParams leagueParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            leagueParams.setMarginStart(BannerHelper.dp(density, 6));
            headerRow.addView(league, leagueParams);
            headerRow.addView(BannerHelper.makeText(context, "⚽", 11.0f, 0, 24));
            banner.addView(headerRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // createTeamColumn returns a pair: first is the column added to the teams row, and
            // second is the logo view animated further down.
            Channel home = BannerHelper.createTeamColumn(context, accent, density, BannerHelper.getString("home", params), BannerHelper.getString("homeLogo", params), true);
            LinearLayout homeColumn = (LinearLayout) home.first;
            View homeLogo = (View) home.second;
            Channel away = BannerHelper.createTeamColumn(context, accent, density, BannerHelper.getString("away", params), BannerHelper.getString("awayLogo", params), false);
            LinearLayout awayColumn = (LinearLayout) away.first;
            View awayLogo = (View) away.second;
            String homeScore = BannerHelper.getString("homeScore", params);
            String scoreText = BannerHelper.getString("awayScore", params);
            // Both scores are needed for a result such as "2-1"; if either one is empty, the
            // centre shows "VS".
            if (homeScore.length() <= 0 || scoreText.length() <= 0) {
                scoreText = "VS";
            } else {
                scoreText = homeScore + "-" + scoreText;
            }
            // Size and colour depend only on homeScore: size 18 and white when it is present, size
            // 16 and yellow otherwise.
            TextView scoreView = BannerHelper.makeText(context, scoreText, homeScore.length() > 0 ? 18.0f : 16.0f, homeScore.length() > 0 ? Color.WHITE : Color.parseColor("#FACC15"), 16);
            TextView subView = BannerHelper.makeLabel(context, BannerHelper.getString("sub", params), 9.5f, Color.parseColor("#CBD5E1"), false);
            LinearLayout scoreColumn = new LinearLayout(context);
            scoreColumn.setOrientation(LinearLayout.VERTICAL);
            scoreColumn.setGravity(Gravity.CENTER);
            scoreColumn.addView(scoreView);
            // subView is always built but is added only when sub is non-empty, so an empty sub
            // leaves no blank line.
            if (BannerHelper.getString("sub", params).length() > 0) {
                scoreColumn.addView(subView);
            }
            LinearLayout teamsRow = new LinearLayout(context);
            teamsRow.setGravity(Gravity.CENTER_VERTICAL);
            teamsRow.setPadding(0, BannerHelper.dp(density, 5), 0, BannerHelper.dp(density, 4));
            teamsRow.addView(homeColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            // The fixed 62 dp score column sits between two weight-1 team columns, which share the
            // rest of the width equally.
            teamsRow.addView(scoreColumn, new LinearLayout.LayoutParams(BannerHelper.dp(density, 62), LinearLayout.LayoutParams.WRAP_CONTENT));
            teamsRow.addView(awayColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            banner.addView(teamsRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            String channel = BannerHelper.getString("channel", params);
            // The channel gets a TV icon prefix only when present, and the loop below drops empty
            // parts so a separator never stands alone, e.g. channel "A" with no note gives "📺 A".
            Iterable parts = ListUtils.listOf(new String[]{channel.length() == 0 ? "" : "📺 " + channel, BannerHelper.getString("note", params)});
            ArrayList nonEmptyParts = new ArrayList();
            Iterator it = parts.iterator();
            while (it.hasNext()) {
                Object part = it.next();
                if (((String) part).length() > 0) {
                    nonEmptyParts.add(part);
                }
            }
            String footer = ListAccess.joinToString(nonEmptyParts, "  •  ", null, null, null, 62);
            // With neither a channel nor a note, the footer row is left out.
            if (footer.length() > 0) {
                TextView footerView = BannerHelper.makeText(context, footer, 10.0f, Color.WHITE, 16);
                LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                footerParams.gravity = Gravity.CENTER_HORIZONTAL;
                footerParams.bottomMargin = BannerHelper.dp(density, 4);
                banner.addView(footerView, footerParams);
            }
            View progressBar = new View(context);
            progressBar.setBackgroundColor(accent);
            // A pivot at x 0 makes the later SCALE_X shrink pull the bar toward its left edge.
            progressBar.setPivotX(0.0f);
            banner.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BannerHelper.dp(density, 2)));
            String pos = BannerHelper.getString("pos", params);
            // An empty pos becomes "tr" for horizontal placement, which lands on the right; this
            // does not change atBottom, computed earlier.
            if (pos.length() == 0) {
                pos = "tr";
            }
            // Horizontal gravity: "top"/"bottom" center, "tl"/"bl" left, anything else right
            int posHash = pos.hashCode();
            int horizontalGravity = Gravity.RIGHT;
            // Each hash match is confirmed with equals, so a different string that shares a hash
            // keeps the right-hand default.
            if (posHash != -1383228885) {
                if (posHash != 3146) {
                    if (posHash != 3704) {
                        if (posHash == 115029 && pos.equals("top")) {
                            horizontalGravity = Gravity.CENTER_HORIZONTAL;
                        }
                    } else if (pos.equals("tl")) {
                        horizontalGravity = Gravity.LEFT;
                    }
                } else if (pos.equals("bl")) {
                    horizontalGravity = Gravity.LEFT;
                }
            } else if (pos.equals("bottom")) {
                horizontalGravity = Gravity.CENTER_HORIZONTAL;
            }
            // Vertical gravity (bottom or top) is combined with the horizontal gravity
            // chosen above.
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(BannerHelper.dp(density, 300), FrameLayout.LayoutParams.WRAP_CONTENT, (atBottom ? Gravity.BOTTOM : Gravity.TOP) | horizontalGravity);
            // Bottom banners sit 64 dp up from the edge, and top banners sit 16 dp down.
            if (atBottom) {
                bannerParams.bottomMargin = BannerHelper.dp(density, 64);
            } else {
                bannerParams.topMargin = BannerHelper.dp(density, 16);
            }
            bannerParams.leftMargin = BannerHelper.dp(density, 18);
            bannerParams.rightMargin = BannerHelper.dp(density, 18);
            frameLayout.addView(banner, bannerParams);
            BannerHelper.currentBanner = banner;
            // Horizontal starts are offset by the frame's larger side, and vertical starts by 0.6
            // of it. Example: a 1080 by 2340 frame gives 2340, so dir "left" starts at -2340 and
            // "top" at -1404. If the frame has no size yet, both sides are 0 and the banner only
            // fades and scales in.
            float distance = Math.max(frameLayout.getWidth(), frameLayout.getHeight());
            int dirHash = dir.hashCode();
            // "right" slides in from the right, "left" from the left, and "bottom" rises from
            // below; any other value, including "top", drops from above.
            if (dirHash != -1383228885) {
                if (dirHash != 3317767) {
                    if (dirHash != 108511772 || !dir.equals("right")) {
                        banner.setTranslationY((-distance) * 0.6f);
                    } else {
                        banner.setTranslationX(distance);
                    }
                } else if (dir.equals("left")) {
                    banner.setTranslationX(-distance);
                } else {
                    banner.setTranslationY((-distance) * 0.6f);
                }
            } else if (dir.equals("bottom")) {
                banner.setTranslationY(distance * 0.6f);
            } else {
                banner.setTranslationY((-distance) * 0.6f);
            }
            banner.setAlpha(0.0f);
            banner.setScaleX(0.85f);
            banner.setScaleY(0.85f);
            // All transforms return to rest together over 650 ms; the overshoot makes the banner
            // pass slightly beyond its final size and place before it settles.
            banner.animate().translationX(0.0f).translationY(0.0f).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(650L).setInterpolator(new OvershootInterpolator(1.1f)).start();
            Iterator logoIterator = ListUtils.listOf(new View[]{homeLogo, awayLogo}).iterator();
            int index = 0;
            while (logoIterator.hasNext()) {
                View logo = (View) logoIterator.next();
                int nextIndex = index + 1;
                logo.setScaleX(0.0f);
                logo.setScaleY(0.0f);
                // The home logo (index 0) spins in from -120 degrees starting at 380 ms, and the
                // away logo spins in from +120 degrees at 520 ms, so the two appear one after the
                // other.
                logo.setRotation(index == 0 ? -120.0f : 120.0f);
                logo.animate().scaleX(1.0f).scaleY(1.0f).rotation(0.0f).setStartDelay((index * 140) + 380L).setDuration(560L).setInterpolator(new OvershootInterpolator(2.0f)).start();
                index = nextIndex;
            }
            // Together with pulseY, this pulses the score up to 1.18 times its size and back, 650
            // ms each way, repeating without end.
            ObjectAnimator pulseX = ObjectAnimator.ofFloat(scoreView, View.SCALE_X, 1.0f, 1.18f);
            pulseX.setRepeatMode(ValueAnimator.REVERSE);
            pulseX.setRepeatCount(ValueAnimator.INFINITE);
            pulseX.setDuration(650L);
            pulseX.start();
            ObjectAnimator pulseY = ObjectAnimator.ofFloat(scoreView, View.SCALE_Y, 1.0f, 1.18f);
            pulseY.setRepeatMode(ValueAnimator.REVERSE);
            pulseY.setRepeatCount(ValueAnimator.INFINITE);
            pulseY.setDuration(650L);
            pulseY.start();
            // Only live matches make the badge blink between full and 45% opacity.
            if (live) {
                ObjectAnimator blink = ObjectAnimator.ofFloat(badge, View.ALPHA, 1.0f, 0.45f);
                blink.setRepeatMode(ValueAnimator.REVERSE);
                blink.setRepeatCount(ValueAnimator.INFINITE);
                blink.setDuration(520L);
                blink.start();
            }
            ObjectAnimator progressShrink = ObjectAnimator.ofFloat(progressBar, View.SCALE_X, 1.0f, 0.0f);
            progressShrink.setInterpolator(new LinearInterpolator());
            progressShrink.setDuration(durationMs);
            // The 600 ms delay lets the 650 ms entrance mostly finish before the countdown bar
            // starts to shrink.
            progressShrink.setStartDelay(600L);
            progressShrink.start();
            // Dismissal is timed for when the bar reaches zero: with the default 10000 ms it runs
            // 10600 ms after this call, and it receives dir, distance and the frame the banner was
            // added to.
            BannerHelper.handler.postDelayed(new BannerDismissTask(banner, dir, distance, frameLayout), durationMs + 600);
            // The result is true only when a banner was actually added.
            shown = true;
        }
        ((MethodResult) result).success(Boolean.valueOf(shown));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown as is,
        // keeping its type and stack trace.
        throw (T) throwable;
    }
}
