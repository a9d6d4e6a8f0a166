/*
 * Full-screen ExoPlayer screen that plays one entry from a list of channel streams and lets the
 * user move between them. onCreate calls setupPlayer, which claims a one-shot request from a
 * shared store, copies its parallel channel and audio lists into fields, builds the player and
 * every view in code, and starts playback at the requested index. When the request's vod flag is
 * set, a ChannelMenu overlay handles keys and channel info; otherwise a top button bar, a side
 * channel list and an audio panel do. Channel changes go through switchChannel, and every exit
 * path ends in finishWithResult, which hands index, action and category back to the caller.
 */
package com.syrotec.app;

import static androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES;
import static androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.veltavia.syrotec.LiveMenuContinuity;
import com.veltavia.syrotec.MobileLiveControls;
import com.veltavia.syrotec.MobileLiveControlsSwitch;
import com.veltavia.syrotec.NativeLiveWindow;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.HttpCallFactory;
import unnamed.PlayerEventListener;
import unnamed.ErrorReporter;
import unnamed.PlayerRequest;
import unnamed.AnalyticsEventListener;
import unnamed.ReconnectPolicy;
import unnamed.EmptyListHolder;
import unnamed.PlayerRequestStore;
import unnamed.ListSorter;
import unnamed.DeviceUtils;
import unnamed.TsNamePattern;
import unnamed.DisplayModeSwitcher;
import unnamed.ListFactory;
import unnamed.CallbackGroup;
import unnamed.ClickAction;
import unnamed.LazyValue;
import unnamed.DelayedSwitchTask;
import unnamed.EventLog;
import unnamed.ItemClickListener;
import unnamed.OverlayHideTask;
import unnamed.Player4KActionSupplier;
import unnamed.BannerHelper;
import unnamed.ActionHandler;
import unnamed.StatusHandler;
import unnamed.ButtonClickListener;
import unnamed.ExoRenderersFactory;
import unnamed.ControllerVisibilityListener;
import unnamed.ChannelItem;
import unnamed.SelectionState;
import unnamed.ListAccess;
import unnamed.DubTabClickListener;
import unnamed.ListUtils;
import unnamed.DelayAdjustListener;
import unnamed.CollectionSizes;
import unnamed.TitleHideTask;
import unnamed.ChannelMenu;
import unnamed.FloatMath;
import unnamed.ReconnectController;
import unnamed.Channel;
import unnamed.PlayerRunnable;

public final class Player4KActivity extends Activity {

    /**
     * Identity objects used as Handler tokens so that a group of posted tasks can be cancelled
     * together; titleToken tags the task that hides the title label in refreshOverlay.
     */
    public static final Object titleToken = new Object();
    public static final Object resumeToken = new Object();
    public static final Object overlayToken = new Object();
    public static final Object groupToken = new Object();

    /**
     * Main player built by createPlayer(false); a null value means setupPlayer never got that far,
     * which the null checks in onDestroy allow for.
     */
    public ExoPlayer player;
    /**
     * The same factory instance the main player's media source factory holds, so resetting its TS
     * flags in switchChannel changes how streams loaded after that call are parsed.
     */
    public DefaultExtractorsFactory extractorsFactory;
    public ReconnectController spareReconnector;
    public PlayerView view;
    public LinearLayout topBar;
    /**
     * Set only in the vod branch of setupPlayer; a non-null value switches dispatchKeyEvent,
     * onBackPressed and refreshOverlay into overlay mode.
     */
    public ChannelMenu liveOverlay;
    public TextView title;
    public LinearLayout listPanel, listBox, dubPanel, dubList, dubTabs;
    public TextView delayValue;
    public FrameLayout rootLayout;
    public ExoPlayer spareExoPlayer;

    /**
     * Tracks the playing index, channel count and a version counter; switchChannel updates index
     * and version only for indices below its count.
     */
    public SelectionState selection;
    public boolean isVod;
    public String heading = "", subtitle = "", categoryId;
    /**
     * selectedDubIndex is -1 until an audio entry is chosen, so no dub row is marked selected at
     * first.
     */
    public int currentIndex, selectedDubIndex = -1;
    public int resizeModeIndex;
    public int retryCount;
    public long lastEventTimeMs;
    public String selectedDubTag = "";
    /**
     * delaySeconds is the value being edited and defaultDelay the saved one; updateDelayLabel
     * colours the label and adds a save hint whenever they differ.
     */
    public double defaultDelay;
    public double delaySeconds;
    /**
     * Handler token for the single pending DelayedSwitchTask, removed before every new post so
     * that only the latest switch keeps a scheduled task.
     */
    public final Object delayToken = new Object();
    /**
     * channelUrls, channelNames, channelDisabled and channelSubtitles are parallel and indexed by
     * channel position; channelDisabled may be shorter than the others, which switchChannel
     * checks.
     */
    public ArrayList channelUrls = new ArrayList();
    public ArrayList channelNames = new ArrayList();
    public boolean[] channelDisabled = new boolean[0];
    /**
     * dubLabels, dubSourceIds and dubTags are parallel lists describing the audio entries shown in
     * the dub panel.
     */
    public ArrayList dubLabels = new ArrayList();
    public ArrayList dubSourceIds = new ArrayList();
    public ArrayList dubTags = new ArrayList();
    public ArrayList channelSubtitles = new ArrayList();
    public List mediaPairs = EmptyListHolder.INSTANCE;
    /**
     * Starts as the same empty list as mediaPairs and is replaced in setupPlayer by the catalog
     * built from the URLs and names.
     */
    public List catalogItems = mediaPairs;
    public boolean shown;
    public final int[] pendingIndex = {0,4,3};

    /**
     * Channel indices that getTsExtractorFlags always gives access-unit detection, whatever their
     * names say.
     */
    public final LinkedHashSet failedIndices = new LinkedHashSet();

    /**
     * Channels whose name matches this pattern get no access-unit detection from
     * getTsExtractorFlags, unless they are in failedIndices.
     */
    public final TsNamePattern hdNamePattern = new TsNamePattern(0);

    public ReconnectController reconnector;
    public boolean skipReload;
    /**
     * Created on first use only; onDestroy reads it to restore the display mode when a player
     * exists.
     */
    public final LazyValue displayModeSwitcher = new LazyValue(new Player4KActionSupplier(this, 8));
    /**
     * Filled by onCreate when setup throws and sent as the "error" extra only when the result
     * action is "error".
     */
    public String errorCode;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final EventLog eventLog = new EventLog();
    /**
     * Holds callbacks that onDestroy cancels in one call along with the handler queues.
     */
    public final CallbackGroup callbackGroup =
            new CallbackGroup(new ActionHandler(this, 2), new Player4KActionSupplier(this, 10), new Player4KActionSupplier(this, 11));
    public final PlayerRunnable overlayRunnable = new PlayerRunnable(this, 1);
    public final PlayerRunnable idleRunnable = new PlayerRunnable(this, 0);

    /**
     * Reads the request, builds the player and the whole view tree in code, and starts playback;
     * an expired or mismatched request is reported and the method returns before anything is
     * built.
     */
    public final void setupPlayer() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN);

        // الطلب يُسلَّم مرة واحدة عبر المخزن المشترك ثم يُمسح منه.
        PlayerRequestStore store = PlayerRequestStore.INSTANCE;
        // The key in the intent must equal the key of the pending entry; a stale intent, such as
        // one redelivered after the entry was taken, gets null and ends setup.
        String requestKey = getIntent().getStringExtra("syrotec.player.request");
        PlayerRequest req;
        // Check and clear happen under the store's lock so that only one caller can claim a given
        // request.
        synchronized (store) {
            Channel entry = PlayerRequestStore.pending;
            if (entry != null && Objects.equals(entry.first, requestKey)) {
                PlayerRequestStore.pending = null;
                req = (PlayerRequest) entry.second;
            } else req = null;
        }
        if (req == null) {
            ErrorReporter.report("PLAYER_REQUEST_EXPIRED");
            return;
        }

        channelUrls = req.channelUrls; channelNames = req.channelNames; channelDisabled = req.channelDisabled;
        dubLabels = req.dubLabels; dubSourceIds = req.dubSourceIds; dubTags = req.dubTags;
        channelSubtitles = req.channelSubtitles;
        ArrayList keys = req.keys, values = req.values;
        Iterator keyIt = keys.iterator(), valueIt = values.iterator();
        // Keys and values are zipped pairwise and the shorter list decides the count: 3 keys and 2
        // values give 2 pairs and the third key is dropped.
        ArrayList pairs = new ArrayList(Math.min(CollectionSizes.sizeOf(keys), CollectionSizes.sizeOf(values)));
        while (keyIt.hasNext() && valueIt.hasNext()) pairs.add(new Channel(keyIt.next(), valueIt.next()));
        mediaPairs = pairs;
        heading = req.heading; subtitle = req.subtitle;
        // categoryId takes the heading and is later returned to the caller as the "catId" extra.
        categoryId = req.heading;
        int selectedIndex = req.selectedIndex;
        currentIndex = selectedIndex;
        isVod = req.vod;
        selection = new SelectionState(channelUrls.size(), selectedIndex, isVod);

        player = createPlayer(false);
        // The flags for the starting channel must be set before prepare, because the extractor for
        // the first stream is created from this factory.
        int flags0 = getTsExtractorFlags(currentIndex);
        extractorsFactory.setTsExtractorFlags(flags0);

        // With vod set, playback pauses at the end of each item instead of rolling on to the next
        // one in the playlist.
        player.setPauseAtEndOfMediaItems(isVod);
        view = new PlayerView(this);
        view.setPlayer(player);
        // The built-in controller is switched off in vod mode, since the ChannelMenu overlay takes
        // its place there.
        view.setUseController(!isVod);
        view.setKeepContentOnPlayerReset(true);
        view.setShutterBackgroundColor(0);
        view.setControllerShowTimeoutMs(4000); view.setControllerAutoShow(false); view.setKeepScreenOn(true); view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // Next and previous buttons appear only when there is more than one channel to move to.
        view.setShowNextButton(channelUrls.size() > 1); view.setShowPreviousButton(channelUrls.size() > 1);
        view.setShowFastForwardButton(false); view.setShowRewindButton(false);
        view.setShutterBackgroundColor(0xFF000000); view.setBackgroundColor(0xFF000000);
        view.setControllerVisibilityListener(new ControllerVisibilityListener(19, this));

        title = new TextView(this); title.setTextColor(Color.WHITE); title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setBackgroundColor(0xAA000000); title.setPadding(dpToPx(14),dpToPx(7),dpToPx(14),dpToPx(7)); title.setVisibility(View.GONE);

        topBar = new LinearLayout(this); topBar.setOrientation(LinearLayout.HORIZONTAL); topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(dpToPx(16),dpToPx(10),dpToPx(16),dpToPx(10)); topBar.setBackgroundColor(0x99000000); topBar.setVisibility(View.GONE);
        // Each Player4KActionSupplier number selects which action the button runs; the five
        // buttons are audio, channels, categories, player and back.
        topBar.addView(createButton("صوتيات", new Player4KActionSupplier(this, 0))); topBar.addView(createButton("القنوات", new Player4KActionSupplier(this, 1)));
        topBar.addView(createButton("الأقسام", new Player4KActionSupplier(this, 2))); topBar.addView(createButton("المشغل", new Player4KActionSupplier(this, 3)));
        topBar.addView(createButton("رجوع", new Player4KActionSupplier(this, 4)));

        listBox = new LinearLayout(this); listBox.setOrientation(LinearLayout.VERTICAL);
        LinearLayout lp = new LinearLayout(this); lp.setOrientation(LinearLayout.VERTICAL);
        lp.setBackgroundColor(0xE6101010); lp.setPadding(dpToPx(12),dpToPx(12),dpToPx(12),dpToPx(12));
        TextView lt = new TextView(this); lt.setText("القنوات"); lt.setTextColor(Color.WHITE);
        lt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); lt.setTypeface(Typeface.DEFAULT_BOLD); lt.setPadding(dpToPx(4),0,dpToPx(4),dpToPx(8));
        lp.addView(lt);
        // Weight 1 with zero height lets the scroll view fill whatever height the panel has left
        // below its title.
        ScrollView ls = new ScrollView(this); ls.addView(listBox); lp.addView(ls, new LinearLayout.LayoutParams(-1,0,1));
        lp.setVisibility(View.GONE); listPanel = lp;

        dubList = new LinearLayout(this); dubList.setOrientation(LinearLayout.VERTICAL);
        delayValue = new TextView(this); delayValue.setTextColor(Color.WHITE);
        delayValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); delayValue.setTypeface(Typeface.DEFAULT_BOLD); delayValue.setGravity(Gravity.CENTER);
        LinearLayout dr = new LinearLayout(this); dr.setOrientation(LinearLayout.HORIZONTAL); dr.setGravity(Gravity.CENTER);
        // Each pair is a button label and a delay step in seconds; plus steps delay the commentary
        // and minus steps delay the picture, as the panel title says.
        for (Channel pair : (List<Channel>) ListUtils.asList(new Channel[]{
                new Channel("−5ث", -5.0), new Channel("−1ث", -1.0), new Channel("−", -0.5),
                new Channel("+", 0.5), new Channel("+1ث", 1.0), new Channel("+5ث", 5.0) })) {
            Button b = createButton((String) pair.first, new DelayAdjustListener(this, ((Number) pair.second).doubleValue()));
            // Zero width with weight 1 makes the six step buttons share the row equally.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,dpToPx(42),1); p.setMargins(dpToPx(2),0,dpToPx(2),0);
            b.setLayoutParams(p); b.setPadding(0,0,0,0); dr.addView(b);
        }
        LinearLayout ar = new LinearLayout(this); ar.setOrientation(LinearLayout.HORIZONTAL); ar.setGravity(Gravity.CENTER);
        ar.addView(createButton("حفظ التأخير", new Player4KActionSupplier(this, 5)));
        ar.addView(createButton("الصوت الأصلي", new Player4KActionSupplier(this, 6)));
        ar.addView(createButton("إغلاق", new Player4KActionSupplier(this, 7)));
        // شريط تبويبات الأقسام (beIN / ALWAN / M3U)
        dubTabs = new LinearLayout(this); dubTabs.setOrientation(LinearLayout.HORIZONTAL); dubTabs.setGravity(Gravity.CENTER);
        LinearLayout content = new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL);
        content.addView(dubList);
        LinearLayout dp = new LinearLayout(this); dp.setOrientation(LinearLayout.VERTICAL);
        dp.setBackgroundColor(0xE6101010); dp.setPadding(dpToPx(12),dpToPx(12),dpToPx(12),dpToPx(12));
        TextView dt = new TextView(this); dt.setText("الصوتيات — + تأخير التعليق   − تأخير الصورة");
        dt.setTextColor(Color.WHITE); dt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); dt.setTypeface(Typeface.DEFAULT_BOLD);
        dt.setPadding(dpToPx(4),0,dpToPx(4),dpToPx(8));
        dp.addView(dt);
        LinearLayout.LayoutParams tabsLp = new LinearLayout.LayoutParams(-1,-2); tabsLp.setMargins(0,0,0,dpToPx(6));
        dp.addView(dubTabs, tabsLp);
        ScrollView dsv = new ScrollView(this); dsv.addView(content); dp.addView(dsv, new LinearLayout.LayoutParams(-1,0,1));
        dp.addView(delayValue, new LinearLayout.LayoutParams(-1,dpToPx(40))); dp.addView(dr);
        LinearLayout.LayoutParams arLp = new LinearLayout.LayoutParams(-1,-2); arLp.setMargins(0,dpToPx(8),0,0); dp.addView(ar, arLp);
        // The audio panel starts hidden and is filled on each opening by showDubPanel.
        dp.setVisibility(View.GONE); dubPanel = dp;

        FrameLayout root = new FrameLayout(this); root.setBackgroundColor(Color.BLACK);
        root.addView(view, new FrameLayout.LayoutParams(-1,-1)); root.addView(topBar, new FrameLayout.LayoutParams(-1,-2,Gravity.TOP));
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(-2,-2,Gravity.BOTTOM|Gravity.START);
        tp.setMargins(dpToPx(24),0,dpToPx(24),dpToPx(24)); root.addView(title,tp);
        // The channel list docks to the end edge at 330dp and the audio panel to the start edge at
        // 360dp, so both can sit over the video without covering each other.
        root.addView(listPanel, new FrameLayout.LayoutParams(dpToPx(330),-1,Gravity.END));
        root.addView(dubPanel, new FrameLayout.LayoutParams(dpToPx(360),-1,Gravity.START));

        if (isVod) { topBar.setVisibility(View.GONE); }
        if (isVod) {
            // If the request carried no media pairs, a single entry made from the heading and
            // subtitle is used so the menu never starts empty.
            List list = !mediaPairs.isEmpty() ? mediaPairs : ListFactory.singletonList(new Channel(heading, subtitle));
            ChannelMenu menu = new ChannelMenu(this, list, heading, new ListSorter(5),
                    new ActionHandler(this, 0), new StatusHandler(this, 0));
            ArrayList names = channelNames, subs = channelSubtitles;
            ArrayList items = new ArrayList(CollectionSizes.sizeOf(names));
            int si = 0;
            for (Object n : names) {
                // A missing subtitle becomes an empty string, so a subtitle list shorter than the
                // name list still yields one row per name.
                String sub = (String) (si >= 0 && si < subs.size() ? subs.get(si) : "");
                items.add(new ChannelItem((String) n, sub));
                si++;
            }
            // The rows are only replaced and the adapter notified when the menu is already showing
            // the playing category; playingItems is updated either way.
            if (Objects.equals(menu.currentCategory, menu.playingCategory)) {
                menu.rows = items;
                ListAdapter adapter = menu.channelList.getAdapter();
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
            menu.playingItems = items;
            liveOverlay = menu;
            root.addView(menu.root, new FrameLayout.LayoutParams(-1, -1));
        }
        setContentView(root); rootLayout = root;
        MobileLiveControls.attach(this, root, liveOverlay);
        // A weak reference, so the banner helper does not keep this activity's view tree alive
        // after it is gone.
        BannerHelper.rootRef = new WeakReference(root);
        player.addListener(new PlayerEventListener(this));
        player.addAnalyticsListener(new AnalyticsEventListener(this));

        catalogItems = NativeLiveWindow.catalog(channelUrls, channelNames);
        if (isVod) {
            // In overlay mode the reconnect controller is started on the selected URL, and
            // overlayRunnable is posted to run two seconds later.
            ReconnectController m = getReconnectController();
            m.start((String) channelUrls.get(selectedIndex));
            mainHandler.postDelayed(overlayRunnable, 2000L);
        }
        // C.TIME_UNSET means no explicit start position.
        NativeLiveWindow.setItems(player, catalogItems, selectedIndex, C.TIME_UNSET);

        player.prepare(); player.setPlayWhenReady(true);
        mainHandler.removeCallbacksAndMessages(delayToken);
        // postAtTime with delayToken lets the next call to this code or switchChannel cancel the
        // task before its 12 seconds run out.
        mainHandler.postAtTime(new DelayedSwitchTask(selectedIndex, 2, this), delayToken, SystemClock.uptimeMillis() + 12000L);
        refreshOverlay();
        // If LiveMenuContinuity holds a pending request for this heading, the menu reopens at
        // once.
        if (liveOverlay != null && LiveMenuContinuity.take(heading)) liveOverlay.openMenu(false);
    }

    /**
     * Moves to channel idx in place, or hands it back to the caller; indices outside the URL list
     * are ignored.
     */
    public final void switchChannel(int idx) {
        if (idx < 0 || idx >= channelUrls.size()) return;
        // An index inside channelDisabled whose flag is false ends the activity with action
        // "play"; in-place switching happens only for flagged indices or those beyond the array.
        if (idx >= 0 && idx < channelDisabled.length && !channelDisabled[idx]) {
            finishWithResult(idx, "play"); return;
        }
        if (idx >= 0 && idx < selection.count) {
            selection.index = idx;
            // Bumping the version lets code holding an older SelectionState snapshot tell that the
            // selection has changed.
            selection.version += 1L;
        }

        if (isVod) {
            skipReload = false;
            ReconnectController m = getReconnectController();
            m.start((String) channelUrls.get(idx));
        }
        int flags = getTsExtractorFlags(idx);
        // TS flags are recomputed for the target channel before the seek, since the seek makes the
        // player create a new extractor from this factory.
        extractorsFactory.setTsExtractorFlags(flags);
        NativeLiveWindow.seek(player, idx, C.TIME_UNSET);
        player.play();
        mainHandler.removeCallbacksAndMessages(delayToken);
        mainHandler.postAtTime(new DelayedSwitchTask(idx, 2, this), delayToken, SystemClock.uptimeMillis() + 12000L);
    }

    // audioOnly: مشغل صوت فقط (الفيديو معطّل) بإعدادات تخزين افتراضية.
    public final ExoPlayer createPlayer(boolean audioOnly) {
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory((HttpCallFactory) DeviceUtils.httpClient.getValue()).setUserAgent("R4K/1.0");
        boolean lowRam = DeviceUtils.isLowMemoryDevice(this);
        DefaultRenderersFactory renderersFactory = new ExoRenderersFactory(this).setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        // Audio-only players always detect access units, while the main player starts with only
        // non-IDR keyframes allowed and has detection set per channel later through
        // extractorsFactory.
        DefaultExtractorsFactory extFactory = new DefaultExtractorsFactory().setTsExtractorFlags((audioOnly ? FLAG_DETECT_ACCESS_UNITS : 0) | FLAG_ALLOW_NON_IDR_KEYFRAMES);
        if (!audioOnly) extractorsFactory = extFactory;

        // Buffer sizes as min, max, needed to start and needed after a rebuffer: low-memory
        // devices use 8s, 20s, 2.5s, 6s with a 40 MiB cap, others 12s, 30s, 2.5s, 6s with 64 MiB.
        DefaultLoadControl buffer = audioOnly ? new DefaultLoadControl.Builder().build() :
            lowRam ? new DefaultLoadControl.Builder().setBufferDurationsMs(8000,20000,2500,6000).setTargetBufferBytes(40*1024*1024).build() :
            new DefaultLoadControl.Builder().setBufferDurationsMs(12000,30000,2500,6000).setTargetBufferBytes(64*1024*1024).build();
        ExoPlayer p = new ExoPlayer.Builder(this, renderersFactory)
                .setLoadControl(buffer)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory, extFactory)).build();
        if (audioOnly) {
            p.setTrackSelectionParameters(p.getTrackSelectionParameters().buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, true).build());
            return p;
        }
        // The display refresh rate is changed to match the video only when the switch can be
        // seamless.
        p.setVideoChangeFrameRateStrategy(C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS);
        return p;
    }

    /**
     * Makes a bold, focusable, rounded button for the bar and panels; the action runs through
     * ButtonClickListener mode 1.
     */
    public final Button createButton(String text, ClickAction action) {
        Button b = new Button(this); b.setText(text); b.setAllCaps(false);
        b.setTextColor(Color.WHITE); b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); b.setTypeface(Typeface.DEFAULT_BOLD);
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable picks the first matching state, so the focused entry must come before
        // the empty state set, which matches every state.
        bg.addState(new int[]{android.R.attr.state_focused}, createButtonBackground(true,false));
        bg.addState(new int[]{}, createButtonBackground(false,false)); b.setBackground(bg);
        b.setPadding(dpToPx(16),dpToPx(6),dpToPx(16),dpToPx(6));
        b.setMinHeight(0); b.setMinimumHeight(0);
        b.setFocusable(true); b.setOnClickListener(new ButtonClickListener(1, action));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2,dpToPx(42)); lp.setMargins(dpToPx(5),0,dpToPx(5),0);
        b.setLayoutParams(lp);
        return b;
    }

    /**
     * Like createButton but full width, start-aligned and 40dp tall; selected tints only the
     * unfocused background, since focus always shows the focused style.
     */
    public final Button createListItem(String text, boolean selected, ClickAction action) {
        Button b = new Button(this); b.setText(text); b.setAllCaps(false);
        b.setTextColor(Color.WHITE); b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); b.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_focused}, createButtonBackground(true,false));
        bg.addState(new int[]{}, createButtonBackground(false,selected)); b.setBackground(bg);
        b.setPadding(dpToPx(14),0,dpToPx(14),0); b.setMinHeight(0); b.setMinimumHeight(0);
        b.setOnClickListener(new ButtonClickListener(0, action));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,dpToPx(40)); lp.setMargins(0,dpToPx(3),0,dpToPx(3));
        b.setLayoutParams(lp); return b;
    }

    public final GradientDrawable createButtonBackground(boolean focused, boolean selected) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(dpToPx(10));
        // Focused is opaque red with a 2dp white stroke, selected is red at 0x66 alpha (about
        // 40%), and the rest are white at 0x33 alpha (about 20%).
        d.setColor(focused ? 0xFFE50914 : selected ? 0x66E50914 : 0x33FFFFFF);
        if (focused) d.setStroke(dpToPx(2), Color.WHITE);
        return d;
    }

    /**
     * Rebuilds the channel list on each opening so the selected mark follows selection.index, then
     * moves focus to the selected row, or to the first row if none matches.
     */
    public final void showListPanel() {
        dubPanel.setVisibility(View.GONE);
        listBox.removeAllViews();
        int selectedIndex = selection.index;
        View selected = null;
        List names = channelNames; int i = 0;
        for (Object n : names) {
            int idx = i++; String name = (String)n;
            // Rows are numbered from 1 and padded to three digits: index 6 with name "News" shows
            // as "007  News".
            Button item = createListItem(String.format("%03d  %s", idx+1, name), idx == selectedIndex, new ItemClickListener(this, idx, 0));
            listBox.addView(item);
            if (idx == selectedIndex) selected = item;
        }
        view.hideController(); listPanel.setVisibility(View.VISIBLE);
        // getChildAt(0) is null when there are no channels, in which case no row is focused.
        if (selected == null) selected = listBox.getChildAt(0);
        if (selected != null) selected.requestFocus();
    }

    /**
     * Rebuilds the audio panel: source tabs appear only when more than one known tag is present,
     * and the list is then filtered to the selected tag.
     */
    public final void showDubPanel() {
        listPanel.setVisibility(View.GONE); dubList.removeAllViews();
        if (dubLabels.isEmpty()) {
            TextView empty = new TextView(this); empty.setText("لا توجد قنوات صوتيات");
            empty.setTextColor(0xFFCCCCCC); dubList.addView(empty);
        }
        List present = new ArrayList();
        // Tags are checked in the fixed order bein, alwan, m3u, which also sets the order of the
        // tabs.
        for (Object t : ListUtils.asList(new String[]{"bein","alwan","m3u"})) if (dubTags.contains(t)) present.add(t);
        dubTabs.removeAllViews();
        // With one tag or none, selectedDubTag is emptied, which turns the filter below off and
        // shows every entry.
        if (present.size() > 1) {
            // تبويب افتراضي يطابق الصوت الحالي إن وُجد وإلا العنصر الأول
            if (!present.contains(selectedDubTag)) {
                // When the stored tab is no longer present, the tab of the current audio entry is
                // preferred; if that is missing too, the first present tag is used.
                String curTag = (String) ListAccess.getOrNull(selectedDubIndex, dubTags);
                selectedDubTag = curTag != null && present.contains(curTag) ? curTag : (String) ListAccess.firstOrNull(present);
            }
            for (Object tObj : present) {
                String t = (String) tObj;
                String tlabel = "bein".equals(t) ? "beIN SPORTS" : "alwan".equals(t) ? "ALWAN" : "صوتيات M3U";
                if (Objects.equals(t, selectedDubTag)) tlabel = "● ".concat(tlabel);
                Button tab = createButton(tlabel, new DubTabClickListener(this, t));
                LinearLayout.LayoutParams tb = new LinearLayout.LayoutParams(0,dpToPx(40),1);
                tb.setMargins(dpToPx(2),0,dpToPx(2),0); tab.setLayoutParams(tb); tab.setPadding(0,0,0,0);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                if (Objects.equals(t, selectedDubTag)) tab.setTextColor(0xFFFFC107);
                dubTabs.addView(tab);
            }
        } else selectedDubTag = "";
        // القوائم dubTags/dubSourceIds/dubLabels متوازية، لذا يُحتفظ بالفهرس الأصلي عند الفلترة.
        View selected = null; int i = 0;
        for (Object ldObj : dubLabels) {
            int idx = i++; String ld = (String)ldObj;
            // An empty selectedDubTag shows every row; otherwise rows whose tag at the same index
            // differs are skipped.
            if (selectedDubTag.length() > 0 && !Objects.equals(ListAccess.getOrNull(idx, dubTags), selectedDubTag)) continue;
            Button item = createListItem(ld, idx == selectedDubIndex, new ItemClickListener(this, idx, 1));
            dubList.addView(item);
            // Focus goes to the selected entry if it is shown, otherwise to the first shown row.
            if (idx == selectedDubIndex || selected == null) selected = item;
        }
        updateDelayLabel(); view.hideController(); dubPanel.setVisibility(View.VISIBLE);
        if (selected != null) selected.requestFocus();
    }

    /**
     * Formats delaySeconds with a sign and no trailing ".0": 5.0 shows "+5 ث", -0.5 shows "−0.5
     * ث", and 0 shows "0 ث".
     */
    public final void updateDelayLabel() {
        String base;
        if (delaySeconds == 0.0) {
            base = "0 ث";
        } else {
            double abs = Math.abs(delaySeconds);
            base = (delaySeconds > 0 ? "+" : "−") + (abs % 1.0 == 0.0 ? String.valueOf((int) abs) : String.valueOf(abs)) + " ث";
        }
        delayValue.setText("التأخير: " + base + (delaySeconds == defaultDelay ? "" : "  (اضغط حفظ)"));
        // White when the value matches the saved default, amber when it differs, so unsaved
        // changes stand out.
        delayValue.setTextColor(delaySeconds == defaultDelay ? 0xFFFFFFFF : 0xFFFFC107);
    }

    /**
     * Creates the reconnect controller on first call and returns the same instance afterwards.
     */
    public final ReconnectController getReconnectController() {
        ReconnectController m = reconnector;
        if (m == null) {
            return reconnector = new ReconnectController(ReconnectPolicy.DEFAULT, new ActionHandler(this, 3),
                    new StatusHandler(this, 2), new Player4KActionSupplier(this, 12), false);
        }
        return m;
    }

    /**
     * In overlay mode, fills the info bar from selection.index and auto-hides it after 4 seconds
     * unless the menu is open; otherwise shows the current media item's title for 3.5 seconds.
     */
    public final void refreshOverlay() {
        if (liveOverlay != null) {
            ChannelMenu menu = liveOverlay;
            int index = selection.index;
            // Out-of-range indices give empty name and logo strings instead of throwing.
            String name = (String) (index >= 0 && index < channelNames.size() ? channelNames.get(index) : "");
            String logo = (String) (index >= 0 && index < channelSubtitles.size() ? channelSubtitles.get(index) : "");
            menu.playingIndex = index;
            menu.playingCategory = menu.category;
            // Shown numbers are one-based and padded: index 4 shows as "005 | name".
            menu.titleView.setText(String.format("%03d | %s", index + 1, name));
            menu.subtitleView.setText(subtitle);
            menu.clockView.setText(new SimpleDateFormat("h:mm a", new Locale("ar")).format(new Date()));
            menu.loadLogo(logo, menu.logoView);
            menu.infoBar.setVisibility(View.VISIBLE);
            ListAdapter adapter = menu.channelList.getAdapter();
            ((BaseAdapter) adapter).notifyDataSetChanged();
            Handler h = menu.handler;
            Object token = ChannelMenu.INFO_TOKEN;
            // Any earlier hide task is removed first so the 4-second timer restarts from this
            // refresh.
            h.removeCallbacksAndMessages(token);
            if (!menu.isMenuOpen()) {
                h.postAtTime(new OverlayHideTask(menu, 1), token, SystemClock.uptimeMillis() + 4000L);
            }
            return;
        }
        CharSequence mt = null;
        MediaItem item = player.getCurrentMediaItem();
        if (item != null && item.mediaMetadata != null && item.mediaMetadata.title != null) mt = item.mediaMetadata.title;
        final String mlabel = mt != null ? mt.toString() : null;
        // Without a title in the media metadata, nothing is shown and any title already visible
        // keeps its own timer.
        if (mlabel == null) return;
        title.setText(mlabel); title.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacksAndMessages(titleToken);
        mainHandler.postAtTime(new TitleHideTask(this, 0), titleToken, SystemClock.uptimeMillis() + 3500L);
    }

    /**
     * Falls back to currentIndex when selection is null, which happens when setupPlayer returned
     * or threw before creating it.
     */
    public static void finishAtCurrent(Player4KActivity activity, String result) {
        SelectionState selection = activity.selection;
        activity.finishWithResult(selection != null ? selection.index : activity.currentIndex, result);
    }

    /**
     * Ends the activity with the index and action as its result; the isFinishing check stops a
     * second result from being set.
     */
    public final void finishWithResult(int index, String action) {
        if (isFinishing()) return;
        // When the switch helper accepts the request, the activity stays open and nothing else in
        // this method runs.
        if (MobileLiveControlsSwitch.request(this, index, action)) return;
        MobileLiveControls.prepareLiveClose(this, isVod, action);
        // If the menu is open when closing, a continuity request is saved so that setupPlayer can
        // reopen it on the next launch.
        if (liveOverlay != null && liveOverlay.isMenuOpen()) LiveMenuContinuity.request(heading, categoryId, action);
        setResult(RESULT_OK,
                new Intent().putExtra("index", index).putExtra("action", action)
                        .putExtra("error", action.equals("error") ? errorCode : null)
                        .putExtra("catId", categoryId));
        finish();
        MobileLiveControls.afterLiveClose(this);
    }

    /**
     * In overlay mode, with the audio panel hidden and the menu closed, key-downs switch channels
     * or open the menu; otherwise key-downs act only while no panel or controller is showing.
     */
    @Override public final boolean dispatchKeyEvent(KeyEvent e) {
        if (liveOverlay != null && dubPanel.getVisibility() != View.VISIBLE) {
            // Key-ups and keys pressed while the menu is open go to normal dispatch, so the menu's
            // own list handles navigation.
            if (e.getAction() != KeyEvent.ACTION_DOWN || liveOverlay.isMenuOpen()) return super.dispatchKeyEvent(e);
            int total = channelUrls.size(); boolean reverse = false;
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_CHANNEL_UP: case KeyEvent.KEYCODE_DPAD_UP: break;
                case KeyEvent.KEYCODE_CHANNEL_DOWN: case KeyEvent.KEYCODE_DPAD_DOWN: reverse = true; break;
                case KeyEvent.KEYCODE_DPAD_LEFT: case KeyEvent.KEYCODE_ENTER: case KeyEvent.KEYCODE_DPAD_CENTER:
                // Left and enter open the menu with false, while right, menu and info open it with
                // true.
                case KeyEvent.KEYCODE_NUMPAD_ENTER: liveOverlay.openMenu(false); return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT: case KeyEvent.KEYCODE_MENU: case KeyEvent.KEYCODE_INFO: liveOverlay.openMenu(true); return true;
                default: return super.dispatchKeyEvent(e);
            }
            if (total > 1) {
                // Up goes forward and down goes back, wrapping around: with 5 channels, down from
                // index 0 gives (0 - 1 + 5) % 5 = 4.
                switchChannel(reverse ? (selection.index - 1 + total) % total : (selection.index + 1) % total);
            }
            // The key is consumed even with a single channel, where no switch happens.
            return true;
        }
        boolean panelOpen = listPanel.getVisibility() == View.VISIBLE || dubPanel.getVisibility() == View.VISIBLE;
        // Outside overlay mode, these shortcuts only act when no panel is open and the controller
        // is not fully shown, so the controller keeps its own key handling.
        if (e.getAction() == KeyEvent.ACTION_DOWN && !panelOpen && !view.isControllerFullyVisible()) {
            int total = channelUrls.size();
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_ENTER: case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    view.showController(); return true;
                case KeyEvent.KEYCODE_CHANNEL_UP: case KeyEvent.KEYCODE_DPAD_UP:
                    switchChannel((selection.index + 1) % total); return true;
                case KeyEvent.KEYCODE_CHANNEL_DOWN: case KeyEvent.KEYCODE_DPAD_DOWN:
                    switchChannel((selection.index - 1 + total) % total); return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    showListPanel(); return true;
            }
        }
        return super.dispatchKeyEvent(e);
    }

    @SuppressWarnings("deprecation")
    @Override public final void onBackPressed() {
        // In overlay mode, back closes the menu if it is open and otherwise finishes at the
        // current channel; the panel and controller steps below are for non-overlay mode.
        if (liveOverlay != null) {
            if (liveOverlay.isMenuOpen()) liveOverlay.closeMenu();
            else finishAtCurrent(this, "back");
            return;
        }
        if (liveOverlay != null && liveOverlay.isMenuOpen()) { liveOverlay.closeMenu(); return; }
        // Back closes the uppermost thing first: channel list, then audio panel, then controller,
        // and finishes only when none of them is showing.
        if (listPanel.getVisibility() == View.VISIBLE) {
            listPanel.setVisibility(View.GONE); return;
        }
        if (dubPanel.getVisibility() == View.VISIBLE) {
            dubPanel.setVisibility(View.GONE); return;
        }
        if (view.isControllerFullyVisible()) {
            view.hideController(); return;
        }
        finishAtCurrent(this, "back");
    }

    @Override public final void onCreate(Bundle s) {
        super.onCreate(s);
        MobileLiveControls.onLiveCreate(this);
        // Read before setup so that the error path has an index to report; setupPlayer replaces it
        // with the request's index.
        currentIndex = getIntent().getIntExtra("index", 0);
        try {
            setupPlayer();
        } catch (java.lang.Exception e) {
            // Any setup failure ends the activity with action "error" and a code naming the
            // exception class, for example "PLAYER_INIT_IllegalStateException".
            errorCode = "PLAYER_INIT_".concat(e.getClass().getSimpleName()); finishWithResult(currentIndex, "error");
        } catch (java.lang.LinkageError e) {
            // LinkageError is not an Exception, so it needs its own catch to cover classes that
            // fail to load or link during setup.
            errorCode = "PLAYER_LINKAGE_".concat(e.getClass().getSimpleName()); finishWithResult(currentIndex, "error");
        }
    }

    /**
     * Leaving the screen without finishing ends the activity with "back", so playback does not
     * carry on in the background.
     */
    @Override public final void onStop() { super.onStop(); if (!isFinishing()) finishAtCurrent(this, "back"); }
    @Override public final void onDestroy() {
        MobileLiveControlsSwitch.destroyed(this);
        NativeLiveWindow.detach(player);
        // يُمسح مرجع البانر فقط إن كان يخص جذر هذا النشاط
        if (rootLayout != null) {
            Reference cur = BannerHelper.rootRef;
            if ((cur != null ? (FrameLayout) cur.get() : null) == rootLayout) BannerHelper.rootRef = null;
            BannerHelper.ownerRef = null;
        }
        if (player != null) ((DisplayModeSwitcher) displayModeSwitcher.getValue()).restoreDisplayMode();
        ReconnectController pending = spareReconnector;
        // Both reconnect controllers are marked inactive, their pending task is dropped and their
        // generation counter is advanced.
        if (pending != null) {
            pending.generation++;
            pending.pendingTask = null;
            pending.active = false;
        }
        ReconnectController current = reconnector;
        if (current != null) {
            current.generation++;
            current.pendingTask = null;
            current.active = false;
        }
        callbackGroup.cancelAll();
        // Passing null removes every callback and message on the main handler, whatever token it
        // was posted with.
        mainHandler.removeCallbacksAndMessages(null);
        if (liveOverlay != null) liveOverlay.handler.removeCallbacksAndMessages(null);
        if (spareExoPlayer != null) spareExoPlayer.release();

        // Removes this activity's request key from the store in case the request was never
        // claimed.
        PlayerRequestStore.INSTANCE.remove(getIntent().getStringExtra("syrotec.player.request"));
        // The player is released after all posted work is removed, so no queued task can run
        // against a released player.
        if (player != null) player.release();
        super.onDestroy();
    }

    // العلم 1 دائماً؛ ويُضاف 8 للقنوات الفاشلة سابقاً أو التي لا يطابق اسمها النمط.
    public final int getTsExtractorFlags(int idx) {
        boolean detectAccessUnits;
        if (!failedIndices.contains(idx)) {
            String n = (String) ListAccess.getOrNull(idx, channelNames);
            if (n == null) n = "";
            detectAccessUnits = !hdNamePattern.pattern.matcher(n).find();
        } else detectAccessUnits = true;
        return (detectAccessUnits ? FLAG_DETECT_ACCESS_UNITS : 0) | FLAG_ALLOW_NON_IDR_KEYFRAMES;
    }

    /**
     * Converts dp to whole pixels for the current density, rounding to the nearest: 10dp at
     * density 2.0 gives 20px, and 7dp at density 1.5 gives 10.5, rounded to 11px (assuming half-up
     * rounding).
     */
    public final int dpToPx(int dp) { return FloatMath.roundToInt(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics())); }

}
