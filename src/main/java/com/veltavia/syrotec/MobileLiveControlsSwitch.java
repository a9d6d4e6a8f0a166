/*
 * Hands a live-folder pick from the player window to the host activity, then applies the host's
 * answer to that same window by reflection instead of finishing it. bindHost and bindPlayer record
 * the two activities. request forwards the pick to the host's onActivityResult and records one
 * static Pending. accept later reads the queued response from PlayerRequestStore, checks it
 * against Pending, and has Binding rewrite the window's fields and restart playback. cancel and
 * destroyed drop the Pending and remember the cancelled pick for ten seconds, so a late response
 * can be answered with "back" instead of being applied.
 */
package com.veltavia.syrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.media3.common.C;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Switches the live folder queue in place without closing the player window. */
public final class MobileLiveControlsSwitch {
    private static final String TAG = "EvoLiveSwitch";
    private static final String KEY = "syrotec.player.request";
    private static final Handler UI = new Handler(Looper.getMainLooper());
    /**
     * Set only by bindHost. The weak reference does not keep a finished activity from being
     * collected, so every use re-checks it with alive.
     */
    private static WeakReference<Activity> host = new WeakReference<>(null);
    private static WeakReference<Activity> player = new WeakReference<>(null);
    /**
     * At most one outstanding pick exists at a time. While it is set, a repeated pick is not
     * forwarded again.
     */
    private static Pending pending;
    /**
     * A non-null value means a pick was cancelled recently. accept compares it, together with
     * cancelledIndex and cancelledAt, against a late response and then clears it.
     */
    private static String cancelledCategory;
    private static int cancelledIndex;
    private static long cancelledAt;

    /**
     * getField finds only public fields, including inherited ones. A missing name throws
     * NoSuchFieldException, which every caller treats as the in-place path being unavailable.
     */
    private static Object get(Object owner, String name) throws Exception {
        return owner.getClass().getField(name).get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        owner.getClass().getField(name).set(owner, value);
    }

    private static boolean alive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * isVod must be exactly Boolean.TRUE, so null counts as not live. A non-null spareExoPlayer
     * also disqualifies the window.
     */
    private static boolean live(Activity activity) throws Exception {
        return alive(activity) && Boolean.TRUE.equals(get(activity, "isVod"))
                && get(activity, "liveOverlay") != null && get(activity, "spareExoPlayer") == null;
    }

    /**
     * Loads through the activity's class loader with initialization, so the class's static
     * initializers have run before fields such as INSTANCE are read.
     */
    private static Class<?> type(Activity activity, String name) throws Exception {
        return Class.forName(name, true, activity.getClassLoader());
    }

    /**
     * Chooses the message by the first configured locale only. Nothing is shown for a finishing or
     * destroyed activity.
     */
    private static void note(Activity activity, String arabic, String english) {
        if (!alive(activity)) return;
        boolean isArabic = "ar".equals(
                activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Toast.makeText(activity, isArabic ? arabic : english, Toast.LENGTH_LONG).show();
    }

    /**
     * Only an activity started with the static-transition extra replaces the host. Any other call
     * leaves the previous host in place.
     */
    public static void bindHost(Activity activity, Intent intent) {
        if (intent != null && intent.getBooleanExtra("evo.live.static_transition", false))
            host = new WeakReference<>(activity);
    }

    /**
     * The Binding is built only to prove that every reflective member resolves, and is then
     * discarded. player is recorded only if that succeeds, so request refuses windows whose
     * lookups failed.
     */
    public static void bindPlayer(Activity activity, Object unused) {
        try {
            if (!live(activity)) return;
            new Binding(activity);
            player = new WeakReference<>(activity);
            Log.i(TAG, "In-place live handoff available");
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "Original handoff retained: " + e.getClass().getSimpleName());
        }
    }

    public static boolean request(Activity activity, int index, String action) {
        // Any action other than "pick" (for example "back") cancels this window's outstanding
        // pick, so accept can swallow a late response to it.
        if (!"pick".equals(action)) {
            cancel(activity);
            return false;
        }
        boolean retained = false;
        try {
            Activity owner = host.get();
            // The window must be the one recorded by bindPlayer, the host must still be alive, and
            // the index must be non-negative. Otherwise the caller gets false and nothing is
            // forwarded.
            if (player.get() != activity || !alive(owner) || !live(activity) || index < 0)
                return false;
            // A second pick while one is outstanding is not re-sent. It reports true only when it
            // comes from the window that made the first pick.
            if (pending != null) return pending.screen.get() == activity;
            if (get(owner, "pendingPlayerResult") == null) return false;
            String category = (String) get(activity, "categoryId");
            if (category == null || category.isEmpty()) return false;
            // Pending is stored before the host is invoked, so the catch below always has a
            // Pending to keep or clear.
            Pending current = pending = new Pending(owner, activity, category, index);
            Intent result = new Intent().putExtra("index", index)
                    .putExtra("action", "pick").putExtra("catId", category);
            // Delivers the pick through the host's onActivityResult with request code 4242, the
            // same code accept uses for its "back" replies.
            owner.getClass().getMethod("onActivityResult", int.class,
                    int.class, Intent.class).invoke(owner, 4242, Activity.RESULT_OK, result);
            // The reminder shows only if this exact Pending is still outstanding after 8000 ms.
            // cancel and accept remove it with removeCallbacksAndMessages(null), which drops every
            // callback on UI.
            UI.postDelayed(() -> {
                if (pending == current)
                    note(current.screen.get(),
                            "تأخر تحميل المجلد. يمكنك الرجوع دون فقد بياناتك.",
                            "Folder loading is taking longer. You can go back without losing your data.");
            }, 8000L);
            Log.i(TAG, "Requested folder queue without closing player window");
            return true;
        } catch (Exception | LinkageError e) {
            try {
                // If the host's pendingPlayerResult became null after the call, the request counts
                // as taken over and stays pending. Otherwise, or if this check fails, it is cleared
                // and false is returned.
                if (host.get() != null && get(host.get(), "pendingPlayerResult") == null) retained = true;
            } catch (Exception ignored) {}
            if (!retained) pending = null;
            Log.w(TAG, "Handoff request: " + e.getClass().getSimpleName());
            return retained;
        }
    }

    /**
     * Only the window that owns the pick can cancel it. The recorded category, index and time let
     * accept recognise the response for ten seconds afterwards.
     */
    public static void cancel(Activity activity) {
        if (pending != null && pending.screen.get() == activity) {
            cancelledCategory = pending.category;
            cancelledIndex = pending.index;
            cancelledAt = SystemClock.uptimeMillis();
            pending = null;
            UI.removeCallbacksAndMessages(null);
        }
    }

    public static void destroyed(Activity activity) {
        cancel(activity);
        // The player reference is cleared only when it points at the destroyed activity, so a
        // newer player window stays bound.
        if (player.get() == activity) player = new WeakReference<>(null);
    }

    /**
     * Returns the response half of the store's envelope only when its first element equals this
     * intent's request key, and null otherwise. It does not remove the envelope; consume does
     * that.
     */
    private static Object queued(Activity activity, Intent intent) throws Exception {
        Class<?> queue = type(activity, "unnamed.PlayerRequestStore");
        // The queued envelope is read while holding the lock on queue field INSTANCE.
        synchronized (queue.getField("INSTANCE").get(null)) {
            Object envelope = queue.getField("pending").get(null);
            if (envelope == null
                    || !intent.getStringExtra(KEY).equals(get(envelope, "first")))
                return null;
            return get(envelope, "second");
        }
    }

    /**
     * Removes the store entry keyed by this intent's request key. accept calls it only once a
     * response has been settled.
     */
    private static void consume(Activity activity, Intent intent) throws Exception {
        Class<?> queue = type(activity, "unnamed.PlayerRequestStore");
        Object receiver = queue.getField("INSTANCE").get(null);
        queue.getMethod("remove", String.class).invoke(receiver, intent.getStringExtra(KEY));
    }

    /**
     * Applies a queued folder response to the waiting player window in place.
     * Returns whether the response was handled here.
     */
    public static boolean accept(Activity activity, Intent intent) {
        if (intent == null || !intent.getBooleanExtra("evo.live.static_transition", false))
            return false;
        Pending current = pending;
        // With neither an outstanding pick nor a recorded cancel, there is nothing to match this
        // response against.
        if (current == null && cancelledCategory == null) return false;
        try {
        Object response = queued(activity, intent);
        if (response == null || !Boolean.TRUE.equals(get(response, "vod"))) return false;
        String category = (String) get(response, "heading");
        int index = (Integer) get(response, "selectedIndex");
        if (current == null) {
            // For example, a cancel at uptime 50000 and a response at 57000 give an age of 7000,
            // so a matching response is swallowed. At 61000 the age is 11000, the record is
            // dropped and false is returned.
            long age = SystemClock.uptimeMillis() - cancelledAt;
            if (age < 0L || age >= 10000L) cancelledCategory = null;
            else if (category.equals(cancelledCategory) && index == cancelledIndex) {
                cancelledCategory = null;
                consume(activity, intent);
                // Consumes the late response and sends this activity a "back" result, so the
                // cancelled pick is closed without touching the player window.
                activity.getClass().getMethod("onActivityResult", int.class,
                        int.class, Intent.class).invoke(activity, 4242, Activity.RESULT_OK,
                        new Intent().putExtra("action", "back"));
                Log.i(TAG, "Ignored late queue after explicit back");
                return true;
            }
            cancelledCategory = null;
            return false;
        }
        // A response reaching a different activity than the one the pick was sent to is left
        // queued.
        if (current.owner.get() != activity) return false;
        Activity screen = current.screen.get();
        // If the player window is gone, the response is consumed and answered with "back", and
        // true is returned so nothing else handles it.
        if (!alive(screen)) {
            pending = null;
            consume(activity, intent);
            activity.getClass().getMethod("onActivityResult", int.class,
                    int.class, Intent.class).invoke(activity, 4242, Activity.RESULT_OK,
                    new Intent().putExtra("action", "back"));
            return true;
        }
        // Pending and the reminder are cleared before applying, so every later outcome, success or
        // failure, leaves no outstanding pick.
        pending = null;
        UI.removeCallbacksAndMessages(null);
        // For example, a pick of index 2 in category "x" answered with index 3 throws. The catch
        // then shows the failure toast, and the queued entry remains because consume is not
        // reached.
        if (!category.equals(current.category) || index != current.index)
            throw new IllegalStateException("queue response mismatch");
        new Binding(screen).apply(response, intent);
        // Consumed only after apply succeeds. On failure the store entry stays in place.
        consume(activity, intent);
        Log.i(TAG, "Queue applied in place; activity=" + System.identityHashCode(screen)
                + " player=" + System.identityHashCode(get(screen, "player"))
                + " elapsed_ms=" + (SystemClock.uptimeMillis() - current.started));
        return true;
        } catch (Exception | LinkageError e) {
            pending = null;
            UI.removeCallbacksAndMessages(null);
            Log.w(TAG, "Queue retained after handoff failure: " + e.getClass().getSimpleName());
            if (current != null)
                note(current.screen.get(),
                    "تعذر تغيير المجلد. أعد المحاولة أو اضغط رجوع.",
                    "Could not change folder. Try again or go back.");
            // Whenever a pick was outstanding, this returns true even though the switch failed, so
            // the response counts as handled here and the user is told to retry or go back.
            return current != null;
        }
    }

    private static final class Pending {
        final WeakReference<Activity> owner;
        final WeakReference<Activity> screen;
        final String category;
        final int index;
        /**
         * Taken when the pick is made. It is used only for the elapsed_ms figure logged after a
         * successful switch.
         */
        final long started = SystemClock.uptimeMillis();

        Pending(Activity owner, Activity screen, String category, int index) {
            this.owner = new WeakReference<>(owner);
            this.screen = new WeakReference<>(screen);
            this.category = category;
            this.index = index;
        }
    }

    /**
     * Holds the player window, its overlay menu and its player, together with every reflective
     * member the switch needs. The constructor resolves all of them up front, so a missing member
     * fails at bindPlayer or before apply writes anything, never partway through a switch.
     */
    private static final class Binding {
        final Activity activity;
        final Object menu;
        final Object engine;
        final Class<?> playerApi;
        final Class<?> window;
        final Method catalog;
        final Method setItems;
        final Method prepare;
        final Method play;
        final Method refresh;
        final Method extractorFlags;
        final Constructor<?> selection;
        final Constructor<?> row;
        final Constructor<?> watchdog;
        /**
         * Every activity field that apply overwrites and restores on rollback. The constructor
         * confirms each one exists.
         */
        final String[] fields = {"channelUrls", "channelNames", "channelDisabled", "dubLabels",
            "dubSourceIds", "dubTags", "channelSubtitles", "heading", "subtitle", "categoryId",
            "currentIndex", "selection", "catalogItems", "skipReload", "reconnector"};

        Binding(Activity activity) throws Exception {
            this.activity = activity;
            menu = get(activity, "liveOverlay");
            engine = get(activity, "player");
            if (menu == null || engine == null || !live(activity))
                throw new IllegalStateException("not a live native player");
            // The returned Field is discarded. The lookup alone proves the field exists, or
            // throws.
            for (String field : fields) activity.getClass().getField(field);
            for (String field : new String[]{"category", "playingItems", "playingCategory",
                    "playingIndex", "folderList", "channelList"})
                menu.getClass().getField(field);
            // apply writes menu field category, and setting a final field would throw mid-switch.
            if (Modifier.isFinal(menu.getClass().getField("category").getModifiers()))
                throw new IllegalStateException("immutable menu category");
            playerApi = type(activity, "androidx.media3.common.Player");
            window = type(activity, "com.veltavia.syrotec.NativeLiveWindow");
            // catalog and setItems are later invoked with a null receiver, so they are used as
            // static methods of NativeLiveWindow.
            catalog = window.getMethod("catalog", List.class, List.class);
            setItems = window.getMethod("setItems", playerApi,
                    List.class, int.class, long.class);
            prepare = playerApi.getMethod("prepare");
            play = playerApi.getMethod("play");
            refresh = activity.getClass().getMethod("refreshOverlay");
            extractorFlags = get(activity, "extractorsFactory").getClass()
                    .getMethod("setTsExtractorFlags", int.class);
            selection = type(activity, "unnamed.SelectionState").getConstructor(
                    int.class, int.class, boolean.class);
            row = type(activity, "unnamed.ChannelItem").getConstructor(String.class, String.class);
            watchdog = type(activity, "unnamed.DelayedSwitchTask").getConstructor(
                    int.class, int.class, Object.class);
            // Checked only for presence. start looks these methods up again each time it runs.
            activity.getClass().getMethod("getTsExtractorFlags", int.class);
            activity.getClass().getMethod("getReconnectController");
            get(activity, "view").getClass().getMethod("setKeepContentOnPlayerReset",
                    boolean.class);
        }

        /**
         * Validates the response, builds the new selection state, catalog items and menu rows,
         * snapshots the current state, then writes everything and restarts playback. If anything
         * fails, it restores the snapshot and restarts the previous item.
         */
        void apply(Object response, Intent intent) throws Exception {
            ArrayList<?> urls = (ArrayList<?>) get(response, "channelUrls");
            ArrayList<?> names = (ArrayList<?>) get(response, "channelNames");
            ArrayList<?> logos = (ArrayList<?>) get(response, "channelSubtitles");
            int index = (Integer) get(response, "selectedIndex");
            String category = (String) get(response, "heading");
            // Everything is checked before any field is written, so a bad response leaves the
            // window untouched. Names must match the urls size one for one, while logos may
            // be shorter.
            if (urls.isEmpty() || index < 0 || index >= urls.size()
                    || names.size() != urls.size()
                    || urls.get(index) == null
                    || ((String) urls.get(index)).isEmpty())
                throw new IllegalStateException("queue bounds");
            // Built from the url count, the selected index and true, before any write, so a
            // failing constructor leaves the window as it was.
            Object state = selection.newInstance(urls.size(), index, true);
            Object items = catalog.invoke(null, urls, names);
            List<Object> menuRows = new ArrayList<>();
            // Null names and missing or null logo entries become empty strings, so every
            // url gets a menu row.
            for (int i = 0; i < names.size(); i++)
                menuRows.add(row.newInstance(names.get(i) != null ? names.get(i) : "",
                        i < logos.size() && logos.get(i) != null ? logos.get(i) : ""));
            Map<String, Object> savedFields = new LinkedHashMap<>();
            // The snapshot is taken after validation and object building, just before the first
            // write, so it reflects the window's live state.
            for (String name : fields) savedFields.put(name, get(activity, name));
            Map<String, Object> savedMenu = new LinkedHashMap<>();
            for (String name : new String[]{"category", "playingItems", "playingCategory", "playingIndex"})
                savedMenu.put(name, get(menu, name));
            // This is a copy because failedIndices is cleared in place below; keeping only the reference
            // would lose the contents needed for rollback.
            Set<?> savedFailed = new LinkedHashSet<>((Set<?>) get(activity, "failedIndices"));
            Intent previous = activity.getIntent();
            try {
                set(activity, "channelUrls", urls);
                set(activity, "channelNames", names);
                set(activity, "channelDisabled", get(response, "channelDisabled"));
                set(activity, "dubLabels", get(response, "dubLabels"));
                set(activity, "dubSourceIds", get(response, "dubSourceIds"));
                set(activity, "dubTags", get(response, "dubTags"));
                set(activity, "channelSubtitles", logos);
                set(activity, "heading", category);
                set(activity, "subtitle", get(response, "subtitle"));
                set(activity, "categoryId", category);
                set(activity, "currentIndex", index);
                set(activity, "selection", state);
                set(activity, "catalogItems", items);
                set(activity, "skipReload", false);
                set(activity, "reconnector", null);
                ((Set<?>) get(activity, "failedIndices")).clear();
                set(menu, "category", category);
                set(menu, "playingItems", menuRows);
                set(menu, "playingCategory", category);
                set(menu, "playingIndex", index);
                // Swapping the intent makes later getIntent calls see the response intent.
                // Rollback puts the previous one back.
                activity.setIntent(intent);
                get(activity, "view").getClass().getMethod("setKeepContentOnPlayerReset",
                        boolean.class).invoke(get(activity, "view"), true);
                // start runs before the collection handoff and the overlay refresh, so a playback
                // failure triggers the rollback, while handoff problems are only logged inside
                // completeCollectionHandoff.
                start(index, (List<?>) items, (String) urls.get(index));
                completeCollectionHandoff(category);
                refresh.invoke(activity);
                ((BaseAdapter) ((ListView) get(menu, "folderList")).getAdapter()).notifyDataSetChanged();
            } catch (Exception | LinkageError e) {
                // Restore the previous queue and restart its playback before rethrowing.
                for (Map.Entry<String, Object> entry : savedFields.entrySet())
                    set(activity, entry.getKey(), entry.getValue());
                for (Map.Entry<String, Object> entry : savedMenu.entrySet())
                    set(menu, entry.getKey(), entry.getValue());
                @SuppressWarnings("unchecked")
                Set<Object> failedIndices = (Set<Object>) get(activity, "failedIndices");
                failedIndices.clear();
                failedIndices.addAll(savedFailed);
                activity.setIntent(previous);
                // The restart index comes from the saved selection state, not from the saved
                // currentIndex field, and it also indexes the saved channelUrls list.
                int previousIndex = (Integer) get(savedFields.get("selection"), "index");
                // A failed restart of the old queue is only logged. The original exception is
                // still rethrown, so accept reports the switch as failed.
                try {
                    start(previousIndex, (List<?>) savedFields.get("catalogItems"),
                            (String) ((List<?>) savedFields.get("channelUrls")).get(previousIndex));
                    refresh.invoke(activity);
                } catch (Exception | LinkageError fallbackError) {
                    Log.e(TAG, "Previous queue playback needs retry: "
                            + fallbackError.getClass().getSimpleName());
                }
                throw e;
            }
        }

        /**
         * Clears the collection markers for the new queue: the favourites dirty flag when the
         * category is "__fav", and the three static pending markers. It reaches private members by
         * setAccessible. Any failure is logged and does not undo the switch.
         */
        private void completeCollectionHandoff(String category) {
            try {
                Class<?> collections = type(activity, "unnamed.EvoLiveCollections");
                Method sessionOf = collections.getDeclaredMethod(
                        "sessionOf", menu.getClass());
                sessionOf.setAccessible(true);
                Object session = sessionOf.invoke(null, menu);
                // Only the "__fav" category resets favoriteQueueDirty, and only when sessionOf
                // found a session for this menu.
                if (session != null && "__fav".equals(category)) {
                    Field dirty = session.getClass()
                            .getDeclaredField("favoriteQueueDirty");
                    dirty.setAccessible(true);
                    dirty.setBoolean(session, false);
                }
                // Cleared in order, so a missing field stops the loop and leaves the remaining
                // markers set.
                for (String field : new String[]{"pendingScope", "pendingSection",
                        "pendingKey"}) {
                    Field marker = collections.getDeclaredField(field);
                    marker.setAccessible(true);
                    marker.set(null, null);
                }
            } catch (Exception | LinkageError e) {
                Log.w(TAG, "Collection transfer marker retained: "
                        + e.getClass().getSimpleName());
            }
        }

        /**
         * Restarts playback at index. It cancels the previous watchdog, sets extractor flags for
         * the item, starts the reconnect controller on the url, loads the items, prepares and
         * plays, then arms a new watchdog.
         */
        private void start(int index, List<?> items, String url) throws Exception {
            Handler handler = (Handler) get(activity, "mainHandler");
            Object token = get(activity, "delayToken");
            // Removes every callback posted with delayToken on mainHandler, including an earlier
            // watchdog, so only the one posted below stays armed.
            handler.removeCallbacksAndMessages(token);
            // The TS extractor flags are chosen per index and applied to the shared
            // extractorsFactory before the items are loaded.
            Object flags = activity.getClass().getMethod("getTsExtractorFlags", int.class).invoke(activity, index);
            Object extractorsFactory = get(activity, "extractorsFactory");
            extractorFlags.invoke(extractorsFactory, flags);
            Object reconnector = activity.getClass().getMethod("getReconnectController").invoke(activity);
            reconnector.getClass().getMethod("start", String.class).invoke(reconnector, url);
            // C.TIME_UNSET starts the item at its default position.
            setItems.invoke(null, engine, items, index, C.TIME_UNSET);
            prepare.invoke(engine);
            play.invoke(engine);
            // The watchdog is posted under delayToken for 12000 ms ahead. The next start,
            // including a rollback restart, removes it before posting its own.
            handler.postAtTime((Runnable) watchdog.newInstance(index, 2, activity),
                    token, SystemClock.uptimeMillis() + 12000L);
        }
    }
}
