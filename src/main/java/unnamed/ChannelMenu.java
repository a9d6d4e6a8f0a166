/*
 * The constructor builds the whole view tree in code; after that, the menu only switches
 * visibility. openMenu shows the panel, action row and info bar, while closeMenu hides the first
 * two and schedules the info bar's hide under INFO_TOKEN. Both lists' adapters read the same
 * fields. currentCategory and rows decide what the channel list shows, while playingCategory,
 * playingIndex and playingItems mark the playing row. Choosing a folder either reuses playingItems
 * or asks channelSource, and the answer is kept only if that folder is still current. Logos load
 * on a two-thread pool into a process-wide cache and are posted back to the main thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotec.app.Player4KActivity;
import com.veltavia.syrotec.ChannelFocus;
import com.veltavia.syrotec.NativeLiveSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The live channel menu over the player in its overlay mode: the folder list and the channel list
 * side by side in one panel, an action row beside it, and the info bar (number and name, subtitle,
 * clock, logo) at the bottom. The player plays the rows of the playing folder (playingItems); the
 * other folders' channels come from the UI through channelSource, and a chosen channel goes to
 * playback.
 */
public final class ChannelMenu {
    /** Handler token of the pending info-bar hide. */
    public static final Object INFO_TOKEN = new Object();

    /**
     * A process-wide cache shared by all menus. It holds up to 64 logos, counted per entry because
     * sizeOf is not overridden.
     */
    private static final LruCache<String, Bitmap> LOGOS = new LruCache<>(64);
    /**
     * Two daemon threads, so pending logo fetches do not keep the VM from exiting.
     */
    private static final ExecutorService LOGO_LOADER = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "live-menu-logos");
        thread.setDaemon(true);
        return thread;
    });

    public final Player4KActivity activity;
    /** The folders as the list shows them: the virtual collections first, then the UI's folders. */
    public final List folders;
    public final ListSorter sorter;
    public final ActionHandler playback;
    public final StatusHandler channelSource;
    /**
     * A main-looper handler used both to post loaded logos back to the UI and for the timed
     * info-bar hide.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** The folder the player plays. */
    public String category;
    /** The folder whose channels the channel list shows. */
    public String currentCategory;
    /** The folder and row marked as playing. */
    public String playingCategory;
    /**
     * Used only after a bounds check against rows, so an out-of-range value just selects nothing.
     */
    public int playingIndex;
    /** The channel list's rows, and the rows of the playing folder. */
    public List rows = new ArrayList();
    /**
     * openMenu and chooseFolder assign this same list object to rows, not a copy, whenever the
     * playing folder is shown.
     */
    public List playingItems = new ArrayList();
    /** Row height in px and row text size in px. */
    public int rowHeight;
    public float textSize;

    public final FrameLayout root;
    public final LinearLayout panel;
    public final ListView folderList;
    public final ListView channelList;
    public final LinearLayout actionRow;
    public final LinearLayout infoBar;
    public final ImageView logoView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView clockView;

    public ChannelMenu(Player4KActivity activity, List folders, String category, ListSorter sorter,
            ActionHandler playback, StatusHandler channelSource) {
        this.activity = activity;
        // Positions in the folder list index the list returned here, not the argument.
        this.folders = EvoLiveCollections.categories(folders, activity);
        this.category = category;
        this.currentCategory = category;
        this.playingCategory = category;
        this.sorter = sorter;
        this.playback = playback;
        this.channelSource = channelSource;
        // Row metrics are computed once: 44 dp and 16 sp, converted with the display metrics
        // current at construction.
        rowHeight = activity.dpToPx(44);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                activity.getResources().getDisplayMetrics());

        folderList = list();
        channelList = list();
        // The folder adapter's predicate is true for the position whose folder id, as a string,
        // equals currentCategory. Out-of-range positions are never marked.
        folderList.setAdapter(new RowState(this, 0, position -> {
            int p = (Integer) position;
            return p >= 0 && p < this.folders.size()
                    && Objects.equals(String.valueOf(((Channel) this.folders.get(p)).first), currentCategory);
        }));
        // The channel adapter's predicate matches playingIndex only while the shown folder is the
        // playing folder. After browsing to another folder, no row matches.
        channelList.setAdapter(new RowState(this, 1, position ->
                Objects.equals(currentCategory, playingCategory) && (Integer) position == playingIndex));
        // Clicking a folder browses it. Clicking a channel hands the shown folder and position to
        // playback, and that folder may differ from the playing one.
        folderList.setOnItemClickListener((parent, view, position, id) -> chooseFolder(position));
        channelList.setOnItemClickListener((parent, view, position, id) -> playback.play(currentCategory, position));

        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setBackground(rounded(0xE6101010));
        int pad = activity.dpToPx(6);
        panel.setPadding(pad, pad, pad, pad);
        // Weights 2 and 3 split the panel's width, two fifths for folders and three fifths for
        // channels, with a 2 dp divider between them.
        panel.addView(pane(folderList), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        View divider = new View(activity);
        divider.setBackgroundColor(0x33FFFFFF);
        panel.addView(divider, new LinearLayout.LayoutParams(activity.dpToPx(2), ViewGroup.LayoutParams.MATCH_PARENT));
        panel.addView(pane(channelList), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3));
        // The panel, action row and info bar all start hidden until openMenu shows them.
        panel.setVisibility(View.GONE);

        actionRow = new LinearLayout(activity);
        actionRow.setOrientation(LinearLayout.VERTICAL);
        actionRow.setGravity(Gravity.CENTER_HORIZONTAL);
        // This button closes the menu before showing the dub panel, so the info bar's timed hide
        // is scheduled as well.
        actionRow.addView(activity.createButton("صوتيات", () -> {
            closeMenu();
            activity.showDubPanel();
            return null;
        }));
        actionRow.addView(activity.createButton("المشغل", new Player4KActionSupplier(activity, 3)));
        actionRow.addView(activity.createButton("رجوع", new Player4KActionSupplier(activity, 4)));
        // Gives each button a 6 dp gap above and below by editing the layout params its view
        // already carries.
        for (int i = 0; i < actionRow.getChildCount(); i++) {
            ((LinearLayout.LayoutParams) actionRow.getChildAt(i).getLayoutParams()).setMargins(0, pad, 0, pad);
        }
        actionRow.setVisibility(View.GONE);

        infoBar = new LinearLayout(activity);
        infoBar.setOrientation(LinearLayout.HORIZONTAL);
        infoBar.setGravity(Gravity.CENTER_VERTICAL);
        infoBar.setBackground(rounded(0xCC000000));
        int infoPad = activity.dpToPx(12);
        infoBar.setPadding(infoPad, activity.dpToPx(8), infoPad, activity.dpToPx(8));
        logoView = new ImageView(activity);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        infoBar.addView(logoView, new LinearLayout.LayoutParams(activity.dpToPx(56), activity.dpToPx(56)));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(infoPad, 0, infoPad, 0);
        titleView = text(20, Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        subtitleView = text(15, 0xFFD0D4DC);
        texts.addView(titleView);
        texts.addView(subtitleView);
        infoBar.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        clockView = text(18, Color.WHITE);
        infoBar.addView(clockView);
        infoBar.setVisibility(View.GONE);

        root = new FrameLayout(activity);
        int margin = activity.dpToPx(24);
        // The panel is 640 dp wide with 24 dp margins, plus a 110 dp bottom margin so that it ends
        // above the bottom area where the info bar sits.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(activity.dpToPx(640), ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.TOP | Gravity.START);
        panelParams.setMargins(margin, margin, margin, activity.dpToPx(110));
        root.addView(panel, panelParams);
        FrameLayout.LayoutParams actionParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL);
        actionParams.rightMargin = margin;
        root.addView(actionRow, actionParams);
        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        infoParams.setMargins(margin, 0, margin, margin);
        root.addView(infoBar, infoParams);

        // Focus moves, search and the virtual collections are wired only after all views exist.
        ChannelFocus.attach(folderList, channelList, actionRow);
        NativeLiveSearch.attach(folderList, channelList);
        EvoLiveCollections.attach(this);
    }

    private ListView list() {
        ListView list = new ListView(activity);
        list.setDivider(null);
        list.setCacheColorHint(Color.TRANSPARENT);
        // Focusable, so the requestFocus calls in openMenu and chooseFolder can land on the list.
        list.setFocusable(true);
        return list;
    }

    private LinearLayout pane(ListView list) {
        LinearLayout pane = new LinearLayout(activity);
        pane.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 makes the list fill the pane's height.
        pane.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return pane;
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(activity.dpToPx(12));
        return drawable;
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(activity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setSingleLine(true);
        return view;
    }

    public boolean isMenuOpen() {
        // Open means the panel is VISIBLE, even when the window itself is not on screen.
        return panel.getVisibility() == View.VISIBLE;
    }

    /** Whether the menu is open on a window the user sees. */
    public boolean isShown() {
        // View.isShown also requires every ancestor to be visible and the view to be attached to a
        // window.
        return panel.isShown();
    }

    /**
     * Both adapters are refreshed together because their markers depend on the same fields.
     */
    private void refreshLists() {
        ((BaseAdapter) folderList.getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) channelList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * A linear scan comparing String.valueOf of each folder's first with id. It returns -1 when
     * nothing matches, for example for a null id.
     */
    private int folderIndex(String id) {
        for (int i = 0; i < folders.size(); i++) {
            if (Objects.equals(String.valueOf(((Channel) folders.get(i)).first), id)) return i;
        }
        return -1;
    }

    /**
     * Opens the menu on the playing folder with the playing row selected; forward puts the focus on
     * the action row instead of the channel list.
     */
    public void openMenu(boolean forward) {
        // Cancels any pending info-bar hide first, so a recent close cannot hide the bar while the
        // menu is open.
        handler.removeCallbacksAndMessages(INFO_TOKEN);
        // Opening always returns to the playing folder and drops any folder being browsed.
        currentCategory = playingCategory;
        rows = playingItems;
        panel.setVisibility(View.VISIBLE);
        actionRow.setVisibility(View.VISIBLE);
        infoBar.setVisibility(View.VISIBLE);
        // Adapters are refreshed before setSelection so that positions refer to the current rows.
        refreshLists();
        int folder = folderIndex(playingCategory);
        if (folder >= 0) folderList.setSelection(folder);
        if (playingIndex >= 0 && playingIndex < rows.size()) channelList.setSelection(playingIndex);
        // Focus goes to the first action button only when forward is set and a button exists.
        if (forward && actionRow.getChildCount() > 0) actionRow.getChildAt(0).requestFocus();
        else channelList.requestFocus();
        EvoLiveCollections.opened(this, forward);
    }

    /** Closes the menu; the info bar stays for 4 seconds. */
    public void closeMenu() {
        panel.setVisibility(View.GONE);
        actionRow.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(INFO_TOKEN);
        // The info bar is left visible, and its hide is posted 4000 ms after now under INFO_TOKEN.
        // Because any earlier hide is removed first, repeated closes restart the 4 seconds.
        handler.postAtTime(new OverlayHideTask(this, 1), INFO_TOKEN, SystemClock.uptimeMillis() + 4000L);
    }

    private void chooseFolder(int position) {
        // Positions outside the folder list are ignored.
        if (position < 0 || position >= folders.size()) return;
        String id = String.valueOf(((Channel) folders.get(position)).first);
        // The virtual collections are built by EvoLiveCollections.
        if (EvoLiveCollections.select(this, id, null)) return;
        // currentCategory is set before the load, so the answer's check can tell that a newer
        // folder was chosen.
        currentCategory = id;
        // The playing folder's rows are already held, so no request is made and its playing row is
        // selected again.
        if (id.equals(playingCategory)) {
            rows = playingItems;
            refreshLists();
            channelList.requestFocus();
            if (playingIndex >= 0 && playingIndex < rows.size()) channelList.setSelection(playingIndex);
            return;
        }
        // Rows are cleared at once, so the old folder's channels do not stay on screen while the
        // request is pending.
        rows = new ArrayList();
        refreshLists();
        channelSource.loadCategory(id, value -> {
            // A late answer for a folder no longer shown is dropped; null means the UI had none.
            if (value == null || !id.equals(currentCategory)) return null;
            // The UI's value goes through sorter, whose result is cast to a List.
            rows = (List) sorter.invoke(value);
            refreshLists();
            // An empty folder leaves focus where it was.
            if (!rows.isEmpty()) {
                channelList.requestFocus();
                channelList.setSelection(0);
            }
            return null;
        });
    }

    /** Shows the logo at url in view, loaded once per process; an empty url clears the view. */
    public void loadLogo(String url, ImageView view) {
        // The tag records the url the view wants now; a later call on the same view changes it,
        // and this fetch's result is then discarded.
        view.setTag(url);
        Bitmap cached = url == null || url.isEmpty() ? null : LOGOS.get(url);
        // Sets the cached bitmap, or clears the view with null, right away, so a reused view never
        // keeps showing the previous logo while loading.
        view.setImageBitmap(cached);
        if (cached != null || url == null || url.isEmpty()) return;
        LOGO_LOADER.execute(() -> {
            Bitmap bitmap = null;
            try {
                // Any exception or LinkageError is logged by class name only, and the view keeps
                // its cleared image.
                bitmap = BannerHelper.fetchBitmap(url, 8000);
            } catch (Exception | LinkageError e) {
                android.util.Log.w("ChannelMenu", "Logo not loaded: " + e.getClass().getSimpleName());
            }
            // Failed fetches are not cached, so a later call for the same url tries again.
            if (bitmap == null) return;
            Bitmap loaded = bitmap;
            // Stored from the pool thread; LruCache's methods are synchronized.
            LOGOS.put(url, loaded);
            handler.post(() -> {
                // Runs on the main thread and sets the image only if the view's tag still equals
                // url.
                if (url.equals(view.getTag())) view.setImageBitmap(loaded);
            });
        });
    }
}
