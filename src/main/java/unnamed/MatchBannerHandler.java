package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaParser;
import android.media.metrics.LogSessionId;
import android.os.Bundle;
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

import com.syrotec.app.MainActivity;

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

/**
 * Holds a kind selector used by createEngine and getDecoderInfos. The static throw helpers build
 * their messages by plain concatenation, prefix first.
 */
public final class MatchBannerHandler implements Id3Decoder.FramePredicate, Consumer, LoudnessCodecController.LoudnessParameterUpdateListener, MethodCallHandler, MediaCodecSelector {
    public final int kind;

    public MatchBannerHandler(int i) {
        this.kind = i;
    }

    public static int getLeft(Insets insets) {
        return insets.left;
    }

    public static MediaParser.SeekPoint toSeekPoint(Object obj) {
        return (MediaParser.SeekPoint) obj;
    }

    public static LogSessionId noSessionId() {
        return LogSessionId.LOG_SESSION_ID_NONE;
    }

    public static void throwIllegalArgument(Object obj, String str) {
        throw new IllegalArgumentException(str + obj);
    }

    public static void throwIoException(String str) {
        // The IOException escapes unwrapped even though the method declares no checked exception.
        throw MatchBannerHandler.<RuntimeException>sneakyThrow(new IOException(str));
    }

    public static void throwIllegalArgumentWithValues(String str, Object obj, Object obj2, Object obj3) {
        throw new IllegalArgumentException(str + obj + obj2 + obj3);
    }

    public static void throwIllegalStateWithValues(String str, Object obj, Object obj2, Object obj3, Object obj4) {
        String str2 = str + obj + obj2 + obj3 + obj4;
        throw new IllegalStateException(str2);
    }

    public static void throwAsRuntime(Throwable th) {
        throw new RuntimeException(th);
    }

    public static int getTop(Insets insets) {
        return insets.top;
    }

    public static void throwQuotedArgument(Object obj, String str) {
        // The message is str, then the value, then a closing double quote.
        String str2 = str + obj + '\"';
        throw new IllegalArgumentException(str2.toString());
    }

    public static int getRight(Insets insets) {
        return insets.right;
    }

    public static void throwArgument(Object obj, String str) {
        String str2 = str + obj;
        throw new IllegalArgumentException(str2);
    }

    public static int getBottom(Insets insets) {
        return insets.bottom;
    }

    public static void throwStateWithDetail(Object obj, String str) {
        throw new IllegalStateException((str + obj).toString());
    }

    public static void throwState(Object obj, String str) {
        throw new IllegalStateException(str + obj);
    }

    public static void throwStateMessage(Object obj, String str) {
        String str2 = str + obj;
        throw new IllegalStateException(str2);
    }

    /**
     * The argument must be an ExecutorService. Shutting it down lets tasks already submitted
     * finish but refuses new ones.
     */
    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        ((ExecutorService) obj).shutdown();
    }

    public final Engine createEngine(Context context, Options options) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        // Only kind 18 gets PrimaryEngine; every other kind falls back.
        switch (this.kind) {
            case 18:
                return new PrimaryEngine(context, options);
            default:
                return new FallbackEngine(context, options);
        }
    }

    @Override // androidx.media3.extractor.metadata.id3.Id3Decoder.FramePredicate
    public final boolean evaluate(int i, int i2, int i3, int i4, int i5) {
        return Id3Decoder.NO_FRAMES_PREDICATE.evaluate(i, i2, i3, i4, i5);
    }

    @Override // androidx.media3.exoplayer.mediacodec.MediaCodecSelector
    public final List getDecoderInfos(String str, boolean z, boolean z2) throws MediaCodecUtil.DecoderQueryException {
        // Only kind 24 queries MediaCodecUtil directly.
        switch (this.kind) {
            case 24:
                return MediaCodecUtil.getDecoderInfos(str, z, z2);
            default:
                return MediaCodecSelector.PREFER_SOFTWARE.getDecoderInfos(str, z, z2);
        }
    }

    @Override // androidx.media3.exoplayer.mediacodec.LoudnessCodecController.LoudnessParameterUpdateListener
    public final Bundle onLoudnessParameterUpdate(Bundle bundle) {
        return LoudnessCodecController.LoudnessParameterUpdateListener.DEFAULT.onLoudnessParameterUpdate(bundle);
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, BridgeCallback result) {
        int i = MainActivity.NO_VALUE;
        // Other method names get notImplemented and return without a success reply.
        if (!methodCall.method.equals("matchBanner")) {
            ((MethodResult) result).notImplemented();
            return;
        }
        boolean z = false;
        Object arguments = methodCall.arguments;
        // Arguments that are not a Map, including null, fall back to the default parameters.
        Map map2 = arguments instanceof Map ? (Map) arguments : null;
        if (map2 == null) {
            map2 = DefaultBannerParams.DEFAULTS;
        }
        WeakReference weakReference = BannerHelper.layoutRef;
        FrameLayout frameLayout = weakReference != null ? (FrameLayout) weakReference.get() : null;
        // With no live layout (reference unset or cleared), nothing is shown and the caller gets
        // false.
        if (frameLayout != null) {
            // Only one banner is kept. The previous one is removed before the new one is built,
            // and currentBanner is replaced once the new one is added.
            LinearLayout linearLayout = BannerHelper.currentBanner;
            if (linearLayout != null) {
                frameLayout.removeView(linearLayout);
            }
            Context context = frameLayout.getContext();
            float f = context.getResources().getDisplayMetrics().density;
            int parseColor = Color.parseColor("#FF4D4D");
            // Only a Boolean true counts as live; the string "true" does not.
            boolean live = KotlinChecks.areEqual(map2.get("live"), Boolean.TRUE);
            String dir = BannerHelper.getString("dir", map2);
            if (dir.length() == 0) {
                dir = "top";
            }
            String str = dir;
            // Vertical placement reads the raw "pos" value, so "bottom", "bl" or anything starting
            // with "b" anchors to the bottom. An empty pos anchors to the top, which matches the
            // "tr" default set below.
            boolean startsWith = BannerHelper.getString("pos", map2).startsWith("b");
            Object obj = map2.get("durationMs");
            Number number = obj instanceof Number ? (Number) obj : null;
            // A missing or non-numeric durationMs falls back to 10000 ms. Any Number is accepted
            // and truncated to long.
            long longValue = number != null ? number.longValue() : 10000L;
            LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setOrientation(1);
            linearLayout2.setLayoutDirection(1);
            linearLayout2.setPadding(BannerHelper.dp(f, 9), BannerHelper.dp(f, 6), BannerHelper.dp(f, 9), BannerHelper.dp(f, 0));
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.argb(240, 11, 32, 54), Color.argb(240, 6, 20, 35), Color.argb(240, 3, 105, 161)});
            gradientDrawable.setCornerRadius(BannerHelper.dp(f, 14));
            gradientDrawable.setStroke(BannerHelper.dp(f, 1), parseColor);
            linearLayout2.setBackground(gradientDrawable);
            linearLayout2.setElevation(BannerHelper.dp(f, 8));
            linearLayout2.setClipToOutline(true);
            TextView badge = BannerHelper.makeText(context, BannerHelper.getString("badge", map2), 9.5f, 0, 24);
            badge.setPadding(BannerHelper.dp(f, 7), BannerHelper.dp(f, 1), BannerHelper.dp(f, 7), BannerHelper.dp(f, 1));
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setCornerRadius(BannerHelper.dp(f, 20));
            gradientDrawable2.setColor(Color.parseColor(live ? "#E11D48" : "#E50914"));
            badge.setBackground(gradientDrawable2);
            LinearLayout linearLayout3 = new LinearLayout(context);
            linearLayout3.setGravity(16);
            linearLayout3.addView(badge);
            TextView league = BannerHelper.makeText(context, BannerHelper.getString("league", map2), 10.0f, Color.parseColor("#FF3D3D"), 16);
            league.setGravity(8388627);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            layoutParams.setMarginStart(BannerHelper.dp(f, 6));
            linearLayout3.addView(league, layoutParams);
            linearLayout3.addView(BannerHelper.makeText(context, "⚽", 11.0f, 0, 24));
            linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(-1, -2));
            Channel home = BannerHelper.createTeamColumn(context, parseColor, f, BannerHelper.getString("home", map2), BannerHelper.getString("homeLogo", map2), true);
            LinearLayout linearLayout4 = (LinearLayout) home.first;
            View view = (View) home.second;
            Channel away = BannerHelper.createTeamColumn(context, parseColor, f, BannerHelper.getString("away", map2), BannerHelper.getString("awayLogo", map2), false);
            LinearLayout linearLayout5 = (LinearLayout) away.first;
            View view2 = (View) away.second;
            String homeScore = BannerHelper.getString("homeScore", map2);
            String scoreText = BannerHelper.getString("awayScore", map2);
            // A score is shown only when both sides are present, e.g. "2" and "1" give "2-1";
            // otherwise the text is "VS". The size and color below depend on homeScore alone.
            if (homeScore.length() <= 0 || scoreText.length() <= 0) {
                scoreText = "VS";
            } else {
                scoreText = homeScore + "-" + scoreText;
            }
            TextView scoreView = BannerHelper.makeText(context, scoreText, homeScore.length() > 0 ? 18.0f : 16.0f, homeScore.length() > 0 ? -1 : Color.parseColor("#FACC15"), 16);
            TextView subView = BannerHelper.makeLabel(context, BannerHelper.getString("sub", map2), 9.5f, Color.parseColor("#CBD5E1"), false);
            LinearLayout linearLayout6 = new LinearLayout(context);
            linearLayout6.setOrientation(1);
            linearLayout6.setGravity(17);
            linearLayout6.addView(scoreView);
            // The sub label is always built but is attached only when "sub" is non-empty.
            if (BannerHelper.getString("sub", map2).length() > 0) {
                linearLayout6.addView(subView);
            }
            LinearLayout linearLayout7 = new LinearLayout(context);
            linearLayout7.setGravity(16);
            linearLayout7.setPadding(0, BannerHelper.dp(f, 5), 0, BannerHelper.dp(f, 4));
            linearLayout7.addView(linearLayout4, new LinearLayout.LayoutParams(0, -2, 1.0f));
            linearLayout7.addView(linearLayout6, new LinearLayout.LayoutParams(BannerHelper.dp(f, 62), -2));
            linearLayout7.addView(linearLayout5, new LinearLayout.LayoutParams(0, -2, 1.0f));
            linearLayout2.addView(linearLayout7, new LinearLayout.LayoutParams(-1, -2));
            String channel = BannerHelper.getString("channel", map2);
            String[] strArr = {channel.length() == 0 ? "" : "📺 " + channel, BannerHelper.getString("note", map2)};
            Iterable parts = ListUtils.listOf(strArr);
            // Empty entries are dropped so the separator never sits beside a blank part. With a
            // channel and no note, the footer is the channel entry alone. If both are empty, no
            // footer view is added.
            ArrayList arrayList = new ArrayList();
            Iterator it = parts.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (((String) next).length() > 0) {
                    arrayList.add(next);
                }
            }
            String footer = ListAccess.joinToString(arrayList, "  •  ", null, null, null, 62);
            if (footer.length() > 0) {
                TextView footerView = BannerHelper.makeText(context, footer, 10.0f, -1, 16);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams2.gravity = 1;
                layoutParams2.bottomMargin = BannerHelper.dp(f, 4);
                linearLayout2.addView(footerView, layoutParams2);
            }
            View view3 = new View(context);
            view3.setBackgroundColor(parseColor);
            view3.setPivotX(0.0f);
            linearLayout2.addView(view3, new LinearLayout.LayoutParams(-1, BannerHelper.dp(f, 2)));
            String pos = BannerHelper.getString("pos", map2);
            if (pos.length() == 0) {
                pos = "tr";
            }
            // Horizontal gravity: "top"/"bottom" center, "tl"/"bl" left, anything else right
            int hashCode = pos.hashCode();
            int i2 = 5;
            if (hashCode != -1383228885) {
                if (hashCode != 3146) {
                    if (hashCode != 3704) {
                        if (hashCode == 115029 && pos.equals("top")) {
                            i2 = 1;
                        }
                    } else if (pos.equals("tl")) {
                        i2 = 3;
                    }
                } else if (pos.equals("bl")) {
                    i2 = 3;
                }
            } else if (pos.equals("bottom")) {
                i2 = 1;
            }
            // Vertical gravity 80 (bottom) or 48 (top) is combined with the horizontal gravity
            // chosen above.
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(BannerHelper.dp(f, 300), -2, (startsWith ? 80 : 48) | i2);
            if (startsWith) {
                // Bottom banners sit further from the edge (64) than top ones (16).
                layoutParams3.bottomMargin = BannerHelper.dp(f, 64);
            } else {
                layoutParams3.topMargin = BannerHelper.dp(f, 16);
            }
            layoutParams3.leftMargin = BannerHelper.dp(f, 18);
            layoutParams3.rightMargin = BannerHelper.dp(f, 18);
            frameLayout.addView(linearLayout2, layoutParams3);
            BannerHelper.currentBanner = linearLayout2;
            // The off-screen start offset uses the larger side of the layout, so the banner starts
            // outside the screen in either orientation. For example, 1920 x 1080 gives 1920 px
            // horizontally and 1152 px (0.6 of it) vertically.
            float max = Math.max(frameLayout.getWidth(), frameLayout.getHeight());
            // "left" and "right" slide in horizontally and "bottom" slides in from below. Every
            // other dir, including the "top" default, slides in from above.
            int hashCode2 = str.hashCode();
            if (hashCode2 != -1383228885) {
                if (hashCode2 != 3317767) {
                    if (hashCode2 != 108511772 || !str.equals("right")) {
                        linearLayout2.setTranslationY((-max) * 0.6f);
                    } else {
                        linearLayout2.setTranslationX(max);
                    }
                } else if (str.equals("left")) {
                    linearLayout2.setTranslationX(-max);
                } else {
                    linearLayout2.setTranslationY((-max) * 0.6f);
                }
            } else if (str.equals("bottom")) {
                linearLayout2.setTranslationY(max * 0.6f);
            } else {
                linearLayout2.setTranslationY((-max) * 0.6f);
            }
            linearLayout2.setAlpha(0.0f);
            linearLayout2.setScaleX(0.85f);
            linearLayout2.setScaleY(0.85f);
            linearLayout2.animate().translationX(0.0f).translationY(0.0f).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(650L).setInterpolator(new OvershootInterpolator(1.1f)).start();
            // The home logo starts at 380 ms and spins in from -120 degrees. The away logo starts
            // at 520 ms and spins in from +120 degrees.
            Iterator it2 = ListUtils.listOf(new View[]{view, view2}).iterator();
            int i3 = 0;
            while (it2.hasNext()) {
                View view4 = (View) it2.next();
                int i4 = i3 + 1;
                view4.setScaleX(0.0f);
                view4.setScaleY(0.0f);
                view4.setRotation(i3 == 0 ? -120.0f : 120.0f);
                view4.animate().scaleX(1.0f).scaleY(1.0f).rotation(0.0f).setStartDelay((i3 * 140) + 380L).setDuration(560L).setInterpolator(new OvershootInterpolator(2.0f)).start();
                i3 = i4;
            }
            // The score pulses between 1.0 and 1.18 without end, reversing direction every 650 ms.
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(scoreView, View.SCALE_X, 1.0f, 1.18f);
            ofFloat.setRepeatMode(2);
            ofFloat.setRepeatCount(-1);
            ofFloat.setDuration(650L);
            ofFloat.start();
            ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(scoreView, View.SCALE_Y, 1.0f, 1.18f);
            ofFloat2.setRepeatMode(2);
            ofFloat2.setRepeatCount(-1);
            ofFloat2.setDuration(650L);
            ofFloat2.start();
            // Only live matches get the blinking badge.
            if (live) {
                ObjectAnimator ofFloat3 = ObjectAnimator.ofFloat(badge, View.ALPHA, 1.0f, 0.45f);
                ofFloat3.setRepeatMode(2);
                ofFloat3.setRepeatCount(-1);
                ofFloat3.setDuration(520L);
                ofFloat3.start();
            }
            // The bar shrinks from full width to nothing over durationMs. Pivot X is 0, so it
            // collapses toward the left edge.
            ObjectAnimator ofFloat4 = ObjectAnimator.ofFloat(view3, View.SCALE_X, 1.0f, 0.0f);
            ofFloat4.setInterpolator(new LinearInterpolator());
            ofFloat4.setDuration(longValue);
            ofFloat4.setStartDelay(600L);
            ofFloat4.start();
            // Dismissal fires at durationMs + 600 ms, the same 600 ms start delay given to the
            // progress bar, so the bar reaches zero as the banner leaves. With the default 10000
            // ms that is 10600 ms. The task receives the slide direction and distance.
            BannerHelper.handler.postDelayed(new BannerDismissTask(linearLayout2, str, max, frameLayout), longValue + 600);
            z = true;
        }
        ((MethodResult) result).success(Boolean.valueOf(z));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
