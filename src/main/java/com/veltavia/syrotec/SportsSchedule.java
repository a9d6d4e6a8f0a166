/*
 * Watches a host view's page-state map and, when its entries carry all four expected label texts,
 * opens a full-screen native dialog over the host activity that lists football matches under three
 * day tabs. observe() is the entry point, and it tracks at most one sheet through the static
 * current, pending and suppressed fields so that repeated calls do not stack dialogs. The Sheet
 * dialog fetches each day's JSON on a single background worker thread and caches it per tab. It
 * hands each result back to a main-thread handler, where render() fills the Rows adapter and the
 * status line. Dismissing the sheet stops its timer, its worker and any open connection.
 */
package com.veltavia.syrotec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Native full-screen football schedule shown over the host page once
 * observe() recognises the sports page from its page-state labels.
 */
public final class SportsSchedule {

    /**
     * Weak, so this static field does not keep a dismissed sheet alive; the code treats a null
     * referent as no sheet being open.
     */
    private static WeakReference<Sheet> current = new WeakReference<>(null);
    /**
     * goBack() uses this handler because dismissal clears every message on the sheet's own
     * handler, and the back key must still reach the host afterwards.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * True from scheduling view.post() in observe() until that task runs, so calls arriving in
     * between do not schedule a second sheet.
     */
    private static boolean pending;
    /**
     * Set when the user leaves the sheet with back or when building it fails. It blocks reopening
     * until observe() sees a non-sports page while no sheet is open or pending.
     */
    private static boolean suppressed;

    /**
     * Can be called repeatedly. It returns early on null arguments, unreadable state, a non-sports
     * page, or when a sheet is already open, pending or suppressed.
     */
    public static void observe(final View view, final Map<?, ?> pageState) {
        if (view == null || pageState == null) return;
        final boolean sportsPage;
        try {
            // Each page-state entry exposes its label in a public field named "label".
            boolean today = false, tomorrow = false, upcoming = false, standings = false;
            int inspected = 0;
            Field labelField = null;
            for (Object value : pageState.values()) {
                // At most 180 values are inspected: the 181st increment passes the limit and stops
                // the loop, which bounds the cost on large maps.
                if (++inspected > 180) break;
                // The field is looked up once from the first value's class and reused. A value of
                // another class makes Field.get throw, and so does a null value or a class with no
                // public label field; each case ends observe() through the catch below.
                if (labelField == null) labelField = value.getClass().getField("label");
                Object label = labelField.get(value);
                if (!(label instanceof String)) continue;
                String text = ((String) label).trim();
                today      |= text.equals("اليوم");
                tomorrow   |= text.equals("باجر") || text.equals("غدًا");
                upcoming   |= text.equals("القادمة");
                standings  |= text.equals("الترتيب");
            }
            // All four labels must appear somewhere among the values, in any order and with any
            // repeats. Tomorrow accepts either of two spellings.
            sportsPage = today && tomorrow && upcoming && standings;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return;
        }
        if (!sportsPage) {
            // Leaving the sports page re-arms the sheet only when nothing is open or pending, so a
            // later return to the page can show it again.
            if (current.get() == null && !pending) suppressed = false;
            return;
        }
        if (suppressed || pending || current.get() != null) return;
        Context context = view.getContext();
        // Unwraps at most six ContextWrapper layers looking for the hosting Activity. If the
        // context is still not an Activity after that, nothing is shown.
        for (int depth = 0; depth < 6 && context instanceof ContextWrapper
                && !(context instanceof Activity); depth++) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) return;
        final Activity activity = (Activity) context;
        // Set before posting, so observe() calls made before the posted task runs return at the
        // check above.
        pending = true;
        view.post(() -> {
            pending = false;
            // The host may have finished or the view may have detached between posting and
            // running; in that case no dialog is shown.
            if (activity.isFinishing() || activity.isDestroyed()
                    || !view.isAttachedToWindow()) return;
            try {
                // If construction or show throws, the reference is cleared and further attempts
                // are suppressed until the page changes.
                Sheet sheet = new Sheet(activity);
                current = new WeakReference<>(sheet);
                sheet.showSheet();
            } catch (RuntimeException e) {
                current.clear();
                suppressed = true;
            }
        });
    }

    /**
     * Full-screen dialog owned by the host activity. Tab index 0, 1 or 2 indexes tabs, cache,
     * cacheTime and inFlight. Those arrays are touched only on the main thread; the worker thread
     * writes only connection.
     */
    private static final class Sheet extends Dialog {
        final Activity host;
        final ListView list;
        final Rows rows;
        final TextView status;
        final Button[] tabs = new Button[3];
        /**
         * A single worker thread, so fetches for different tabs run one after another rather than
         * in parallel.
         */
        final ExecutorService worker = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        final JSONObject[] cache = new JSONObject[3];
        final long[] cacheTime = new long[3];
        final boolean[] inFlight = new boolean[3];
        /**
         * The tab whose data render() shows. Results for other tabs are cached but not drawn.
         */
        int selected = 1; // today
        /**
         * Volatile because the worker sets it while the dismiss listener reads it on the main
         * thread to abort a blocked request.
         */
        volatile HttpURLConnection connection;
        boolean closed;
        /**
         * Makes goBack() act once, so a double back press dismisses the sheet and forwards the
         * back key only once.
         */
        boolean returning;
        /**
         * Re-posts itself every 60 s while the sheet is open. The focus check skips the forced
         * load while another window covers the sheet, but the timer keeps running.
         */
        final Runnable refresh = new Runnable() {
            @Override public void run() {
                if (closed) return;
                // A host destroyed without dismissing the sheet ends it here, through the dismiss
                // teardown. Its window went with the host, so removing it again may throw.
                if (host.isDestroyed()) {
                    try { dismiss(); } catch (IllegalArgumentException gone) {}
                    return;
                }
                if (isShowing() && getWindow() != null
                        && getWindow().getDecorView().hasWindowFocus()) load(selected, true);
                handler.postDelayed(this, 60_000);
            }
        };

        /**
         * Builds the whole view tree in code: header, tab row with an update button, status line,
         * match list and footer. Nothing is loaded here; showSheet() starts the first fetch and
         * the timer.
         */
        Sheet(Activity activity) {
            super(activity, android.R.style.Theme_Material_NoActionBar_Fullscreen);
            host = activity;
            setOwnerActivity(activity);
            // Not cancelable, so back does not close the dialog directly; the key listener below
            // routes it through goBack().
            setCancelable(false);
            LinearLayout root = new LinearLayout(host);
            root.setOrientation(LinearLayout.VERTICAL);
            // Right-to-left layout, so the Arabic text and the tab order run from the right.
            root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            root.setPadding(dp(28), dp(16), dp(28), dp(14));
            root.setBackgroundColor(0xFF0C1018);

            TextView title = text("جدول المباريات", 27, true);
            title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            root.addView(title, new LinearLayout.LayoutParams(-1, dp(42)));
            TextView subtitle = text("كرة القدم  •  المواعيد بتوقيت القدس", 14, false);
            subtitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            subtitle.setTextColor(0xFFAEB9CB);
            root.addView(subtitle, new LinearLayout.LayoutParams(-1, dp(26)));

            LinearLayout controls = new LinearLayout(host);
            controls.setGravity(Gravity.CENTER_VERTICAL);
            final String[] labels = {"أمس", "اليوم", "غدًا"};
            for (int i = 0; i < 3; i++) {
                tabs[i] = button(labels[i]);
                tabs[i].setId(View.generateViewId());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(110), dp(44));
                lp.setMargins(dp(5), dp(9), dp(5), dp(9));
                controls.addView(tabs[i], lp);
                final int day = i;
                // A tab tap first shows whatever is cached for that day, or the loading text when
                // nothing is. It then does a normal load, which refetches only when the cache is
                // missing or older than 60 s.
                tabs[i].setOnClickListener(v -> {
                    selected = day; render(cache[day]); styleTabs(); load(day, false);
                });
            }
            // A zero-width view with weight 1 fills the gap and pushes the update button to the
            // far end of the row.
            controls.addView(new View(host), new LinearLayout.LayoutParams(0, 1, 1));
            Button update = button("تحديث");
            controls.addView(update, new LinearLayout.LayoutParams(dp(110), dp(44)));
            // Update forces a load, but data under 10 s old is still reused.
            update.setOnClickListener(v -> load(selected, true));
            root.addView(controls);

            status = text("جارٍ تحميل الجدول…", 13, false);
            status.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            status.setTextColor(0xFFAEB9CB);
            root.addView(status, new LinearLayout.LayoutParams(-1, dp(30)));

            list = new ListView(host);
            list.setId(View.generateViewId());
            list.setDividerHeight(dp(6));
            list.setDivider(new ColorDrawable(Color.TRANSPARENT));
            list.setCacheColorHint(Color.TRANSPARENT);
            list.setSelector(box(0xFF2D3343, 0xFFED4561, 2));
            list.setDrawSelectorOnTop(false);
            list.setPadding(0, dp(5), 0, dp(8));
            list.setClipToPadding(false);
            rows = new Rows();
            list.setAdapter(rows);
            list.setItemsCanFocus(false);
            list.setFocusable(true);
            list.setOnItemClickListener((p, v, position, id) -> {});
            root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));

            LinearLayout footer = new LinearLayout(host);
            footer.setGravity(Gravity.CENTER_VERTICAL);
            TextView source = text("المصدر: تيفو  ·  tifo.elyoxe.com", 13, false);
            source.setTextColor(0xFFAEB9CB);
            // The source label is plain text: it never takes focus or clicks.
            source.setClickable(false);
            source.setLongClickable(false);
            source.setFocusable(false);
            source.setFocusableInTouchMode(false);
            source.setLinksClickable(false);
            footer.addView(source, new LinearLayout.LayoutParams(0, dp(42), 1));
            Button back = button("رجوع");
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(110), dp(42));
            lp.setMargins(dp(12), 0, 0, 0);
            footer.addView(back, lp);
            back.setOnClickListener(v -> goBack());
            root.addView(footer);
            setContentView(root);
            styleTabs();

            // Consumes both the down and up events of the back key so the dialog never handles
            // them itself. The action runs on key up only, once per press.
            setOnKeyListener((dialog, code, event) -> {
                if (code != KeyEvent.KEYCODE_BACK) return false;
                if (event.getAction() == KeyEvent.ACTION_UP) goBack();
                return true;
            });
            // Runs on every dismissal path, including the refresh runnable's own dismiss. It marks
            // the sheet closed so queued results are dropped, stops the timer, interrupts the
            // worker and aborts a live request. It releases the static reference only if that
            // still points here.
            setOnDismissListener(dialog -> {
                closed = true;
                handler.removeCallbacksAndMessages(null);
                worker.shutdownNow();
                HttpURLConnection active = connection;
                if (active != null) active.disconnect();
                if (current.get() == Sheet.this) current.clear();
            });
        }

        /**
         * Sizes the window to match its parent and hides the status and navigation bars in sticky
         * immersive mode, then starts loading.
         */
        void showSheet() {
            show();
            Window window = getWindow();
            if (window != null) {
                window.setLayout(-1, -1);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            // Focusing the middle tab gives remote or keyboard navigation a starting point; index
            // 1 matches the initial value of selected.
            tabs[1].requestFocus();
            load(1, false);
            // The first refresh comes 60 s after opening; refresh re-posts itself after that.
            handler.postDelayed(refresh, 60_000);
        }

        /**
         * Leaving also sets suppressed, so the sheet stays closed while the host still shows the
         * sports page. It then replays a back press to the host so the host navigates back as
         * well.
         */
        void goBack() {
            if (returning) return;
            returning = true;
            suppressed = true;
            dismiss();
            // Runs on a later main-loop turn, after dismissal, and only if the host is still
            // alive.
            MAIN.post(() -> {
                if (!host.isFinishing() && !host.isDestroyed()) {
                    host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            });
        }

        /**
         * The selected state drives the StateListDrawable from button(), so the chosen tab keeps
         * its highlight even when focus is elsewhere.
         */
        void styleTabs() {
            for (int i = 0; i < tabs.length; i++) {
                tabs[i].setSelected(i == selected);
                tabs[i].setTextColor(i == selected ? 0xFFFFFFFF : 0xFFC9D0DF);
            }
        }

        /**
         * Fetches one day's JSON unless a fresh enough copy is cached or a fetch for that day is
         * already running. The result is applied on the main thread, so several tabs can be
         * loading while only the selected one redraws.
         */
        void load(final int day, final boolean force) {
            if (closed || inFlight[day]) return;
            long age = System.currentTimeMillis() - cacheTime[day];
            // Normal loads reuse data younger than 60 s, forced loads data younger than 10 s. Data
            // cached 30 s ago is reused by a tab tap but refetched by update and by the refresh.
            if (cache[day] != null && age < (force ? 10_000 : 60_000)) {
                if (day == selected) render(cache[day]);
                return;
            }
            inFlight[day] = true;
            // The loading text appears only for the visible tab when nothing is cached. A refetch
            // over cached data keeps the old rows and status until the result arrives.
            if (day == selected && cache[day] == null) status.setText("جارٍ تحميل الجدول…");
            worker.execute(() -> {
                JSONObject value = null;
                try {
                    // The query parameter is day minus 1: tab 0 sends -1, tab 1 sends 0 and tab 2
                    // sends 1.
                    URL url = new URL("https://panel.example/a/sports/tifo?day=" + (day - 1));
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    // Stored before any network call, so dismissal can disconnect it while connect
                    // or read is blocked.
                    connection = c;
                    c.setConnectTimeout(5000); c.setReadTimeout(12000);
                    // Redirects are not followed, so any 3xx response fails the 200 check and
                    // yields no data.
                    c.setInstanceFollowRedirects(false);
                    c.setRequestProperty("Accept", "application/json");
                    c.setRequestProperty("User-Agent", "R4K/1.0");
                    if (c.getResponseCode() == 200) {
                        try (InputStream in = c.getInputStream();
                                ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                            byte[] buffer = new byte[8192]; int read;
                            while ((read = in.read(buffer)) != -1) {
                                // The body is capped at 1 << 20 = 1,048,576 bytes. A read that
                                // would cross the cap throws an IOException, and the fetch counts
                                // as failed.
                                if (out.size() + read > (1 << 20)) throw new IOException("Size");
                                out.write(buffer, 0, read);
                            }
                            JSONObject candidate = new JSONObject(new String(out.toByteArray(), "UTF-8"));
                            // A body is accepted only with schema 1, a matches array and this
                            // exact timezone string. Anything else, like any parse or network
                            // error, leaves value null.
                            if (candidate.optInt("schema") != 1
                                    || candidate.optJSONArray("matches") == null
                                    || !"Asia/Hebron".equals(candidate.optString("timezone"))) {
                                throw new IOException("Schema");
                            }
                            value = candidate;
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    HttpURLConnection active = connection;
                    if (active != null) active.disconnect();
                    connection = null;
                }
                final JSONObject result = value;
                // Cache and view updates happen on the main thread, so the arrays and views are
                // never touched from the worker.
                handler.post(() -> {
                    inFlight[day] = false;
                    // A result that arrives after dismissal is dropped.
                    if (closed) return;
                    // A failed fetch leaves the previous cache entry and its time untouched, so
                    // the last good copy stays on screen.
                    if (result != null) { cache[day] = result; cacheTime[day] = System.currentTimeMillis(); }
                    if (day == selected) {
                        render(cache[day]);
                        // On failure, this status replaces the text render() just set. With no
                        // cached copy it asks the user to press update; otherwise it says the rows
                        // shown are the last saved copy.
                        if (result == null) {
                            status.setText(cache[day] == null
                                    ? "تعذّر تحميل الجدول. اضغط تحديث للمحاولة مجددًا."
                                    : "تعذّر التحديث — المعروض آخر نسخة محفوظة، وليس نتائج مباشرة.");
                        }
                    }
                });
            });
        }

        /**
         * Rebinds the list to one day's matches and rebuilds the status line. A null value means
         * nothing is loaded yet.
         */
        void render(JSONObject value) {
            JSONArray matches = value == null ? new JSONArray() : value.optJSONArray("matches");
            // Keeps the user's place when the same day is refreshed. The anchor is the selected
            // row if the list has focus, else the top visible row, and its pixel offset is
            // restored after the data changes. Example: with row 12 selected 40 px from the top, a
            // refresh puts row 12 back at 40 px, while switching days resets to row 0.
            int anchor = list.hasFocus() ? list.getSelectedItemPosition()
                    : list.getFirstVisiblePosition();
            // getSelectedItemPosition returns -1 when nothing is selected, and the top visible row
            // is used instead.
            if (anchor < 0) anchor = list.getFirstVisiblePosition();
            View anchorRow = list.getChildAt(anchor - list.getFirstVisiblePosition());
            int topOffset = anchorRow == null ? 0 : anchorRow.getTop();
            // Compared before rows.day is overwritten. The adapter starts at -1, so the first
            // render never counts as the same day.
            boolean sameDay = rows.day == selected;
            rows.day = selected;
            rows.data = matches == null ? new JSONArray() : matches;
            rows.notifyDataSetChanged();
            // If the new list is no longer than the anchor position, the view jumps to the top
            // instead.
            if (sameDay && anchor < rows.getCount()) list.setSelectionFromTop(anchor, topOffset);
            else list.setSelection(0);
            if (value == null) { status.setText("جارٍ تحميل الجدول…"); return; }
            String text = value.optString("date") + "  •  " + rows.data.length() + " مباراة";
            if (value.optBoolean("partial")) {
                text += "  •  الجدول غير مكتمل مؤقتًا";
            }
            if (value.optBoolean("stale")) {
                text += "  •  بيانات محفوظة، قد تتأخر النتائج";
            }
            // A response with ok false replaces all the text built so far. An empty matches list
            // replaces it with the date and a no-matches notice. The update time below is still
            // appended in both cases.
            if (!value.optBoolean("ok")) {
                text = "المصدر غير متاح مؤقتًا — اضغط تحديث للمحاولة مجددًا";
            } else if (rows.data.length() == 0) {
                text = value.optString("date") + "  •  لا توجد مباريات متاحة لهذا اليوم في المصدر";
            }
            // updated_at must be ISO 8601 with an offset such as +02:00. A missing or malformed
            // value throws, and the status then simply has no update time. The time is shown in
            // the Arabic locale and the Asia/Hebron zone.
            try {
                Date updated = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(value.optString("updated_at"));
                SimpleDateFormat display = new SimpleDateFormat("dd/MM hh:mm a", new Locale("ar"));
                display.setTimeZone(TimeZone.getTimeZone("Asia/Hebron"));
                text += "  •  آخر تحديث " + display.format(updated);
            } catch (Exception ignored) {}
            status.setText(text);
        }

        /**
         * Converts dp to pixels using the display density and rounds the result. At density 2.0,
         * dp(28) is 56 px; at 1.5, dp(5) is 7.5, which rounds to 8.
         */
        int dp(float value) { return Math.round(value * host.getResources().getDisplayMetrics().density); }
        GradientDrawable box(int fill, int stroke, int width) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(fill); shape.setCornerRadius(dp(8));
            if (width > 0) shape.setStroke(dp(width), stroke);
            return shape;
        }
        TextView text(String value, float size, boolean bold) {
            TextView view = new TextView(host);
            view.setText(value); view.setTextSize(size); view.setTextColor(0xFFFFFFFF);
            view.setGravity(Gravity.CENTER); view.setTypeface(Typeface.create("sans-serif",
                    bold ? Typeface.BOLD : Typeface.NORMAL));
            view.setIncludeFontPadding(false);
            return view;
        }
        Button button(String value) {
            Button b = new Button(host);
            b.setText(value); b.setTextSize(16); b.setAllCaps(false);
            b.setTextColor(0xFFFFFFFF); b.setPadding(dp(8), 0, dp(8), 0);
            b.setMinWidth(0); b.setMinHeight(0);
            // The first matching state wins, and focused and pressed come before selected. So a
            // focused, selected tab shows the focus look, and the empty set added last is the
            // default.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] {android.R.attr.state_focused},
                    box(0xFFC62444, 0xFFFFFFFF, 2));
            states.addState(new int[] {android.R.attr.state_pressed},
                    box(0xFFC62444, 0xFFFFFFFF, 2));
            states.addState(new int[] {android.R.attr.state_selected},
                    box(0xFF722037, 0xFFB62C49, 1));
            states.addState(new int[] {}, box(0xFF1C2433, 0xFF364158, 1));
            b.setBackground(states); b.setStateListAnimator(null);
            return b;
        }

        /**
         * Adapter over the current matches array. Its day field records which tab the data belongs
         * to, so render() can tell a refresh from a tab switch.
         */
        final class Rows extends BaseAdapter {
            JSONArray data = new JSONArray();
            int day = -1;
            public int getCount() { return data.length(); }
            public Object getItem(int p) { return data.optJSONObject(p); }
            /**
             * Uses each match's id when present and falls back to the position when the row or its
             * id is missing.
             */
            public long getItemId(int p) {
                JSONObject row = data.optJSONObject(p);
                return row == null ? p : row.optLong("id", p);
            }
            public boolean hasStableIds() { return true; }

            /**
             * Builds each row once and reuses it through the Holder stored as the view tag; a
             * recycled view only has its texts and color reset.
             */
            public View getView(int position, View cell, ViewGroup parent) {
                Holder holder;
                if (cell == null) {
                    LinearLayout row = new LinearLayout(host);
                    cell = row;
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setPadding(dp(16), dp(9), dp(16), dp(9));
                    row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    StateListDrawable backgrounds = new StateListDrawable();
                    backgrounds.addState(new int[] {android.R.attr.state_selected},
                            box(0xFF353244, 0xFFEF526B, 2));
                    backgrounds.addState(new int[] {android.R.attr.state_pressed},
                            box(0xFF353244, 0xFFEF526B, 2));
                    backgrounds.addState(new int[] {}, box(0xFF171E2B, 0xFF293344, 1));
                    row.setBackground(backgrounds);

                    holder = new Holder();
                    holder.league = text("", 12, false);
                    holder.league.setTextColor(0xFFAAB7CE);
                    row.addView(holder.league, new LinearLayout.LayoutParams(-1, dp(21)));

                    LinearLayout teams = new LinearLayout(host);
                    teams.setGravity(Gravity.CENTER_VERTICAL);
                    holder.home = text("", 20, true);
                    holder.away = text("", 20, true);
                    holder.score = text("", 20, true);
                    holder.score.setTextDirection(View.TEXT_DIRECTION_LTR);
                    teams.addView(holder.home, new LinearLayout.LayoutParams(0, dp(38), 1));
                    teams.addView(holder.score, new LinearLayout.LayoutParams(dp(140), dp(38)));
                    teams.addView(holder.away, new LinearLayout.LayoutParams(0, dp(38), 1));
                    row.addView(teams);
                    holder.info = text("", 13, false);
                    row.addView(holder.info, new LinearLayout.LayoutParams(-1, dp(23)));
                    row.setTag(holder);
                } else holder = (Holder) cell.getTag();

                JSONObject match = data.optJSONObject(position);
                // An entry that is not a JSON object returns the cell without setting its texts.
                if (match == null) return cell;
                holder.league.setText(match.optString("league"));
                holder.home.setText(match.optString("home"));
                holder.away.setText(match.optString("away"));
                // A JSON null or missing score shows VS. The score view is left to right, so a
                // score like 2-1 keeps its order inside the right-to-left row.
                String score = match.isNull("score") ? "VS" : match.optString("score", "VS");
                holder.score.setText(score);
                holder.info.setText(match.optString("time") + "  •  " + match.optString("status_text"));
                // Live matches get a green info line and every other status gets the muted grey.
                // Setting it on every bind stops a recycled row from keeping the green.
                holder.info.setTextColor("live".equals(match.optString("status")) ? 0xFF66DCAB : 0xFFAEB9CB);
                return cell;
            }
        }

        /**
         * Holds a row's text views so getView() can reuse them without looking them up again.
         */
        final class Holder { TextView league, home, away, score, info; }
    }
}
