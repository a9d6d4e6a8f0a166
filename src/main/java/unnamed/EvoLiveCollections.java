package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltavia.syrotec.LiveCollectionIndex;
import com.syrotec.app.Player4KActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Virtual "favorites" and "all channels" collections for the live channel menu.
 *
 * Stable ids avoid matching localized playlist names.
 */
public final class EvoLiveCollections {
    private static final String FAVORITES = "__evo_native_favorites_v1";
    private static final String ALL = "__evo_native_all_v1";
    private static final int SESSION_TAG = 2114851076;
    private static final int BASE_STYLE = 2114851079;
    private static final int ROW_KIND = 2114851078;
    private static final Handler UI = new Handler(Looper.getMainLooper());
    private static final ExecutorService DISK =
            Executors.newSingleThreadExecutor();
    private static final Map<List, List> SOURCES = new WeakHashMap<List, List>();
    private static Cache cache;
    private static String pendingScope, pendingSection, pendingKey;
    private static long pendingAt;

    private EvoLiveCollections() {}

    private static boolean isArabic(Context c) {
        return "ar".equals(c.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    private static int dpToPx(Context c, int dp) {
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    private static boolean isVirtual(String collection) {
        return FAVORITES.equals(collection) || ALL.equals(collection);
    }

    private static String sha256Hex(String value) {
        try {
            byte[] data = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
            StringBuilder out = new StringBuilder();
            for (byte b : data) out.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException("identity");
        }
    }

    public static List categories(List folders, Context context) {
        ArrayList result = new ArrayList();
        result.add(new Channel(FAVORITES, isArabic(context) ? "★ المفضلة" : "★ Favorites"));
        result.add(new Channel(ALL, isArabic(context) ? "جميع القنوات" : "All channels"));
        for (Object item : folders) {
            Channel folder = (Channel) item;
            String id = String.valueOf(folder.first);
            if (!isVirtual(id) && !"__fav".equals(id)
                    && !duplicateFavorite(String.valueOf(folder.second))) result.add(item);
        }
        SOURCES.put(result, new ArrayList(folders));
        return result;
    }

    private static boolean duplicateFavorite(String title) {
        String key = title.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}]", "");
        return Arrays.asList("favorite", "favorites", "المفضلة", "favoriteالمفضلة",
                "favoritesالمفضلة", "المفضلةfavorite", "المفضلةfavorites").contains(key);
    }

    private static Session sessionOf(ChannelMenu menu) {
        Object value = menu.channelList.getTag(SESSION_TAG);
        return value instanceof Session ? (Session) value : null;
    }

    private static boolean alive(Session session) {
        return !session.dead
                && !session.menu.activity.isFinishing()
                && !session.menu.activity.isDestroyed();
    }

    private static boolean current(Session session, int generation, String collection) {
        return alive(session)
                && generation == session.generation
                && collection.equals(session.menu.currentCategory);
    }

    private static void note(Session session, String ar, String en) {
        Toast.makeText(session.menu.activity, isArabic(session.menu.activity) ? ar : en,
                Toast.LENGTH_SHORT).show();
    }

    public static void attach(ChannelMenu menu) {
        try {
            String active = menu.activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                    .getString("flutter.active", "");
            if (active.isEmpty()) throw new IllegalStateException("active playlist missing");
            String scope = sha256Hex(active);
            StringBuilder identity = new StringBuilder();
            List origin = SOURCES.get(menu.folders);
            if (origin == null) origin = menu.folders;
            for (Object item : origin) {
                Channel folder = (Channel) item;
                identity.append(folder.first).append('\u0000')
                        .append(folder.second).append('\u0000');
            }
            String catalog = sha256Hex(identity.toString());
            if (cache == null || !cache.scope.equals(scope) || !cache.catalog.equals(catalog)
                    || SystemClock.uptimeMillis() - cache.created > 600000L) {
                Cache fresh = new Cache(scope, catalog);
                readFavorites(menu.activity, fresh);
                for (Object item : origin) {
                    String id = String.valueOf(((Channel) item).first);
                    if (!isVirtual(id) && !"__fav".equals(id)) fresh.sourceIds.add(id);
                }
                cache = fresh;
            }
            Session session = new Session(menu, scope, active, cache);
            menu.channelList.setTag(SESSION_TAG, session);
            menu.channelList.setLongClickable(true);
            menu.channelList.setOnItemLongClickListener((parent, view, pos, id) -> longPress(session, pos));
            AdapterView.OnItemClickListener channelClick = menu.channelList.getOnItemClickListener();
            menu.channelList.setOnItemClickListener((parent, view, pos, id) -> {
                if (isVirtual(menu.currentCategory)) play(session, pos); else channelClick.onItemClick(parent, view, pos, id);
            });
            AdapterView.OnItemClickListener folderClick = menu.folderList.getOnItemClickListener();
            menu.folderList.setOnItemClickListener((parent, view, pos, id) -> {
                if (pos >= 0 && pos < menu.folders.size()
                        && !isVirtual(String.valueOf(((Channel) menu.folders.get(pos)).first))) {
                    session.section = null;
                }
                folderClick.onItemClick(parent, view, pos, id);
            });
            menu.channelList.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View view) {}
                public void onViewDetachedFromWindow(View view) {
                    session.dead = true;
                    session.generation++;
                    if (session.dialog != null) session.dialog.dismiss();
                }
            });
            if (menu.channelList.getParent() instanceof LinearLayout) {
                session.status = new TextView(menu.activity);
                session.status.setTextColor(0xFFD0D4DC);
                session.status.setTextSize(13);
                session.status.setGravity(Gravity.CENTER);
                session.status.setPadding(dpToPx(menu.activity, 4), dpToPx(menu.activity, 4),
                        dpToPx(menu.activity, 4), dpToPx(menu.activity, 4));
                session.status.setVisibility(View.GONE);
                ((LinearLayout) menu.channelList.getParent()).addView(session.status, 1,
                        new LinearLayout.LayoutParams(-1, -2));
            }
            if (scope.equals(pendingScope)
                    && SystemClock.uptimeMillis() - pendingAt < 12000L)
                session.section = pendingSection;
            Log.i("EvoCollections", "Attached; canonicalFavorites=true; legacy="
                    + cache.favorites.size() + "; visibleFolders="
                    + (menu.folders.size() - 2));
            UI.post(() -> migrate(session));
        } catch (Exception e) {
            Log.e("EvoCollections",
                    "Collections unavailable: " + e.getClass().getSimpleName());
        }
    }

    private static void readFavorites(Context context, Cache data) {
        try {
            JSONArray array = new JSONArray(context.getSharedPreferences("evo_live_favorites_v1",
                    Context.MODE_PRIVATE).getString(data.scope, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                LiveCollectionIndex.Entry entry = new LiveCollectionIndex.Entry(
                        row.getString("category"), -1, row.getString("name"), "",
                        row.optInt("occurrence", 0));
                data.favorites.put(entry.key(), entry);
            }
        } catch (Exception e) {
            Log.e("EvoCollections", "Saved collection could not be read; not overwritten");
            throw new IllegalStateException("favorites read");
        }
    }

    private static void status(Session session, String message) {
        if (session.status == null) return;
        session.status.setText(message);
        session.status.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static List<LiveCollectionIndex.Entry> fromDisplay(String collection, List source) {
        List names = new ArrayList();
        List logos = new ArrayList();
        for (Object item : source) {
            ChannelItem display = (ChannelItem) item;
            names.add(display.name);
            logos.add(display.logo);
        }
        return LiveCollectionIndex.entries(collection, names, logos);
    }

    private static List<LiveCollectionIndex.Entry> fromBridge(String collection, Object value) {
        List names = new ArrayList();
        List logos = new ArrayList();
        for (Object item : (List) value) {
            Channel channel = (Channel) item;
            names.add(String.valueOf(channel.first));
            logos.add(channel.second == null ? "" : String.valueOf(channel.second));
        }
        return LiveCollectionIndex.entries(collection, names, logos);
    }

    private interface Done { void done(boolean complete); }

    private static void fetch(Session session, String category, Done done) {
        if (session.data.categories.containsKey(category)) {
            done.done(true);
            return;
        }
        boolean[] finished = {false};
        Runnable timeout = () -> {
            if (!finished[0]) {
                finished[0] = true;
                done.done(false);
            }
        };
        UI.postDelayed(timeout, 5000L);
        try {
            session.menu.channelSource.loadCategory(category, value -> {
                if (finished[0]) return null;
                finished[0] = true;
                UI.removeCallbacks(timeout);
                if (!alive(session)) {
                    done.done(false);
                    return null;
                }
                try {
                    session.data.categories.put(category, fromBridge(category, value));
                    done.done(true);
                } catch (Exception e) {
                    done.done(false);
                }
                return null;
            });
        } catch (Exception e) {
            UI.removeCallbacks(timeout);
            finished[0] = true;
            done.done(false);
        }
    }

    private static void load(Session session, List<String> categories, int index,
            int generation, String collection, Done done) {
        if (!current(session, generation, collection)) return;
        if (index >= categories.size()) {
            done.done(true);
            return;
        }
        fetch(session, categories.get(index), success -> {
            if (!current(session, generation, collection)) return;
            if (!success) {
                done.done(false);
                return;
            }
            UI.postDelayed(() -> load(session, categories, index + 1, generation,
                    collection, done), 1L);
        });
    }

    public static boolean select(ChannelMenu menu, String collection,
            ClickAction click) {
        if ("__fav".equals(collection)) return select(menu, FAVORITES, click);
        Session session = sessionOf(menu);
        if (session == null) return false;
        if (!isVirtual(collection)) {
            session.generation++;
            status(session, "");
            return false;
        }
        session.section = collection;
        menu.currentCategory = collection;
        int generation = ++session.generation;
        session.shown = Collections.emptyList();
        menu.rows = new ArrayList();
        ((BaseAdapter) menu.channelList.getAdapter()).notifyDataSetChanged();
        status(session, isArabic(menu.activity)
                ? "جارٍ تجهيز القائمة…" : "Preparing list…");
        List required = new ArrayList();
        if (FAVORITES.equals(collection)) {
            session.data.categories.remove("__fav");
            required.add("__fav");
        } else required.addAll(session.data.sourceIds);
        load(session, required, 0, generation, collection, success -> {
            if (!current(session, generation, collection)) return;
            if (!success) {
                status(session, isArabic(menu.activity)
                        ? "تعذر تجهيز القائمة؛ اختر المجلد للمحاولة مجددًا"
                        : "Unable to prepare list; select the folder to retry");
                return;
            }
            List<LiveCollectionIndex.Entry> result = new ArrayList<>();
            if (FAVORITES.equals(collection)) {
                result.addAll(session.data.categories.get("__fav"));
            } else for (Object category : required) {
                result.addAll(session.data.categories.get(category));
            }
            render(session, result);
            if (click != null) click.invoke();
            if (!result.isEmpty()) {
                menu.channelList.requestFocus();
                menu.channelList.setSelectionFromTop(0, 0);
            }
            if (session.scope.equals(pendingScope) && collection.equals(pendingSection)) {
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).key().equals(pendingKey)) {
                        menu.channelList.setSelectionFromTop(i, 0);
                        break;
                    }
                }
                pendingSection = pendingScope = pendingKey = null;
            }
            Log.i("EvoCollections", "Collection ready; type="
                    + (FAVORITES.equals(collection) ? "favorites" : "all")
                    + "; count=" + result.size());
        });
        return true;
    }

    private static void render(Session session, List<LiveCollectionIndex.Entry> entries) {
        session.shown = entries;
        List rows = new ArrayList();
        for (LiveCollectionIndex.Entry entry : entries) {
            rows.add(new ChannelItem(entry.name, entry.logo));
        }
        session.menu.rows = rows;
        ((BaseAdapter) session.menu.channelList.getAdapter()).notifyDataSetChanged();
        status(session, entries.isEmpty()
                ? (isArabic(session.menu.activity)
                ? "لا توجد قنوات هنا. اضغط مطولًا على قناة لإضافتها للمفضلة."
                : "No channels here. Long-press a channel to add it to favorites.")
                : "");
        redraw(session);
    }

    private static void redraw(Session session) {
        session.menu.channelList.postOnAnimation(() -> {
            if (!alive(session) || !session.menu.isShown()) return;
            session.menu.folderList.invalidateViews();
            session.menu.channelList.invalidateViews();
            session.menu.activity.getWindow().getDecorView().invalidate();
        });
    }

    public static boolean selected(RowState state, int position) {
        ChannelMenu menu = state.menu;
        Session session = sessionOf(menu);
        if (session == null || !isVirtual(menu.currentCategory)) {
            return Boolean.TRUE.equals(state.isSelected.invoke(position));
        }
        if (state == menu.folderList.getAdapter()) {
            return position >= 0 && position < menu.folders.size()
                    && menu.currentCategory.equals(String.valueOf(((Channel) menu.folders.get(position)).first));
        }
        if (state == menu.channelList.getAdapter()) {
            if (position < 0 || position >= session.shown.size()) return false;
            LiveCollectionIndex.Entry entry = session.shown.get(position);
            if (session.favoriteQueueDirty && "__fav".equals(entry.category)) return false;
            return entry.category.equals(menu.playingCategory)
                    && entry.index == menu.playingIndex;
        }
        return Boolean.TRUE.equals(state.isSelected.invoke(position));
    }

    public static boolean selectedRow(RowState state, int position, LinearLayout row) {
        ChannelMenu menu = state.menu;
        String collection = "";
        if (state == menu.folderList.getAdapter() && position >= 0 && position < menu.folders.size()) {
            String id = String.valueOf(((Channel) menu.folders.get(position)).first);
            if (isVirtual(id)) collection = id;
        }
        row.setTag(ROW_KIND, collection);
        return selected(state, position);
    }

    private static final class BaseStyle {
        final float size; final int gravity; final int alignment;
        BaseStyle(TextView text) {
            size = text.getTextSize();
            gravity = text.getGravity();
            alignment = text.getTextAlignment();
        }
    }

    public static void styleRow(LinearLayout row) {
        if (row.getChildCount() < 3 || !(row.getChildAt(2) instanceof TextView)) return;
        TextView text = (TextView) row.getChildAt(2);
        BaseStyle base = (BaseStyle) text.getTag(BASE_STYLE);
        if (base == null) {
            base = new BaseStyle(text);
            text.setTag(BASE_STYLE, base);
        }
        Object kind = row.getTag(ROW_KIND);
        boolean special = FAVORITES.equals(kind) || ALL.equals(kind);
        row.getChildAt(0).setVisibility(special ? View.GONE : View.VISIBLE);
        row.getChildAt(1).setVisibility(special ? View.GONE : View.VISIBLE);
        text.setTextAlignment(special ? View.TEXT_ALIGNMENT_CENTER : base.alignment);
        text.setGravity(special ? Gravity.CENTER : base.gravity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                base.size * (ALL.equals(kind) ? 1.25F : 1F));
        if (special) text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }

    public static void opened(final ChannelMenu menu, boolean forward) {
        Session session = sessionOf(menu);
        if (session == null || forward || session.section == null) return;
        final String collection = session.section;
        UI.post(() -> {
            if (!alive(session) || !menu.isShown()) return;
            select(menu, collection, null);
            menu.folderList.setSelectionFromTop(0, 0);
            menu.folderList.post(() -> {
                if (!alive(session)) return;
                menu.folderList.setSelection(FAVORITES.equals(collection) ? 0 : 1);
            });
        });
    }

    private static LiveCollectionIndex.Entry entryAt(Session session, int position) {
        List entries = isVirtual(session.menu.currentCategory)
                ? session.shown : fromDisplay(session.menu.currentCategory, session.menu.rows);
        if (position < 0 || position >= entries.size()) return null;
        if (!isVirtual(session.menu.currentCategory)) {
            session.data.categories.put(session.menu.currentCategory, entries);
        }
        return (LiveCollectionIndex.Entry) entries.get(position);
    }

    private static void play(Session session, int position) {
        LiveCollectionIndex.Entry visible = entryAt(session, position);
        if (visible == null) return;
        List source = session.data.categories.get(visible.category);
        LiveCollectionIndex.Entry exact = source == null
                ? null : LiveCollectionIndex.resolve(visible, source);
        if (exact == null) {
            note(session, "القناة غير متاحة في القائمة الحالية",
                    "Channel is not available in the current list");
            return;
        }
        boolean favoriteQueue = session.favoriteQueueDirty
                && "__fav".equals(exact.category)
                && "__fav".equals(session.menu.activity.heading);
        if (favoriteQueue || !exact.category.equals(session.menu.playingCategory)) {
            pendingScope = session.scope;
            pendingSection = session.section;
            pendingKey = visible.key();
            pendingAt = SystemClock.uptimeMillis();
        } else pendingSection = pendingScope = pendingKey = null;
        Log.i("EvoCollections", "Mapped selection; sourceIndex=" + exact.index
                + "; virtualIndex=" + position);
        if (favoriteQueue) {
            session.menu.activity.categoryId = exact.category;
            session.menu.activity.finishWithResult(exact.index, "pick");
        } else session.menu.playback.play(exact.category, exact.index);
    }

    private static GradientDrawable shape(Context context, int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(dpToPx(context, 9));
        drawable.setStroke(dpToPx(context, 2), stroke);
        return drawable;
    }

    private static Button action(Context context, String label) {
        Button button = new Button(context);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setTextSize(18);
        button.setAllCaps(false);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_focused},
                shape(context, 0xFFAC1534, 0xFFFFFFFF));
        selector.addState(new int[]{android.R.attr.state_pressed},
                shape(context, 0xFFAC1534, 0xFFFFFFFF));
        selector.addState(new int[]{}, shape(context, 0xFF242A35, 0xFF4A5160));
        button.setBackgroundTintList(null);
        button.setBackground(selector);
        return button;
    }

    private interface Reply { void done(boolean successful, Object value); }

    private static void callCanonical(Session session, LiveCollectionIndex.Entry entry,
            boolean toggle, Reply done) {
        if (!alive(session) || CanonicalBridge.channel == null) {
            done.done(false, null);
            return;
        }
        if (toggle && "__fav".equals(session.menu.activity.heading)) session.favoriteQueueDirty = true;
        boolean[] finished = {false};
        Runnable timeout = () -> {
            if (finished[0]) return;
            finished[0] = true;
            Log.w("EvoCollections", "Canonical request timed out; mutation=" + toggle);
            done.done(false, null);
        };
        UI.postDelayed(timeout, 6000L);
        BridgeCallback callback = new BridgeCallback() {
            private void finish(boolean successful, Object value) {
                UI.post(() -> {
                    if (finished[0]) return;
                    finished[0] = true;
                    UI.removeCallbacks(timeout);
                    done.done(successful, value);
                });
            }
            @Override public void success(Object value) {
                finish(toggle || value instanceof Boolean, value);
            }
            @Override public void notImplemented() { finish(false, null); }
            @Override public void error(Object code, String message, String details) {
                Log.w("EvoCollections", "Canonical bridge reported error; mutation=" + toggle);
                finish(false, null);
            }
        };
        try {
            CanonicalBridge.channel.invokeMethod("channels",
                    Arrays.asList(entry.category, entry.index, toggle ? 1 : 0),
                    callback);
        } catch (Exception e) {
            UI.removeCallbacks(timeout);
            finished[0] = true;
            done.done(false, null);
        }
    }

    private static void migrate(Session session) {
        if (!alive(session) || session.busy || session.data.favorites.isEmpty()) return;
        session.busy = true;
        LiveCollectionIndex.Entry legacy = session.data.favorites.values().iterator().next();
        fetch(session, legacy.category, success -> {
            LiveCollectionIndex.Entry exact = success
                    ? LiveCollectionIndex.resolve(
                    legacy, session.data.categories.get(legacy.category)) : null;
            if (exact == null) {
                session.busy = false;
                Log.w("EvoCollections", "Legacy item retained: source is not currently resolved");
                return;
            }
            callCanonical(session, exact, false, (successful, favoriteState) -> {
                if (!successful) {
                    session.busy = false;
                    return;
                }
                boolean exists = Boolean.TRUE.equals(favoriteState);
                Reply afterAdd = (added, value) -> {
                    if (!added) {
                        session.busy = false;
                        return;
                    }
                    session.data.favorites.remove(legacy.key());
                    JSONArray array = new JSONArray();
                    try {
                        for (LiveCollectionIndex.Entry item : session.data.favorites.values()) {
                            array.put(new JSONObject()
                                    .put("category", item.category)
                                    .put("name", item.name)
                                    .put("occurrence", item.occurrence));
                        }
                    } catch (JSONException e) {
                        session.busy = false;
                        return;
                    }
                    String json = array.toString();
                    Context app = session.menu.activity.getApplicationContext();
                    DISK.execute(() -> {
                        boolean wrote = app.getSharedPreferences("evo_live_favorites_v1",
                                Context.MODE_PRIVATE).edit().putString(session.scope, json)
                                .commit();
                        UI.post(() -> {
                            session.busy = false;
                            if (wrote && alive(session)) {
                                Log.i("EvoCollections", "Legacy favorite merged into canonical store");
                                migrate(session);
                            }
                        });
                    });
                };
                if (exists) afterAdd.done(true, null);
                else callCanonical(session, exact, true, afterAdd);
            });
        });
    }

    private static boolean longPress(Session session, int position) {
        if (session.busy || !alive(session)) return true;
        LiveCollectionIndex.Entry entry = entryAt(session, position);
        if (entry == null) return true;
        session.busy = true;
        callCanonical(session, entry, false, (successful, value) -> {
            session.busy = false;
            if (!alive(session)) return;
            if (!successful) {
                note(session, "تعذر قراءة المفضلة؛ حاول مجددًا",
                        "Unable to read favorites; try again");
                return;
            }
            favoriteDialog(session, entry, position, Boolean.TRUE.equals(value));
        });
        return true;
    }

    private static void favoriteDialog(Session session, LiveCollectionIndex.Entry entry,
            int position, boolean removing) {
        Player4KActivity activity = session.menu.activity;
        boolean arabic = isArabic(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(activity, 22), dpToPx(activity, 20),
                dpToPx(activity, 22), dpToPx(activity, 20));
        content.setBackground(shape(activity, 0xFF151A24, 0xFF434B5E));
        TextView title = new TextView(activity);
        title.setText(entry.name);
        title.setTextSize(21);
        title.setTextColor(0xFFFFFFFF);
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(2);
        content.addView(title, new LinearLayout.LayoutParams(-1, -2));
        Button primary = action(activity, removing
                ? (arabic ? "إزالة من المفضلة" : "Remove from favorites")
                : (arabic ? "إضافة إلى المفضلة" : "Add to favorites"));
        Button cancel = action(activity, arabic ? "إلغاء" : "Cancel");
        LinearLayout.LayoutParams primaryParams =
                new LinearLayout.LayoutParams(-1, dpToPx(activity, 48));
        primaryParams.topMargin = dpToPx(activity, 14);
        content.addView(primary, primaryParams);
        LinearLayout.LayoutParams cancelParams =
                new LinearLayout.LayoutParams(-1, dpToPx(activity, 48));
        cancelParams.topMargin = dpToPx(activity, 10);
        content.addView(cancel, cancelParams);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(content).create();
        session.dialog = dialog;
        cancel.setOnClickListener(view -> dialog.dismiss());
        primary.setOnClickListener(view -> {
            if (session.busy) return;
            session.busy = true;
            primary.setEnabled(false);
            callCanonical(session, entry, true, (successful, toggleResult) -> {
                if (!alive(session)) {
                    session.busy = false;
                    return;
                }
                Reply verify = (confirmed, value) -> {
                    session.busy = false;
                    if (!alive(session)) return;
                    dialog.dismiss();
                    boolean isFavorite = Boolean.TRUE.equals(value);
                    if (successful && confirmed && isFavorite == !removing) {
                        note(session, removing ? "تمت الإزالة من المفضلة" : "تمت الإضافة إلى المفضلة",
                                removing ? "Removed from favorites" : "Added to favorites");
                        if (FAVORITES.equals(session.menu.currentCategory)) {
                            select(session.menu, FAVORITES, () -> {
                                if (!session.shown.isEmpty()) {
                                    session.menu.channelList.setSelection(Math.min(position,
                                            session.shown.size() - 1));
                                }
                                return null;
                            });
                        }
                        Log.i("EvoCollections", "Canonical favorite verified; operation="
                                + (removing ? "remove" : "add"));
                    } else note(session,
                            "تعذر تأكيد الحفظ؛ أعد فتح المفضلة للتحقق",
                            "Could not confirm saving; reopen favorites to check");
                };
                if (!removing || !"__fav".equals(entry.category)) {
                    callCanonical(session, entry, false, verify);
                } else verify.done(successful, false);
            });
        });
        dialog.setOnDismissListener(dismissed -> {
            session.dialog = null;
            if (alive(session)) session.menu.channelList.requestFocus();
        });
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(dpToPx(activity, 450), -2);
        }
        primary.requestFocus();
        Log.i("EvoCollections", "Long press; canonical action=" + (removing ? "remove" : "add"));
    }

    private static final class Cache {
        final String scope, catalog;
        final List<String> sourceIds = new ArrayList();
        final LinkedHashMap<String, List<LiveCollectionIndex.Entry>> categories =
                new LinkedHashMap();
        final LinkedHashMap<String, LiveCollectionIndex.Entry> favorites =
                new LinkedHashMap();
        long created = SystemClock.uptimeMillis();

        Cache(String scope, String catalog) {
            this.scope = scope;
            this.catalog = catalog;
        }
    }

    private static final class Session {
        final ChannelMenu menu; final String scope; final String active; final Cache data;
        TextView status; AlertDialog dialog; String section; List<LiveCollectionIndex.Entry>
                shown = Collections.emptyList(); int generation; boolean dead,
                busy, favoriteQueueDirty;

        Session(ChannelMenu menu, String scope, String active, Cache data) {
            this.menu = menu; this.scope = scope;
            this.active = active; this.data = data;
        }
    }
}
