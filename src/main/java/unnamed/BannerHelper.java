/*
 * Static fields link the main screen, the player and the banner code; the layout is held weakly so
 * it does not keep the screen alive. View builders make centred single-line labels and team
 * columns sized in dp. Logos download on a background thread and are applied on the main thread
 * through handler; a failed load leaves the initial letter visible.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The match banner's shared state and view helpers: the main screen's layout it is shown over,
 * the banner on screen, the player's root, and the texts and team columns it is built from.
 */
public final class BannerHelper {
    /** The main screen's layout that matchBanner shows banners over. */
    public static WeakReference layoutRef;
    /** The player's root layout while a player is open. */
    public static Reference rootRef;
    public static Reference ownerRef;
    /** The banner on screen; at most one. */
    public static LinearLayout currentBanner;
    /**
     * Bound to the main looper, so work posted to it may touch views.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker, so logos download one after another in request order.
     */
    private static final ExecutorService logoLoader = Executors.newSingleThreadExecutor();

    private BannerHelper() {}

    /** The parameter as text; "" when absent. */
    public static String getString(String key, Map map) {
        Object value = map.get(key);
        // Any non-null value goes through toString; e.g. the number 3 gives "3".
        return value == null ? "" : value.toString();
    }

    public static int dp(float density, int value) {
        // Rounds to the nearest pixel; e.g. density 2.75 and 34 dp give 93.5, rounded to 94.
        return Math.round(value * density);
    }

    /**
     * A one-line centred text. defaults marks the parameters left to their defaults: 8 the color
     * (white), 16 the weight (bold).
     */
    public static TextView makeText(Context context, String text, float sizeSp, int color, int defaults) {
        // The bits combine: 24 sets both, giving a white bold label, so the 0 that
        // createTeamColumn passes as color is ignored.
        return makeLabel(context, text, sizeSp, (defaults & 8) != 0 ? Color.WHITE : color, (defaults & 16) != 0);
    }

    public static TextView makeLabel(Context context, String text, float sizeSp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setIncludeFontPadding(false);
        return view;
    }

    /**
     * A team's column: its round logo (loaded from logoUrl, or the name's first letter without
     * one) over its name. Returns the column and the logo view.
     */
    public static Channel createTeamColumn(Context context, int accent, float density, String name, String logoUrl, boolean home) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout logo = new FrameLayout(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.argb(60, 255, 255, 255));
        circle.setStroke(dp(density, 1), accent);
        logo.setBackground(circle);
        // Clipping to the oval background's outline makes the square logo image appear round.
        logo.setClipToOutline(true);
        // Takes the name's first code point, so a surrogate pair such as an emoji is not split; an
        // empty name shows "?".
        TextView initial = makeText(context, name.isEmpty() ? "?" : name.substring(0, name.offsetByCodePoints(0, 1)), 14f, 0, 24);
        logo.addView(initial, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The image sits above the initial in the same frame, and the initial stays until a bitmap
        // arrives.
        if (!logoUrl.isEmpty()) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            logo.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            loadLogo(logoUrl, image, initial);
        }
        column.addView(logo, new LinearLayout.LayoutParams(dp(density, 34), dp(density, 34)));
        TextView label = makeText(context, name, 11f, 0, 24);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = dp(density, 3);
        column.addView(label, labelParams);
        column.setContentDescription(home ? "home" : "away");
        // The logo frame is returned with the column so the caller can reach it after the column
        // is built.
        return new Channel(column, logo);
    }

    /** Reads and decodes the image at url (8 s read timeout); null when it is no image. */
    public static Bitmap fetchBitmap(String url, int connectTimeoutMs) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(8000);
        try (InputStream in = connection.getInputStream()) {
            // decodeStream returns null for data it cannot decode; an I/O failure throws instead.
            return BitmapFactory.decodeStream(in);
        } finally {
            // Runs after try-with-resources has closed the stream, whether decoding succeeded or
            // threw.
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        }
    }

    private static void loadLogo(String url, ImageView image, View fallback) {
        logoLoader.execute(() -> {
            Bitmap bitmap = null;
            try {
                // Logo fetches use a 5 s connect timeout.
                bitmap = fetchBitmap(url, 5000);
            } catch (Exception ignored) {
                // The first letter stays in place of the logo.
            }
            // Copied into an effectively final variable so the posted lambda can capture it.
            Bitmap loaded = bitmap;
            // Only a decoded bitmap reaches the main thread, where showing it hides the initial
            // letter.
            if (loaded != null) handler.post(() -> {
                image.setImageBitmap(loaded);
                fallback.setVisibility(View.GONE);
            });
        });
    }
}
