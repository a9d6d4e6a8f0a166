/*
 * Shows up to two contact cards in a row, each with an icon, a title and a value. The contact data
 * comes from a JSON service and is cached in private preferences. The constructor draws the cached
 * copy straight away. refresh fetches on a background thread, checks and normalizes the reply,
 * saves it, then posts a re-render to the main thread. The closed flag, the stored connection and
 * close() work together so that no fetch or render outlives the owner. view() supplies the row to
 * host, and close() should be called when the activity ends.
 */
package com.veltavia.syrotec;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ActivationPresentation {
    private static final String ENDPOINT = "https://service.example/a/activation-ui";
    private final Activity activity;
    private final SharedPreferences prefs;
    private final LinearLayout cards;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs fetches one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set while a fetch is in flight, so that refresh never starts a second one.
     */
    private final AtomicBoolean fetching = new AtomicBoolean();
    private volatile boolean closed;
    /**
     * The connection in flight is kept here so that close() can disconnect it from another thread.
     */
    private volatile HttpURLConnection connection;
    /**
     * Starting at minus one minute lets the first refresh pass the rate check. elapsedRealtime is
     * at least 0, so 0 minus -60000 already reaches the limit.
     */
    private long lastAttempt = -60_000;

    ActivationPresentation(Activity activity) {
        this.activity = activity;
        cards = new LinearLayout(activity);
        cards.setOrientation(LinearLayout.HORIZONTAL);
        cards.setGravity(Gravity.CENTER_VERTICAL);
        cards.setFocusable(false);
        cards.setBackgroundColor(Color.TRANSPARENT);
        prefs = activity.getSharedPreferences("evo_public_presentation", Context.MODE_PRIVATE);
        try {
            // A missing, corrupt or badly shaped cache is ignored and leaves the row empty.
            render(new JSONObject(prefs.getString("contacts", "{}")));
        } catch (Exception ignored) {
        }
    }

    View view() {
        return cards;
    }

    void refresh() {
        // At most one fetch per minute, and never two at once
        if (closed || SystemClock.elapsedRealtime() - lastAttempt < 60_000 || !fetching.compareAndSet(false, true)) {
            return;
        }
        lastAttempt = SystemClock.elapsedRealtime();
        executor.execute(() -> {
            HttpURLConnection active = null;
            try {
                active = (HttpURLConnection) new URL(ENDPOINT).openConnection();
                connection = active;
                // Redirects are not followed. A 3xx reply fails the 200 check below and is
                // ignored.
                active.setInstanceFollowRedirects(false);
                active.setConnectTimeout(4000);
                active.setReadTimeout(4000);
                active.setRequestProperty("Accept", "application/json");
                active.setRequestProperty("User-Agent", "R4K/1.0");
                if (active.getResponseCode() != 200) {
                    return;
                }
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try (InputStream input = active.getInputStream()) {
                    byte[] buffer = new byte[2048];
                    for (int read; (read = input.read(buffer)) != -1;) {
                        // The whole reply is dropped once it would pass 16 KiB, so a partial body
                        // is never parsed. Eight full 2048-byte reads, 16384 bytes, are accepted,
                        // and one more byte aborts.
                        if (closed || output.size() + read > 16 * 1024) {
                            return;
                        }
                        output.write(buffer, 0, read);
                    }
                }
                JSONObject data = validate(new JSONObject(new String(output.toByteArray(), StandardCharsets.UTF_8)));
                if (closed) {
                    return;
                }
                // Only the normalized output of validate is cached, so the constructor reads back
                // the same shape that render expects.
                prefs.edit().putString("contacts", data.toString()).apply();
                main.post(() -> {
                    // This is checked again on the main thread, because the activity may have
                    // closed or finished between the post and this run.
                    if (!closed && !activity.isFinishing() && !activity.isDestroyed()) {
                        render(data);
                    }
                });
            } catch (Exception ignored) {
            } finally {
                if (active != null) {
                    active.disconnect();
                }
                connection = null;
                // These are reset in every case, whether the fetch succeeded, returned early or
                // threw, so a later refresh can run.
                fetching.set(false);
            }
        });
    }

    /**
     * Rebuilds the reply from known fields only. A wrong ok or schema, a title over 80 characters
     * or a value over 110 rejects the whole body. A missing contacts array or a non-object entry
     * also throws and rejects it.
     */
    static JSONObject validate(JSONObject body) throws JSONException {
        if (!body.optBoolean("ok") || body.optInt("schema") != 1) {
            throw new JSONException("schema");
        }
        JSONArray source = body.getJSONArray("contacts");
        JSONArray contacts = new JSONArray();
        // Only the first two source entries are looked at. If either is disabled or has an empty
        // title or value, it is dropped, so the result may hold zero, one or two contacts.
        for (int index = 0; index < Math.min(2, source.length()); index++) {
            JSONObject contact = source.getJSONObject(index);
            String title = contact.optString("title", "");
            String value = contact.optString("value", "");
            String icon = contact.optString("icon", "support");
            if (title.length() > 80 || value.length() > 110) {
                throw new JSONException("length");
            }
            if (!icon.matches("telegram|whatsapp|phone|web|mail|support")) {
                // An unknown icon name falls back to support instead of failing.
                icon = "support";
            }
            if (contact.optBoolean("enabled") && !title.isEmpty() && !value.isEmpty()) {
                contacts.put(new JSONObject()
                    .put("enabled", true)
                    .put("title", title)
                    .put("value", value)
                    .put("icon", icon));
            }
        }
        return new JSONObject().put("ok", true).put("schema", 1).put("contacts", contacts);
    }

    private void render(JSONObject data) {
        // Cards are cleared before the early return, so data without a contacts array leaves the
        // row empty.
        cards.removeAllViews();
        JSONArray contacts = data.optJSONArray("contacts");
        if (contacts == null) {
            return;
        }
        // The scale is measured against a 1672x940 design and never goes below 0.6. At 1280x720 it
        // is min(0.7656, 0.7660), which is 0.7656. At 800x480 it is min(0.478, 0.511), which is
        // 0.478, and that is raised to 0.6.
        float scale = Math.max(0.6f, Math.min(
            activity.getResources().getDisplayMetrics().widthPixels / 1672f,
            activity.getResources().getDisplayMetrics().heightPixels / 940f));
        for (int index = 0; index < Math.min(2, contacts.length()); index++) {
            JSONObject contact = contacts.optJSONObject(index);
            if (contact == null || !contact.optBoolean("enabled")) {
                continue;
            }
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            // The direction is fixed left to right, so the icon stays on the left even in
            // right-to-left locales. The value text below still picks its direction from its first
            // strong character.
            content.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            content.setPadding(px(20, scale), px(8, scale), px(14, scale), px(8, scale));
            LinearLayout.LayoutParams card = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            cards.addView(content, card);

            ImageView icon = new ImageView(activity);
            icon.setImageDrawable(new ContactIcon(contact.optString("icon", "support")));
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                px(70, scale), px(70, scale));
            iconParams.setMarginEnd(px(14, scale));
            content.addView(icon, iconParams);

            LinearLayout text = new LinearLayout(activity);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setGravity(Gravity.CENTER);
            content.addView(text, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            text.addView(text(contact.optString("title"), 20, scale, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView value = text(contact.optString("value"), 32, scale, true);
            value.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
            text.addView(value, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            content.setFocusable(false);
            // Title and value are joined into one description, so that accessibility services read
            // the card as one item.
            content.setContentDescription(contact.optString("title") + ": " +
                contact.optString("value"));
        }
    }

    private TextView text(String text, int base, float scale, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(bold ? Color.WHITE : 0xFFD7B7C3);
        // The size is in raw pixels, not sp, because scale already adapts to the screen. A value
        // at 32 times 0.7656 is about 24.5 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, base * scale);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setIncludeFontPadding(false);
        view.setTypeface(Typeface.create("sans-serif", bold
            ? Typeface.BOLD : Typeface.NORMAL));
        return view;
    }

    private static int px(float dp, float scale) {
        // This rounds to the nearest pixel. An icon at 70 times 0.6 is 42 px.
        return Math.round(dp * scale);
    }

    void close() {
        closed = true;
        // Removing every pending post stops a render queued by a fetch that already finished.
        main.removeCallbacksAndMessages(null);
        HttpURLConnection active = connection;
        if (active != null) {
            // Disconnecting unblocks a read in progress, which then throws and ends in the fetch's
            // finally.
            active.disconnect();
        }
        // shutdownNow interrupts the worker. Any later refresh returns at once on closed.
        executor.shutdownNow();
    }

    /**
     * Draws a glyph in a 64 by 64 unit space, scaled to the drawable bounds, in white on a filled
     * red circle.
     */
    private static final class ContactIcon extends Drawable {
        final String kind;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ContactIcon(String kind) {
            this.kind = kind;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            Rect bounds = getBounds();
            // The translate and scale map bounds onto the 64-unit grid. The save and restore keep
            // them from reaching the caller's canvas.
            canvas.translate(bounds.left, bounds.top);
            canvas.scale(bounds.width() / 64f, bounds.height() / 64f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFC51B3A);
            canvas.drawCircle(32, 32, 31, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            if ("telegram".equals(kind)) {
                Path path = new Path();
                path.moveTo(14, 30);
                path.lineTo(50, 16);
                path.lineTo(43, 49);
                path.lineTo(31, 39);
                path.lineTo(24, 45);
                path.lineTo(25, 34);
                path.close();
                canvas.drawPath(path, paint);
                // The line is stroked in the background red, so it cuts a fold line across the
                // filled white plane.
                paint.setColor(0xFFC51B3A);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(25, 34, 43, 23, paint);
            } else if ("web".equals(kind)) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(32, 32, 18, paint);
                canvas.drawOval(new RectF(24, 14, 40, 50), paint);
                canvas.drawLine(14, 32, 50, 32, paint);
                canvas.drawLine(18, 23, 46, 23, paint);
                canvas.drawLine(18, 41, 46, 41, paint);
            } else if ("mail".equals(kind)) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(new RectF(13, 20, 51, 45), 4, 4, paint);
                Path path = new Path();
                path.moveTo(14, 22);
                path.lineTo(32, 35);
                path.lineTo(50, 22);
                canvas.drawPath(path, paint);
            } else if ("support".equals(kind)) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(15, 14, 49, 49), 180, 180, false, paint);
                canvas.drawRoundRect(new RectF(14, 30, 22, 45), 3, 3, paint);
                canvas.drawRoundRect(new RectF(42, 30, 50, 45), 3, 3, paint);
                canvas.drawLine(46, 45, 40, 50, paint);
                canvas.drawLine(40, 50, 32, 50, paint);
            } else {
                // phone and any other unmatched kind end up here and draw the handset only.
                // whatsapp adds a speech-bubble outline with a tail first.
                if ("whatsapp".equals(kind)) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(32, 30, 20, paint);
                    Path tail = new Path();
                    tail.moveTo(17, 44);
                    tail.lineTo(12, 53);
                    tail.lineTo(25, 49);
                    canvas.drawPath(tail, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                Path phone = new Path();
                phone.moveTo(22, 18);
                phone.lineTo(28, 26);
                phone.lineTo(24, 30);
                phone.cubicTo(27, 36, 30, 39, 36, 41);
                phone.lineTo(40, 36);
                phone.lineTo(48, 42);
                phone.lineTo(44, 49);
                phone.cubicTo(30, 52, 12, 30, 17, 22);
                phone.close();
                canvas.drawPath(phone, paint);
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent is reported because the corners outside the circle stay transparent.
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }
}
