/*
 * Combines many separate Flutter plugin and Android service roles in one class, chosen by the kind
 * code each constructor stores, with three untyped slots (first, second, third) whose contents
 * change with that code. The roles shown here include a key event manager, a startup component
 * initializer, a libVLC player API that setUpVlcPlayerApi binds to pigeon channels, and
 * SharedPreferences storage using string prefixes. Others are secure storage steps chained through
 * onSuccess and onFailure, Firebase background messages and notifications, emoji span scanning,
 * RecyclerView child filtering, an event channel and a JobScheduler upload scheduler. Callers must
 * use an instance built by the constructor that matches the methods they call, because those
 * methods cast the slots to their role's types. Several roles hand work on to other instances of
 * this class, such as the secure storage kinds 16 and 17 and the event channel kinds 11 and 10.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.Trace;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.StartupException;

import com.veltavia.syrotec.R;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import io.flutter.view.FlutterCallbackInformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Adler32;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.RendererDiscoverer;
import org.videolan.libvlc.RendererItem;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * The interface methods read the slots with the casts of one role. onSuccess, onFailure and
 * toString branch on kind explicitly; the other methods rely on the caller picking an instance of
 * the right kind.
 */
public final class PluginDispatcher implements ResultListener, ValueProvider, ContentInfoSource, ByteMessageHandler, PreferencesApi, MethodCallHandler {
   /**
    * Set once by getInstance under the lock. It is volatile so that a thread seeing it non-null
    * outside the lock also sees the fully built object.
    */
   public static volatile PluginDispatcher instance;
   /**
    * Built on the first call to getLoaderInstance and returned on later calls.
    */
   public static PluginDispatcher loader;
   /**
    * Monitor that guards the second null check in getInstance.
    */
   public static final Object lock = new Object();
   /**
    * Role code set by each constructor. It decides what the three slots hold, and onSuccess,
    * onFailure and toString switch on it.
    */
   public int kind;
   /**
    * Untyped slot whose content depends on kind. For example, it holds the key responders for kind
    * 23, the player map for kind 19 and the initialized-component map for kind 0.
    */
   public Object first;
   /**
    * Third untyped slot. For example, it holds the Context for kinds 0 and 21, the view delegate
    * for kind 23 and the hidden-view list for kind 4.
    */
   public Object third;
   /**
    * Second untyped slot. For example, it holds the redispatched key-event set for kind 23, the
    * FlutterJNI for kind 1 and the SchedulerConfig for kind 21.
    */
   public Object second;

   /**
    * Builds the kind 23 key event manager. first holds the responders asked about each key event,
    * EmbedderKeyResponder first and then the channel-based PrimaryEngine. second holds the events
    * this manager re-sent itself, and third holds the view whose text input plugin and root view
    * onUnhandled uses.
    */
   public PluginDispatcher(KeyboardViewDelegate viewDelegate) {
      this.kind = 23;
      this.second = new HashSet<>();
      this.third = viewDelegate;
      FlutterHostView view = (FlutterHostView)viewDelegate;
      this.first = new MessageHandler[]{new EmbedderKeyResponder(view.getBinaryMessenger()), new PrimaryEngine(new CallbackHolder(view.getBinaryMessenger()))};
      new ChannelBridge(view.getBinaryMessenger()).handler = this;
   }

   /**
    * Deletes a whole AtomicSpan when the cursor touches it, so such a span goes as one unit rather
    * than one character at a time. Example with a span from 3 to 7: backspace at 7 matches spanEnd
    * and deletes 3 to 7, and forward delete at 3 matches spanStart. Cursor 5 lies strictly inside
    * and deletes the span for either key. Backspace at 3 matches nothing and returns false,
    * leaving normal deletion to the caller.
    */
   public static boolean deleteSpanAtCursor(Editable editable, KeyEvent event, boolean forwardDelete) {
      // With any modifier key held, the method returns false at once.
      if(KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
         int selectionStart = Selection.getSelectionStart(editable);
         int selectionEnd = Selection.getSelectionEnd(editable);
         // A range selection, or no selection (-1), is left to normal deletion; only a collapsed
         // cursor is checked.
         if(selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
            AtomicSpan[] spans = editable.getSpans(selectionStart, selectionEnd, AtomicSpan.class);
            if(spans != null && spans.length > 0) {
               for(AtomicSpan span : spans) {
                  int spanStart = editable.getSpanStart(span);
                  int spanEnd = editable.getSpanEnd(span);
                  // && binds tighter than ||, so this reads as forward delete at the span start,
                  // or backspace at the span end, or a cursor strictly inside. The first span that
                  // matches is deleted, and the remaining spans are not examined.
                  if(forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart
                          || selectionStart > spanStart && selectionStart < spanEnd) {
                     editable.delete(spanStart, spanEnd);
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Double-checked lazy singleton for the kind 0 startup initializer. Only the first caller's
    * Context is used, since later calls return the stored instance.
    */
   public static PluginDispatcher getInstance(Context context) {
      if(instance == null) {
         synchronized(lock) {
            if(instance == null) {
               // The constructor keeps the application context derived from this Context, not the
               // Context itself.
               instance = new PluginDispatcher(context);
            }
         }
      }

      return instance;
   }

   /**
    * Builds the kind 14 loader once and returns it afterwards. first holds an AssetLoader bound to
    * a new FlutterJNI and a cached thread pool, second a PlayerRequestStore of kind 23, and third
    * that same executor. Work given to the loader and work given to the executor therefore share
    * one pool.
    */
   public static PluginDispatcher getLoaderInstance() {
      if(loader == null) {
         PlayerRequestStore store = new PlayerRequestStore(23);
         NamedThreadFactory threadFactory = new NamedThreadFactory();
         threadFactory.threadCount = 0;
         ExecutorService executor = Executors.newCachedThreadPool(threadFactory);
         FlutterJNI flutterJni = new FlutterJNI();
         AssetLoader assetLoader = new AssetLoader();
         assetLoader.initialized = false;
         assetLoader.started = false;
         assetLoader.flutterJni = flutterJni;
         assetLoader.executorService = executor;
         // The (int, boolean) constructor sets only kind, so every slot is filled by hand right
         // after it.
         PluginDispatcher dispatcher = new PluginDispatcher(14, false);
         dispatcher.first = assetLoader;
         dispatcher.second = store;
         dispatcher.third = executor;
         loader = dispatcher;
      }

      return loader;
   }

   /**
    * Binds each VlcPlayerApi pigeon channel name to a handler that calls api with a fixed selector
    * number, or clears every binding when api is null. Selector numbers belong to their handler
    * class: seekTo uses VlcReplyHandler 11 while setVolume uses VlcCallHandler 11. Some methods,
    * such as create, play and seekTo, are also passed to LegacyVlc.register under their short
    * name, and null is passed there when clearing. Others, such as isPlaying, exist only as pigeon
    * channels.
    */
   public static void setUpVlcPlayerApi(BinaryMessenger messenger, PluginDispatcher api) {
      // Every channel below is created with this one codec instance.
      VlcApiCodec codec = VlcApiCodec.INSTANCE;
      MessageChannel initializeChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.initialize", codec, null);
      if(api != null) {
         VlcReplyHandler handler = new VlcReplyHandler(api, 0);
         initializeChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "initialize", handler);
      } else {
         initializeChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "initialize", null);
      }

      MessageChannel createChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.create", codec, null);
      if(api != null) {
         VlcReplyHandler handler = new VlcReplyHandler(api, 2);
         createChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "create", handler);
      } else {
         createChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "create", null);
      }

      MessageChannel disposeChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.dispose", codec, null);
      if(api != null) {
         VlcReplyHandler handler = new VlcReplyHandler(api, 14);
         disposeChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "dispose", handler);
      } else {
         disposeChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "dispose", null);
      }

      MessageChannel setStreamUrlChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.setStreamUrl", codec, null);
      // setStreamUrl is the first channel with no LegacyVlc registration; its handler is set only
      // on the pigeon channel.
      if(api != null) {
         setStreamUrlChannel.setMessageHandler(new VlcReplyHandler(api, 26));
      } else {
         setStreamUrlChannel.setMessageHandler(null);
      }

      MessageChannel playChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.play", codec, null);
      if(api != null) {
         VlcCallHandler handler = new VlcCallHandler(api, 5);
         playChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "play", handler);
      } else {
         playChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "play", null);
      }

      MessageChannel pauseChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.pause", codec, null);
      if(api != null) {
         VlcCallHandler handler = new VlcCallHandler(api, 6);
         pauseChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "pause", handler);
      } else {
         pauseChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "pause", null);
      }

      MessageChannel stopChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.stop", codec, null);
      if(api != null) {
         VlcCallHandler handler = new VlcCallHandler(api, 7);
         stopChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "stop", handler);
      } else {
         stopChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "stop", null);
      }

      MessageChannel isPlayingChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.isPlaying", codec, null);
      if(api != null) {
         isPlayingChannel.setMessageHandler(new VlcCallHandler(api, 8));
      } else {
         isPlayingChannel.setMessageHandler(null);
      }

      MessageChannel isSeekableChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.isSeekable", codec, null);
      if(api != null) {
         isSeekableChannel.setMessageHandler(new VlcCallHandler(api, 9));
      } else {
         isSeekableChannel.setMessageHandler(null);
      }

      MessageChannel setLoopingChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.setLooping", codec, null);
      if(api != null) {
         setLoopingChannel.setMessageHandler(new VlcCallHandler(api, 10));
      } else {
         setLoopingChannel.setMessageHandler(null);
      }

      MessageChannel seekToChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.seekTo", codec, null);
      if(api != null) {
         VlcReplyHandler handler = new VlcReplyHandler(api, 11);
         seekToChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "seekTo", handler);
      } else {
         seekToChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "seekTo", null);
      }

      MessageChannel positionChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.position", codec, null);
      if(api != null) {
         positionChannel.setMessageHandler(new VlcReplyHandler(api, 22));
      } else {
         positionChannel.setMessageHandler(null);
      }

      MessageChannel durationChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.duration", codec, null);
      if(api != null) {
         durationChannel.setMessageHandler(new VlcCallHandler(api, 3));
      } else {
         durationChannel.setMessageHandler(null);
      }

      MessageChannel setVolumeChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.setVolume", codec, null);
      if(api != null) {
         VlcCallHandler handler = new VlcCallHandler(api, 11);
         setVolumeChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "setVolume", handler);
      } else {
         setVolumeChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "setVolume", null);
      }

      MessageChannel getVolumeChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getVolume", codec, null);
      if(api != null) {
         getVolumeChannel.setMessageHandler(new VlcCallHandler(api, 12));
      } else {
         getVolumeChannel.setMessageHandler(null);
      }

      MessageChannel setPlaybackSpeedChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.setPlaybackSpeed", codec, null);
      if(api != null) {
         VlcCallHandler handler = new VlcCallHandler(api, 13);
         setPlaybackSpeedChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "setPlaybackSpeed", handler);
      } else {
         setPlaybackSpeedChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "setPlaybackSpeed", null);
      }

      MessageChannel getPlaybackSpeedChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getPlaybackSpeed", codec, null);
      if(api != null) {
         getPlaybackSpeedChannel.setMessageHandler(new VlcCallHandler(api, 14));
      } else {
         getPlaybackSpeedChannel.setMessageHandler(null);
      }

      MessageChannel takeSnapshotChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.takeSnapshot", codec, null);
      if(api != null) {
         takeSnapshotChannel.setMessageHandler(new VlcCallHandler(api, 15));
      } else {
         takeSnapshotChannel.setMessageHandler(null);
      }

      MessageChannel getSpuTracksCountChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getSpuTracksCount", codec, null);
      if(api != null) {
         getSpuTracksCountChannel.setMessageHandler(new VlcCallHandler(api, 16));
      } else {
         getSpuTracksCountChannel.setMessageHandler(null);
      }

      MessageChannel getSpuTracksChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getSpuTracks", codec, null);
      if(api != null) {
         VlcReplyHandler handler = new VlcReplyHandler(api, 1);
         getSpuTracksChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "getSpuTracks", handler);
      } else {
         getSpuTracksChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "getSpuTracks", null);
      }

      MessageChannel setSpuTrackChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.setSpuTrack", codec, null);
      if(api != null) {
         VlcReplyHandler handler = new VlcReplyHandler(api, 3);
         setSpuTrackChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "setSpuTrack", handler);
      } else {
         setSpuTrackChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "setSpuTrack", null);
      }

      MessageChannel getSpuTrackChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getSpuTrack", codec, null);
      if(api != null) {
         VlcReplyHandler handler = new VlcReplyHandler(api, 4);
         getSpuTrackChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "getSpuTrack", handler);
      } else {
         getSpuTrackChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "getSpuTrack", null);
      }

      MessageChannel setSpuDelayChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.setSpuDelay", codec, null);
      if(api != null) {
         setSpuDelayChannel.setMessageHandler(new VlcReplyHandler(api, 5));
      } else {
         setSpuDelayChannel.setMessageHandler(null);
      }

      MessageChannel getSpuDelayChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getSpuDelay", codec, null);
      if(api != null) {
         getSpuDelayChannel.setMessageHandler(new VlcReplyHandler(api, 6));
      } else {
         getSpuDelayChannel.setMessageHandler(null);
      }

      MessageChannel addSubtitleTrackChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.addSubtitleTrack", codec, null);
      if(api != null) {
         addSubtitleTrackChannel.setMessageHandler(new VlcReplyHandler(api, 7));
      } else {
         addSubtitleTrackChannel.setMessageHandler(null);
      }

      MessageChannel getAudioTracksCountChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getAudioTracksCount", codec, null);
      if(api != null) {
         getAudioTracksCountChannel.setMessageHandler(new VlcReplyHandler(api, 8));
      } else {
         getAudioTracksCountChannel.setMessageHandler(null);
      }

      MessageChannel getAudioTracksChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getAudioTracks", codec, null);
      if(api != null) {
         VlcReplyHandler handler = new VlcReplyHandler(api, 9);
         getAudioTracksChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "getAudioTracks", handler);
      } else {
         getAudioTracksChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "getAudioTracks", null);
      }

      MessageChannel setAudioTrackChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.setAudioTrack", codec, null);
      if(api != null) {
         VlcReplyHandler handler = new VlcReplyHandler(api, 10);
         setAudioTrackChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "setAudioTrack", handler);
      } else {
         setAudioTrackChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "setAudioTrack", null);
      }

      MessageChannel getAudioTrackChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getAudioTrack", codec, null);
      if(api != null) {
         VlcReplyHandler handler = new VlcReplyHandler(api, 12);
         getAudioTrackChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "getAudioTrack", handler);
      } else {
         getAudioTrackChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "getAudioTrack", null);
      }

      MessageChannel setAudioDelayChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.setAudioDelay", codec, null);
      if(api != null) {
         setAudioDelayChannel.setMessageHandler(new VlcReplyHandler(api, 13));
      } else {
         setAudioDelayChannel.setMessageHandler(null);
      }

      MessageChannel getAudioDelayChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getAudioDelay", codec, null);
      if(api != null) {
         getAudioDelayChannel.setMessageHandler(new VlcReplyHandler(api, 15));
      } else {
         getAudioDelayChannel.setMessageHandler(null);
      }

      MessageChannel addAudioTrackChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.addAudioTrack", codec, null);
      if(api != null) {
         addAudioTrackChannel.setMessageHandler(new VlcReplyHandler(api, 16));
      } else {
         addAudioTrackChannel.setMessageHandler(null);
      }

      MessageChannel getVideoTracksCountChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getVideoTracksCount", codec, null);
      if(api != null) {
         getVideoTracksCountChannel.setMessageHandler(new VlcReplyHandler(api, 17));
      } else {
         getVideoTracksCountChannel.setMessageHandler(null);
      }

      MessageChannel getVideoTracksChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getVideoTracks", codec, null);
      if(api != null) {
         getVideoTracksChannel.setMessageHandler(new VlcReplyHandler(api, 18));
      } else {
         getVideoTracksChannel.setMessageHandler(null);
      }

      MessageChannel setVideoTrackChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.setVideoTrack", codec, null);
      if(api != null) {
         setVideoTrackChannel.setMessageHandler(new VlcReplyHandler(api, 19));
      } else {
         setVideoTrackChannel.setMessageHandler(null);
      }

      MessageChannel getVideoTrackChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getVideoTrack", codec, null);
      if(api != null) {
         getVideoTrackChannel.setMessageHandler(new VlcReplyHandler(api, 20));
      } else {
         getVideoTrackChannel.setMessageHandler(null);
      }

      MessageChannel setVideoScaleChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.setVideoScale", codec, null);
      if(api != null) {
         setVideoScaleChannel.setMessageHandler(new VlcReplyHandler(api, 21));
      } else {
         setVideoScaleChannel.setMessageHandler(null);
      }

      MessageChannel getVideoScaleChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getVideoScale", codec, null);
      if(api != null) {
         getVideoScaleChannel.setMessageHandler(new VlcReplyHandler(api, 23));
      } else {
         getVideoScaleChannel.setMessageHandler(null);
      }

      MessageChannel setVideoAspectRatioChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.setVideoAspectRatio", codec, null);
      if(api != null) {
         VlcReplyHandler handler = new VlcReplyHandler(api, 24);
         setVideoAspectRatioChannel.setMessageHandler(handler);
         LegacyVlc.register(messenger, "setVideoAspectRatio", handler);
      } else {
         setVideoAspectRatioChannel.setMessageHandler(null);
         LegacyVlc.register(messenger, "setVideoAspectRatio", null);
      }

      MessageChannel getVideoAspectRatioChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getVideoAspectRatio", codec, null);
      if(api != null) {
         getVideoAspectRatioChannel.setMessageHandler(new VlcReplyHandler(api, 25));
      } else {
         getVideoAspectRatioChannel.setMessageHandler(null);
      }

      MessageChannel getAvailableRendererServicesChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getAvailableRendererServices", codec, null);
      if(api != null) {
         getAvailableRendererServicesChannel.setMessageHandler(new VlcReplyHandler(api, 27));
      } else {
         getAvailableRendererServicesChannel.setMessageHandler(null);
      }

      MessageChannel startRendererScanningChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.startRendererScanning", codec, null);
      if(api != null) {
         startRendererScanningChannel.setMessageHandler(new VlcReplyHandler(api, 28));
      } else {
         startRendererScanningChannel.setMessageHandler(null);
      }

      MessageChannel stopRendererScanningChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.stopRendererScanning", codec, null);
      if(api != null) {
         stopRendererScanningChannel.setMessageHandler(new VlcReplyHandler(api, 29));
      } else {
         stopRendererScanningChannel.setMessageHandler(null);
      }

      MessageChannel getRendererDevicesChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.getRendererDevices", codec, null);
      if(api != null) {
         getRendererDevicesChannel.setMessageHandler(new VlcCallHandler(api, 0));
      } else {
         getRendererDevicesChannel.setMessageHandler(null);
      }

      MessageChannel castToRendererChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.castToRenderer", codec, null);
      if(api != null) {
         castToRendererChannel.setMessageHandler(new VlcCallHandler(api, 1));
      } else {
         castToRendererChannel.setMessageHandler(null);
      }

      MessageChannel startRecordingChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.startRecording", codec, null);
      if(api != null) {
         startRecordingChannel.setMessageHandler(new VlcCallHandler(api, 2));
      } else {
         startRecordingChannel.setMessageHandler(null);
      }

      MessageChannel stopRecordingChannel = new MessageChannel(messenger,
              "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.stopRecording", codec, null);
      if(api != null) {
         stopRecordingChannel.setMessageHandler(new VlcCallHandler(api, 4));
         // The last channel returns early rather than falling through, so the line below runs only
         // when api is null.
         return;
      }
      stopRecordingChannel.setMessageHandler(null);
   }

   /**
    * Builds the native side of an already registered player, then loads its first media. getPlayer
    * throws VlcApiError if the id was never put into the map in first, so the VlcPlayer entry must
    * exist before create. The option list is copied into player.options, and setDataSource later
    * adds each option to every Media it opens.
    */
   public void create(VlcCreateArgs args) {
      VlcPlayer player = this.getPlayer(args.playerId);
      ArrayList options = new ArrayList<>();
      if(!args.options.isEmpty()) {
         options.addAll(args.options);
      }

      player.options = options;
      // LibVLC reads the options when it is constructed; the same list is also kept on the player
      // for per-media options.
      player.libVlc = new LibVLC(player.context, options);
      player.mediaPlayer = new MediaPlayer(player.libVlc);
      IVLCVout vlcVout = player.mediaPlayer.getVLCVout();
      VlcTextureView textureView = player.textureView;
      // The video output is sized to the texture view's current width and height before the
      // surface is attached. A view that has not been laid out yet reports 0 by 0 here.
      vlcVout.setWindowSize(textureView.getWidth(), textureView.getHeight());
      player.mediaPlayer.getVLCVout().setVideoSurface(textureView.getSurfaceTexture());
      textureView.setTextureEntry(player.textureEntry);
      textureView.setMediaPlayer(player.mediaPlayer);
      player.mediaPlayer.setVideoTrackEnabled(true);
      player.mediaPlayer.setEventListener(new PlayerEventListener(player));
      DataSourceMessage dataSource = new DataSourceMessage();
      // The required fields are checked one by one after the player is built. A null playerId,
      // uri, type or autoPlay reports an illegal state naming that field, and setDataSource is not
      // called. hwAcc and packageName may be null.
      if(args.playerId != null) {
         dataSource.playerId = args.playerId;
         if(args.uri != null) {
            dataSource.uri = args.uri;
            if(args.type != null) {
               dataSource.type = args.type;
               if(args.autoPlay != null) {
                  dataSource.autoPlay = args.autoPlay;
                  dataSource.hwAcc = args.hwAcc;
                  dataSource.packageName = args.packageName;
                  this.setDataSource(dataSource);
               } else {
                  ErrorReporter.reportIllegalState("Nonnull field \"autoPlay\" is null.");
               }
            } else {
               ErrorReporter.reportIllegalState("Nonnull field \"type\" is null.");
            }
         } else {
            ErrorReporter.reportIllegalState("Nonnull field \"uri\" is null.");
         }
      } else {
         ErrorReporter.reportIllegalState("Nonnull field \"playerId\" is null.");
      }

   }

   /**
    * Resolves the SharedPreferences file for a call, and every preferences read and write below
    * goes through it. With no file name it opens the package's default file,
    * <package>_preferences. Otherwise it opens the named file, in both cases with mode 0
    * (private).
    */
   public SharedPreferences getPreferences(PreferencesOptions options) {
      String fileName = options.fileName;
      Context context = (Context)this.third;
      if(fileName == null) {
         SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
         // getClass() acts as a null check and throws NullPointerException on a null result.
         preferences.getClass();
         return preferences;
      } else {
         SharedPreferences preferences = context.getSharedPreferences(fileName, 0);
         preferences.getClass();
         return preferences;
      }
   }

   /**
    * Runs discovery for the kind 0 initializer. Metadata keys whose value equals the
    * androidx_startup string are taken as class names and kept in second when they implement
    * StartupInitializer; each kept class is then initialized. A null metadata bundle does nothing.
    * The set in second grows across calls, so a later call visits earlier classes again, and
    * doInitialize answers those from its cache.
    */
   public void discoverAndInitialize(Bundle metadata) {
      HashSet discovered = (HashSet)this.second;
      String startup = ((Context)this.third).getString(R.string.androidx_startup);
      if(metadata != null) {
         try {
            // One in-progress set is passed to every doInitialize call of this run, so a cycle
            // that runs through several components is still detected.
            HashSet initializing = new HashSet<>();
            for(String key : metadata.keySet()) {
               if(startup.equals(metadata.getString(key, null))) {
                  // A key naming a missing class aborts the whole run with a StartupException
                  // wrapping the ClassNotFoundException. Classes added to second before that point
                  // stay there.
                  Class component = Class.forName(key);
                  if(StartupInitializer.class.isAssignableFrom(component)) {
                     discovered.add(component);
                  }
               }
            }

            for(Class component : (HashSet<Class>)discovered) {
               this.doInitialize(component, initializing);
            }
         } catch (ClassNotFoundException e) {
            throw new StartupException(e);
         }
      }
   }

   /**
    * Kind 1: forwards an accessibility action for a virtual view to the engine through the
    * FlutterJNI in second.
    */
   public void dispatchSemanticsAction(int virtualViewId, SemanticsActionType action) {
      ((FlutterJNI)this.second).dispatchSemanticsAction(virtualViewId, action);
   }

   /**
    * Same as above, with the argument object passed along to the engine.
    */
   public void dispatchSemanticsActionWithArgs(int virtualViewId, SemanticsActionType action, Serializable args) {
      ((FlutterJNI)this.second).dispatchSemanticsAction(virtualViewId, action, args);
   }

   /**
    * Creates a startup component once and caches its result in the map in first, creating its
    * dependencies before it. Example: if A lists B as a dependency, doInitialize(A) adds A to
    * initializing, creates and caches B, then calls A's create and caches that; later calls for A
    * or B return the cached objects. If B also listed A, the nested call finds A in initializing
    * and throws the cycle error, which reaches the caller wrapped in StartupException.
    */
   public Object doInitialize(Class component, HashSet initializing) {
      HashMap initialized = (HashMap)this.first;
      boolean tracing;
      // Tracing is decided on each call. API 29 and later ask TraceApi29. Older releases look up
      // Trace.isTagEnabled and TRACE_TAG_APP by reflection and cache both in static ListFactory
      // fields. Any reflection failure turns tracing off.
      if(Build.VERSION.SDK_INT >= 29) {
         tracing = TraceApi29.isEnabled();
      } else {
         try {
            if(ListFactory.isTagEnabledMethod == null) {
               ListFactory.traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
               Class[] parameterTypes = {long.class};
               ListFactory.isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", parameterTypes);
            }

            tracing = (Boolean)ListFactory.isTagEnabledMethod.invoke(null, ListFactory.traceTagApp);
         } catch (Exception e) {
            ListFactory.handleReflectionError("isTagEnabled", e);
            tracing = false;
         }
      }

      Object result;
      try {
         if(tracing) {
            // The section name is the class's simple name, passed through truncateSectionName.
            Trace.beginSection(ListFactory.truncateSectionName(component.getSimpleName()));
         }

         if(initializing.contains(component)) {
            throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
         }

         // A component already in the map is returned as it is, without running its constructor
         // again.
         if(!initialized.containsKey(component)) {
            initializing.add(component);
            try {
               // The component needs a no-argument constructor. Any failure here, in a dependency
               // or in create becomes a StartupException.
               StartupInitializer initializer = (StartupInitializer)component.getDeclaredConstructor(null).newInstance(null);
               List dependencies = initializer.dependencies();
               if(!dependencies.isEmpty()) {
                  for(Class dependency : (List<Class>)dependencies) {
                     // Dependencies that are already cached are skipped; the rest recurse with the
                     // same in-progress set.
                     if(!initialized.containsKey(dependency)) {
                        this.doInitialize(dependency, initializing);
                     }
                  }
               }

               result = initializer.create((Context)this.third);
               // The component leaves the in-progress set only after create succeeds, and its
               // result is stored only then.
               initializing.remove(component);
               initialized.put(component, result);
            } catch (Throwable e) {
               throw new StartupException(e);
            }
         } else {
            result = initialized.get(component);
         }
      } finally {
         Trace.endSection();
      }

      return result;
   }

   /**
    * Serializes value with the encoder registered for its exact runtime class in the map in first.
    * A subclass does not match an encoder stored for its parent, and a missing entry throws
    * EncodingException. The EncoderContext receives the stream, both maps and the ObjectEncoder in
    * third.
    */
   public void encode(Object value, ByteArrayOutputStream stream) throws IOException {
      HashMap encoders = (HashMap)this.first;
      EncoderContext context = new EncoderContext(stream, encoders, (HashMap)this.second, (ObjectEncoder)this.third);
      BaseEncoder encoder = (ObjectEncoder)encoders.get(value.getClass());
      if(encoder == null) {
         throw new EncodingException("No encoder for " + String.valueOf(value.getClass()));
      }

      encoder.encode(value, context);
   }

   /**
    * Sends one background message to Dart as MessagingBackground#onMessage. The Intent carries the
    * RemoteMessage as marshalled Parcel bytes under the notification extra; these are turned back
    * into a RemoteMessage and then into a map. When third is null nothing is sent and the call
    * only logs. When the byte array is missing it logs an error.
    */
   public void handleBackgroundMessage(Intent intent, CountDownLatch latch) {
      if(this.third == null) {
         Log.i("FLTFireBGExecutor", "A background message could not be handled in Dart as no onBackgroundMessage handler has been registered.");
         return;
      }

      // With a latch, the Dart reply goes to a LatchResult built around it. Without one, as in the
      // queue drain in onMethodCall, no result object is passed.
      LatchResult result = latch != null ? new LatchResult(0, latch) : null;
      byte[] messageBytes = intent.getByteArrayExtra("notification");
      if(messageBytes != null) {
         Parcel parcel = Parcel.obtain();
         try {
            parcel.unmarshall(messageBytes, 0, messageBytes.length);
            // unmarshall leaves the read position at the end of the data, so it is reset to 0
            // before createFromParcel reads.
            parcel.setDataPosition(0);
            HashMap message = RemoteMessageConverter.toMap(RemoteMessage.CREATOR.createFromParcel(parcel));
            EventBridge channel = (EventBridge)this.second;
            AbstractMap arguments = new CompactMap(0);
            // Dart receives the callback handle saved in the
            // io.flutter.firebase.messaging.callback preferences, or 0 when none was saved.
            arguments.put("userCallbackHandle", KotlinChecks.applicationContext.getSharedPreferences("io.flutter.firebase.messaging.callback", 0).getLong("user_callback_handle", 0L));
            arguments.put("message", message);
            channel.invokeMethod("MessagingBackground#onMessage", arguments, result);
         } finally {
            // The Parcel is returned to the pool whether or not decoding throws.
            parcel.recycle();
         }

         return;
      }

      Log.e("FLTFireBGExecutor", "RemoteMessage byte array not found in Intent.");
   }

   /**
    * Lists a player's audio tracks as id to name; a player with no media player yet gives an empty
    * map. Descriptions with a negative id are left out. The Integer ids are widened to Long in the
    * result, so a track with id 2 named English becomes 2L mapped to English; if two descriptions
    * share an id, the later name wins.
    */
   public HashMap getAudioTracks(Long playerId) {
      MediaPlayer mediaPlayer = this.getPlayer(playerId).mediaPlayer;
      Map tracks;
      if(mediaPlayer == null) {
         tracks = new HashMap<>();
      } else {
         MediaPlayer.TrackDescription[] audioTracks = mediaPlayer.getAudioTracks();
         HashMap trackNames = new HashMap<>();
         if(audioTracks != null) {
            for(MediaPlayer.TrackDescription description : audioTracks) {
               int id = description.id;
               if(id >= 0) {
                  trackNames.put(id, description.name);
               }
            }
         }

         tracks = trackNames;
      }

      HashMap result = new HashMap<>();
      for(Map.Entry entry : (Set<Map.Entry>)tracks.entrySet()) {
         result.put(((Integer)entry.getKey()).longValue(), (String)entry.getValue());
      }

      return result;
   }

   /**
    * Kind 4: returns the child at a visible index, where hidden children do not count. getOffset
    * turns that index into the RecyclerView's own child index.
    */
   public View getChildAt(int index) {
      int offset = this.getOffset(index);
      return ((RecyclerView)((CallbackHolder)this.first).target).getChildAt(offset);
   }

   /**
    * Visible child count: the RecyclerView's count minus the views kept in the hidden list in
    * third. Example: 5 children with 2 hidden gives 3.
    */
   public int getChildCount() {
      return ((RecyclerView)((CallbackHolder)this.first).target).getChildCount() - ((ArrayList)this.third).size();
   }

   // Maps an index among visible children to the raw child index, skipping hidden children.
   public int getOffset(int index) {
      // The bucket in second holds one bit per raw child, set when that child is hidden.
      ChildBucket bucket = (ChildBucket)this.second;
      if(index >= 0) {
         int limit = ((RecyclerView)((CallbackHolder)this.first).target).getChildCount();
         int diff;
         for(int offset = index; offset < limit; offset += diff) {
            // diff is how many visible children are still missing before offset, because offset
            // minus the hidden children before it is the visible count so far. Example with
            // children [v0, h1, v2] and index 1: offset 1 has 0 hidden before it, so diff is 0;
            // the inner loop skips hidden slot 1 and returns 2. With [h0, h1, v2, v3] and index 1,
            // offset steps through 1, 2 and 3 and returns 3.
            diff = index - (offset - bucket.countOnesBefore(offset));
            if(diff == 0) {
               // A diff of zero can land on a hidden child, so hidden slots are stepped over until
               // a visible one is reached.
               for(; bucket.get(offset); offset++) {
               }
               return offset;
            }
         }
      }

      // A negative index, or one at or past the visible count, gives -1. Example: [v0, h1, v2]
      // with index 2 steps offset from 2 to 3, reaches the limit and ends here.
      return -1;
   }

   /**
    * Kind 19: looks a player up in the LongSparseArray in first. An unknown id throws VlcApiError
    * naming the id.
    */
   public VlcPlayer getPlayer(Long playerId) {
      LongSparseArray players = (LongSparseArray)this.first;
      if(players.get(playerId.longValue()) == null) {
         throw new VlcApiError("Player with id " + playerId + " not found");
      } else {
         return (VlcPlayer)players.get(playerId.longValue());
      }
   }

   /**
    * Same rules as getAudioTracks, applied to subtitle (SPU) tracks.
    */
   public HashMap getSpuTracks(Long playerId) {
      MediaPlayer mediaPlayer = this.getPlayer(playerId).mediaPlayer;
      Map tracks;
      if(mediaPlayer == null) {
         tracks = new HashMap<>();
      } else {
         MediaPlayer.TrackDescription[] spuTracks = mediaPlayer.getSpuTracks();
         HashMap trackNames = new HashMap<>();
         if(spuTracks != null) {
            for(MediaPlayer.TrackDescription description : spuTracks) {
               int id = description.id;
               if(id >= 0) {
                  trackNames.put(id, description.name);
               }
            }
         }

         tracks = trackNames;
      }

      HashMap result = new HashMap<>();
      for(Map.Entry entry : (Set<Map.Entry>)tracks.entrySet()) {
         result.put(((Integer)entry.getKey()).longValue(), (String)entry.getValue());
      }

      return result;
   }

   /**
    * Raw access that counts hidden children too, unlike getChildAt.
    */
   public View getUnfilteredChildAt(int index) {
      return ((RecyclerView)((CallbackHolder)this.first).target).getChildAt(index);
   }

   /**
    * Raw child count, hidden children included.
    */
   public int getUnfilteredChildCount() {
      return ((RecyclerView)((CallbackHolder)this.first).target).getChildCount();
   }

   /**
    * Same rules as getAudioTracks, applied to video tracks.
    */
   public HashMap getVideoTracks(Long playerId) {
      MediaPlayer mediaPlayer = this.getPlayer(playerId).mediaPlayer;
      Map tracks;
      if(mediaPlayer == null) {
         tracks = new HashMap<>();
      } else {
         MediaPlayer.TrackDescription[] videoTracks = mediaPlayer.getVideoTracks();
         HashMap trackNames = new HashMap<>();
         if(videoTracks != null) {
            for(MediaPlayer.TrackDescription description : videoTracks) {
               int id = description.id;
               if(id >= 0) {
                  trackNames.put(id, description.name);
               }
            }
         }

         tracks = trackNames;
      }

      HashMap result = new HashMap<>();
      for(Map.Entry entry : (Set<Map.Entry>)tracks.entrySet()) {
         result.put(((Integer)entry.getKey()).longValue(), (String)entry.getValue());
      }

      return result;
   }

   /**
    * Kind 23 entry point for a key event from the view. An event found in second is one that
    * onUnhandled is re-sending through the view tree; removing it and returning false lets the
    * framework handle it instead of starting the responder round again. Otherwise each responder
    * in first receives the event with its own callback. The method then returns true at once,
    * claiming the event while the answers arrive later.
    */
   public boolean handleEvent(KeyEvent event) {
      MessageHandler[] responders = (MessageHandler[])this.first;
      if(((HashSet)this.second).remove(event)) {
         return false;
      } else if(responders.length > 0) {
         // The tracker holds this manager, the event, a not-handled flag and the number of
         // responders yet to reply. That number is 2 with the two responders the kind 23
         // constructor installs.
         EventResponseTracker tracker = new EventResponseTracker();
         tracker.manager = this;
         tracker.unrepliedCount = ((MessageHandler[])this.first).length;
         tracker.isHandled = false;
         tracker.event = event;

         for(MessageHandler responder : responders) {
            ResponseCallback callback = new ResponseCallback();
            callback.tracker = tracker;
            callback.replied = false;
            responder.handleEvent(event, callback);
         }

         return true;
      } else {
         // With no responders, the event goes straight to the fallback path and is still reported
         // as handled.
         this.onUnhandled(event);
         return true;
      }
   }

   /**
    * Returning false means the app is in the foreground and the screen is not locked, so no
    * notification is shown. A message flagged "gcm.n.noui" counts as handled without showing
    * anything.
    */
   public boolean handleNotification() {
      // The third slot holds the message parameters; a set gcm.n.noui flag skips everything below.
      if(((CallbackHolder)this.third).getBoolean("gcm.n.noui")) {
         return true;
      }

      Context context = (FirebaseMessagingService)this.second;
      foreground: {
         // A locked screen skips the foreground check, so the notification is shown even when the
         // app's process is in front.
         if(!((KeyguardManager)context.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
            // The loop looks for this process's entry by pid. If the pid is not in the list, the
            // labelled block is left and the notification is shown.
            int myPid = android.os.Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager)context.getSystemService("activity"))
                    .getRunningAppProcesses();
            if(runningAppProcesses != null) {
               Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
               ActivityManager.RunningAppProcessInfo info;
               do {
                  if(!iterator.hasNext()) {
                     break foreground;
                  }

                  info = iterator.next();
               } while(info.pid != myPid);

               // Only IMPORTANCE_FOREGROUND counts; a process of any other importance still gets
               // the notification.
               if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                  return false;
               }
            }
         }
      }

      String imageUrl = ((CallbackHolder)this.third).getString("gcm.n.image");
      ImageDownload download;
      // A missing or empty gcm.n.image means no image. A malformed URL is logged, and the
      // notification goes out without an image.
      if(!TextUtils.isEmpty(imageUrl)) {
         try {
            download = new ImageDownload(new URL(imageUrl));
         } catch (MalformedURLException e) {
            Log.w("FirebaseMessaging", "Not downloading image, bad URL: " + imageUrl);
            download = null;
         }
      } else {
         download = null;
      }

      if(download != null) {
         ExecutorService executor = (ExecutorService)this.first;
         TaskSource taskSource = new TaskSource();
         // The download starts on the executor in first before the notification is built, so the
         // two run at the same time. The task taken from TaskSource is what the wait below blocks
         // on.
         download.future = executor.submit(new ImageDownloadTask(download, 18, taskSource));
         download.task = taskSource.task;
      }

      PrimaryEngine notificationInfo = NotificationBuilders.create((FirebaseMessagingService)this.second, (CallbackHolder)this.third);
      NotificationCompat.Builder builder = (NotificationCompat.Builder)notificationInfo.first;
      if(download != null) {
         try {
            PendingTask task = download.task;
            Helpers.checkNotNull(task);
            // Waits for the bitmap with the limit passed to FloatMath.await. On success the bitmap
            // becomes the large icon and the big picture, with no big large icon. On failure,
            // interruption or timeout the notification is still shown, without the image.
            // Interruption and timeout also close the download, and interruption sets the thread's
            // interrupt flag again.
            Bitmap bitmap = (Bitmap)FloatMath.await(task, 5L);
            builder.setLargeIcon(bitmap);
            PictureStyle style = new PictureStyle();
            style.picture = bitmap == null ? null : IconCompat.createWithBitmap(bitmap);
            style.bigLargeIcon = null;
            style.bigLargeIconSet = true;
            builder.setStyle(style);
         } catch (ExecutionException e) {
            Log.w("FirebaseMessaging", "Failed to download image: " + e.getCause());
         } catch (InterruptedException e) {
            Log.w("FirebaseMessaging", "Interrupted while downloading image, showing notification without it");
            download.close();
            Thread.currentThread().interrupt();
         } catch (TimeoutException e) {
            Log.w("FirebaseMessaging", "Failed to download image in time, showing notification without it");
            download.close();
         }
      }

      // The notification is posted with the tag returned by NotificationBuilders.create and id 0.
      // A later notification with the same tag therefore replaces this one rather than adding
      // another.
      if(Log.isLoggable("FirebaseMessaging", 3)) {
         Log.d("FirebaseMessaging", "Showing notification");
      }

      ((NotificationManager)((FirebaseMessagingService)this.second).getSystemService("notification"))
              .notify((String)notificationInfo.second, 0, builder.build());
      return true;
   }

   /**
    * Kind 9: tells whether the font of the Paint in third can already draw the text from start to
    * end, caching the answer in the low two bits of metadata.state (0 not checked, 1 no glyph, 2
    * glyph). Bit 4 is kept as it was. Example: state 4 with a drawable glyph becomes 4 | 2 = 6,
    * and 6 & 3 == 2 returns true. The next call sees a nonzero low part and skips the Paint check.
    */
   public boolean hasGlyph(CharSequence text, int start, int end, GlyphMetadata metadata) {
      if((metadata.state & 3) == 0) {
         GlyphChecker checker = (GlyphChecker)this.third;
         MetadataItem item = metadata.metadataItem();
         int offset = item.offsetOf(8);
         if(offset != 0) {
            ((ByteBuffer)item.buffer).getShort(offset + item.position);
         }

         checker.getClass();
         // A per-thread StringBuilder is reused for the text, so no new builder is created per
         // check.
         ThreadLocal builders = GlyphChecker.STRING_BUILDER;
         if(builders.get() == null) {
            builders.set(new StringBuilder());
         }

         StringBuilder builder = (StringBuilder)builders.get();
         builder.setLength(0);
         // The chars from start up to end, end excluded, form the string given to Paint.hasGlyph.
         for(; start < end; start++) {
            builder.append(text.charAt(start));
         }

         Paint paint = checker.paint;
         String glyph = builder.toString();
         boolean hasGlyph = paint.hasGlyph(glyph);
         int exclusionBit = metadata.state & 4;
         metadata.state = hasGlyph ? exclusionBit | 2 : exclusionBit | 1;
      }

      return (metadata.state & 3) == 2;
   }

   /**
    * Fallback for a key event no responder handled (kind 23). If the IME is accepting text and the
    * last InputConnection is an ImeInputConnection, arrow keys, Enter and printable keys edit its
    * text directly. Any other connection receives the raw event through sendKeyEvent. An event
    * still not handled is re-sent through the root view with a marker in second, so handleEvent
    * lets it through this time.
    */
   public void onUnhandled(KeyEvent event) {
      HashSet redispatched = (HashSet)this.second;
      KeyboardViewDelegate viewDelegate = (KeyboardViewDelegate)this.third;
      // Without a view delegate, the event goes no further.
      if(viewDelegate != null) {
         io.flutter.plugin.editing.TextInputPlugin textInputPlugin = ((FlutterHostView)viewDelegate).textInputPlugin;
         boolean acceptingText = textInputPlugin.inputMethodManager.isAcceptingText();
         boolean handled = false;
         if(acceptingText) {
            InputConnection inputConnection = textInputPlugin.lastInputConnection;
            if(inputConnection != null) {
               if(inputConnection instanceof ImeInputConnection) {
                  ImeInputConnection connection = (ImeInputConnection)inputConnection;
                  SpannableStringBuilder editable = connection.editable;
                  // Only key-down events are edited. The D-pad keys move the cursor, and Shift
                  // extends the selection.
                  if(event.getAction() == KeyEvent.ACTION_DOWN) {
                     if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        handled = connection.handleHorizontalMovement(true, event.isShiftPressed());
                     } else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        handled = connection.handleHorizontalMovement(false, event.isShiftPressed());
                     } else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        handled = connection.handleVerticalMovement(true, event.isShiftPressed());
                     } else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        handled = connection.handleVerticalMovement(false, event.isShiftPressed());
                     } else {
                        EditorInfo editorInfo;
                        // Enter and numpad Enter trigger the editor action, masked to its action
                        // bits, unless the input type has the multi-line flag. In that case they
                        // insert text like any other key.
                        if((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)
                                && ((editorInfo = connection.editorInfo).inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
                           // IME_MASK_ACTION keeps only the action bits of imeOptions, so the
                           // connection receives the plain action without flag bits.
                           connection.performEditorAction(editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION);
                           handled = true;
                        } else {
                           int selectionStart = Selection.getSelectionStart(editable);
                           int selectionEnd = Selection.getSelectionEnd(editable);
                           int unicodeChar = event.getUnicodeChar();
                           // A key with no printable character (unicodeChar 0), or no selection
                           // (-1), is not handled here and falls through to the redispatch below.
                           if(selectionStart >= 0 && selectionEnd >= 0 && unicodeChar != 0) {
                              int min = Math.min(selectionStart, selectionEnd);
                              int max = Math.max(selectionStart, selectionEnd);
                              // The deletion, insertion and cursor move go into one batch edit, so
                              // they are seen as a single change. Example: selection 5 to 2 with
                              // key a gives min 2 and max 5; chars 2 to 5 are removed, a is
                              // inserted at 2 and the cursor ends at 3.
                              connection.beginBatchEdit();
                              if(min != max) {
                                 editable.delete(min, max);
                              }

                              editable.insert(min, String.valueOf((char)unicodeChar));
                              int cursor = min + 1;
                              connection.setSelection(cursor, cursor);
                              connection.endBatchEdit();
                              handled = true;
                           }
                        }
                     }
                  }
               } else {
                  handled = inputConnection.sendKeyEvent(event);
               }
            }
         }

         // The event is added before dispatch, and handleEvent removes it when it comes back. If
         // it is still in the set afterwards, some view consumed it before it reached this
         // manager; it is removed here so the set does not keep it.
         if(!handled) {
            redispatched.add(event);
            ((FlutterHostView)viewDelegate).getRootView().dispatchKeyEvent(event);
            if(redispatched.remove(event)) {
               Log.w("KeyboardManager", "A redispatched key event was consumed before reaching KeyboardManager");
            }
         }
      }

   }

   /**
    * Stores the value exactly as given; the caller has already encoded the list, for example in
    * the JSON form that getStringList recognizes by its prefix.
    */
   @Override
   public void setEncodedStringList(String key, String value, PreferencesOptions options) {
      this.getPreferences(options).edit().putString(key, value).apply();
   }

   /**
    * Kind 9: scans text from start to end through the emoji metadata trie held by the
    * MessageChannel in second, hands each complete match to callback and returns
    * callback.getResult(). emojiStart marks where the current candidate began. A dead end restarts
    * one code point after emojiStart, a step follows a trie child, and a finished match is
    * reported from emojiStart to start. Scanning stops after maxEmojiCount reported emoji or when
    * handleEmoji returns false.
    */
   public Object process(CharSequence text, int start, int end, int maxEmojiCount, boolean processAll, SpanCallback callback) {
      ProcessorStateMachine stateMachine = new ProcessorStateMachine((MetadataNode)((MessageChannel)this.second).payload);
      int codePoint = Character.codePointAt(text, start);
      int emojiCount = 0;
      boolean keepProcessing = true;
      scan:
      while(true) {
         // Each pass of the outer loop starts a new candidate at the current position.
         int emojiStart = start;
         while(start < end && emojiCount < maxEmojiCount && keepProcessing) {
            SparseArray children = stateMachine.node.children;
            MetadataNode next;
            if(children == null) {
               next = null;
            } else {
               next = (MetadataNode)children.get(codePoint);
            }

            // 1 = reset, 2 = advance, 3 = flush the matched emoji
            int action;
            // From the reset state, a code point with a trie child starts a candidate at depth 1,
            // and one without a child is a dead end.
            if(stateMachine.state != 2) {
               if(next == null) {
                  stateMachine.reset();
                  action = 1;
               } else {
                  stateMachine.state = 2;
                  stateMachine.node = next;
                  stateMachine.currentDepth = 1;
                  action = 2;
               }
            } else if(next != null) {
               stateMachine.node = next;
               stateMachine.currentDepth++;
               action = 2;
            } else if(codePoint == 0xFE0E) {
               stateMachine.reset();
               action = 1;
            } else if(codePoint != 0xFE0F) {
               // The candidate counts only if the node it reached carries emoji data. A depth-1
               // match also needs isEmojiStyle() to hold.
               MetadataNode current = stateMachine.node;
               if(current.data != null) {
                  if(stateMachine.currentDepth == 1) {
                     if(!stateMachine.isEmojiStyle()) {
                        stateMachine.reset();
                        action = 1;
                     } else {
                        stateMachine.flushNode = stateMachine.node;
                        stateMachine.reset();
                        action = 3;
                     }
                  } else {
                     stateMachine.flushNode = current;
                     stateMachine.reset();
                     action = 3;
                  }
               } else {
                  stateMachine.reset();
                  action = 1;
               }
            } else {
               action = 2;
            }

            // The code point just examined is recorded in the state machine before the action is
            // applied.
            stateMachine.lastCodepoint = codePoint;
            if(action != 1) {
               if(action != 2) {
                  if(action != 3) {
                     continue;
                  }

                  // start was not moved for this code point, so the next outer pass re-examines it
                  // from the trie root. Unless processAll is set, a match the font can already
                  // draw is skipped and not counted.
                  if(!processAll && this.hasGlyph(text, emojiStart, start, stateMachine.flushNode.data)) {
                     continue scan;
                  }

                  keepProcessing = callback.handleEmoji(text, emojiStart, start, stateMachine.flushNode.data);
                  emojiCount++;
                  continue scan;
               }

               // Advancing moves past the whole code point (two chars for a surrogate pair) and
               // reads the next one only while still inside the range.
               start = Character.charCount(codePoint) + start;
               if(start < end) {
                  codePoint = Character.codePointAt(text, start);
               }

               continue;
            }

            // A dead end resumes one code point after emojiStart, not after start, so a failed
            // longer attempt is retried from its second code point. Example: if code points A B C
            // start a path that fails at C, the scan continues at B.
            start = Character.charCount(Character.codePointAt(text, emojiStart)) + emojiStart;
            if(start < end) {
               codePoint = Character.codePointAt(text, start);
            }

            continue scan;
         }

         // A candidate still open at the end of the range is reported under the same rules as
         // inside the loop. It needs data, depth above 1 or emoji style, a count below the limit,
         // a callback that has not stopped, and no drawable glyph unless processAll is set.
         if(stateMachine.state == 2 && stateMachine.node.data != null && (stateMachine.currentDepth > 1 || stateMachine.isEmojiStyle())
                 && emojiCount < maxEmojiCount && keepProcessing
                 && (processAll || !this.hasGlyph(text, emojiStart, start, stateMachine.node.data))) {
            callback.handleEmoji(text, emojiStart, start, stateMachine.node.data);
         }

         return callback.getResult();
      }
   }

   /**
    * ContentInfoSource accessors: the content URI is kept in first, the description in second and
    * the link URI in third.
    */
   @Override
   public Uri getContentUri() {
      return (Uri)this.first;
   }

   /**
    * Kind 21: schedules a JobScheduler job that runs JobInfoSchedulerService for one backend and
    * priority. The job id is an Adler-32 checksum of the package name, backend name, priority and
    * extras, so the same upload context always maps to the same job. Unless force is set, a
    * pending job with that id and an attempt number at least as high makes the call return without
    * scheduling.
    */
   public void schedule(UploadContext uploadContext, int attemptNumber, boolean force) {
      SchedulerConfig config = (SchedulerConfig)this.second;
      Context context = (Context)this.third;
      ComponentName serviceComponent = new ComponentName(context, JobInfoSchedulerService.class);
      JobScheduler jobScheduler = (JobScheduler)context.getSystemService("jobscheduler");
      Adler32 checksum = new Adler32();
      checksum.update(context.getPackageName().getBytes(Charset.forName("UTF-8")));
      String backendName = uploadContext.backendName;
      checksum.update(backendName.getBytes(Charset.forName("UTF-8")));
      // The priority enters the checksum as four big-endian bytes, the ByteBuffer default.
      ByteBuffer buffer = ByteBuffer.allocate(4);
      Priority priority = uploadContext.priority;
      checksum.update(buffer.putInt(PriorityMapping.toInt(priority)).array());
      byte[] extras = uploadContext.extras;
      if(extras != null) {
         checksum.update(extras);
      }

      // getValue gives an unsigned 32-bit value in a long. The int cast turns values of 2^31 and
      // above into negative ids; for example, 0x80000001 becomes -2147483647.
      int jobId = (int)checksum.getValue();
      pending: {
         if(!force) {
            // The loop reads each pending job's attempt number and stops at the job whose id
            // matches. Reaching the end without a match leaves the labelled block, and the job is
            // scheduled.
            Iterator<JobInfo> iterator = jobScheduler.getAllPendingJobs().iterator();
            JobInfo info;
            int pendingAttempt;
            do {
               if(!iterator.hasNext()) {
                  break pending;
               }

               info = iterator.next();
               pendingAttempt = info.getExtras().getInt("attemptNumber");
            } while(info.getId() != jobId);

            // A pending job with a lower attempt number is replaced by the job built below under
            // the same id.
            if(pendingAttempt >= attemptNumber) {
               Helpers.logDebug(uploadContext, "JobInfoScheduler", "Upload for context %s is already scheduled. Returning...");
               return;
            }
         }
      }

      Cursor cursor = ((EventDatabase)this.first).getDatabase()
              .rawQuery("SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
              new String[]{backendName, String.valueOf(PriorityMapping.toInt(priority))});
      Long nextRequestMs;
      try {
         // With no row for this backend and priority, the backend time is 0.
         if(cursor.moveToNext()) {
            nextRequestMs = cursor.getLong(0);
         } else {
            nextRequestMs = 0L;
         }
      } finally {
         cursor.close();
      }

      long backendTime = nextRequestMs;
      JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceComponent);
      // The delay is computed from priority, backend time and attempt number; the same call is
      // repeated for the log line.
      builder.setMinimumLatency(config.getScheduleDelay(priority, backendTime, attemptNumber));
      Set flags = config.getFlags(priority);
      // NETWORK_UNMETERED in the flags requires an unmetered network; otherwise any network will
      // do.
      if(flags.contains(SchedulerConfig.Flag.NETWORK_UNMETERED)) {
         builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
      } else {
         builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
      }

      if(flags.contains(SchedulerConfig.Flag.DEVICE_CHARGING)) {
         builder.setRequiresCharging(true);
      }

      if(flags.contains(SchedulerConfig.Flag.DEVICE_IDLE)) {
         builder.setRequiresDeviceIdle(true);
      }

      // The extras bundle carries what the job service needs to rebuild the upload context. It
      // holds the attempt number, backend name and priority as an int, plus the extras bytes in
      // Base64 with DEFAULT flags when they are present.
      PersistableBundle bundle = new PersistableBundle();
      bundle.putInt("attemptNumber", attemptNumber);
      bundle.putString("backendName", backendName);
      bundle.putInt("priority", PriorityMapping.toInt(priority));
      if(extras != null) {
         bundle.putString("extras", Base64.encodeToString(extras, 0));
      }

      builder.setExtras(bundle);
      Object[] logArgs = {uploadContext, jobId, config.getScheduleDelay(priority, backendTime, attemptNumber), nextRequestMs, attemptNumber};
      String tag = Helpers.tagFor("JobInfoScheduler");
      if(Log.isLoggable(tag, 3)) {
         Log.d(tag, String.format("Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d", logArgs));
      }

      jobScheduler.schedule(builder.build());
   }

   /**
    * Reports how a stored list string is encoded, without decoding it. The prefix followed by ! is
    * checked first because the shorter prefix is also its start; that case returns the whole
    * stored value as JSON_ENCODED. The plain prefix returns PLATFORM_ENCODED with no value,
    * meaning the list is read through getPlatformEncodedStringList. Any other string gives
    * UNEXPECTED_STRING, and a missing key gives null.
    */
   @Override
   public StringListResult getStringList(String key, PreferencesOptions options) {
      SharedPreferences preferences = this.getPreferences(options);
      if(preferences.contains(key)) {
         String value = preferences.getString(key, "");
         value.getClass();
         if(value.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu!")) {
            return new StringListResult(value, ListEncoding.JSON_ENCODED);
         }

         if(value.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")) {
            return new StringListResult(null, ListEncoding.PLATFORM_ENCODED);
         }

         return new StringListResult(null, ListEncoding.UNEXPECTED_STRING);
      }

      return null;
   }

   /**
    * Builder setter for the upload context that build returns. A null name is reported, and first
    * keeps its old value.
    */
   public void setBackendName(String backendName) {
      if(backendName != null) {
         this.first = backendName;
      } else {
         ErrorReporter.reportNullPointer("Null backendName");
      }

   }

   /**
    * Routes a failure by kind. Kind 15 goes to the ChannelBridge in first, and any other kind not
    * listed goes to the PendingCall in third. Kinds 16 and 17 go to the dispatcher in second; kind
    * 16 passes its own second into the kind 17 step, so both report to the same callback.
    */
   @Override
   public void onFailure(Exception e) {
      switch(this.kind) {
      case 15:
         ((ChannelBridge)this.first).onFailure(e);
         return;
      case 16:
      case 17:
         ((PluginDispatcher)this.second).onFailure(e);
         return;
      default:
         ((PendingCall)this.third).fail(e);
      }

   }

   /**
    * Kind 11: installs, under this channel's name, a kind 10 handler pairing this channel with
    * handler; null removes the channel's handler.
    */
   public void setStreamHandler(EventStreamHandler handler) {
      String name = (String)this.second;
      ((BinaryMessenger)this.first).setMessageHandler(name, handler == null ? null : new PluginDispatcher(this, handler));
   }

   @Override
   public void requestPermission() {
   }

   /**
    * Opens the media of a DataSourceMessage on an existing player and optionally starts it. Type 0
    * means a Flutter asset. With a package name, the key for packages/<package>/<uri> is looked up
    * through the resolver in third; without one, the uri is looked up through the resolver in
    * second. Any other type uses the uri as given, and nothing happens if the player has no media
    * player yet.
    */
   public void setDataSource(DataSourceMessage dataSource) {
      VlcPlayer player = this.getPlayer(dataSource.playerId);
      long type = dataSource.type;
      int index = 0;
      String path;
      boolean isAsset;
      if(type == 0L) {
         String packageName = dataSource.packageName;
         if(packageName != null) {
            AssetResolver resolver = (AssetResolver)this.third;
            String uri = dataSource.uri;
            AssetLoader assetLoader = resolver.loader;
            String separator = File.separator;
            path = assetLoader.lookupKeyForAsset("packages" + separator + packageName + separator + uri);
         } else {
            AssetResolver resolver = (AssetResolver)this.second;
            String uri = dataSource.uri;
            path = resolver.loader.lookupKeyForAsset(uri);
         }

         isAsset = true;
      } else {
         path = dataSource.uri;
         isAsset = false;
      }

      // A missing hwAcc is written back into the message as 0 before use.
      if(dataSource.hwAcc == null) {
         dataSource.hwAcc = 0L;
      }

      boolean autoPlay = dataSource.autoPlay;
      long hwAccIndex = dataSource.hwAcc;
      Context context = player.context;
      MediaPlayer mediaPlayer = player.mediaPlayer;
      if(mediaPlayer != null) {
         try {
            // A playing player is stopped before its media is swapped.
            if(mediaPlayer.isPlaying()) {
               player.mediaPlayer.stop();
            }

            Media media;
            if(isAsset) {
               media = new Media(player.libVlc, context.getAssets().openFd(path));
            } else if(path.startsWith("content://")) {
               media = new Media(player.libVlc, context.getContentResolver().openFileDescriptor(Uri.parse(path), "r").getFileDescriptor());
            } else {
               media = new Media(player.libVlc, Uri.parse(path));
            }

            // hwAcc indexes the four-entry array from MiscUtil.values(4), so only 0 to 3 are valid
            // and larger values throw ArrayIndexOutOfBoundsException. Ordinal 1 calls
            // setHWDecoderEnabled(false, false), ordinals 2 and 3 call it with true, and other
            // ordinals make no call. The value 3 also adds the two no-dr options.
            int hwAcc = MiscUtil.values(4)[(int)hwAccIndex];
            int hwAccOrdinal = MiscUtil.ordinal(hwAcc);
            if(hwAccOrdinal != 1) {
               if(hwAccOrdinal == 2 || hwAccOrdinal == 3) {
                  media.setHWDecoderEnabled(true, true);
               }
            } else {
               media.setHWDecoderEnabled(false, false);
            }

            if(hwAcc == 3) {
               media.addOption(":no-mediacodec-dr");
               media.addOption(":no-omxil-dr");
            }

            // The options given at create are added to every Media, after the hardware decoding
            // options.
            ArrayList options = player.options;
            if(options != null) {
               int size = options.size();
               while(index < size) {
                  Object option = options.get(index);
                  index++;
                  media.addOption((String)option);
               }
            }

            player.mediaPlayer.setMedia(media);
            media.release();
            // autoPlay starts playback at once; otherwise the media stays loaded until a play
            // call.
            if(autoPlay) {
               player.mediaPlayer.play();
            }
         } catch (IOException e) {
            // An IOException while opening the source ends the call without setting media, and
            // the caller is answered with the error.
            throw new VlcApiError(e.getMessage());
         }
      }
   }

   /**
    * Kind 10: answers listen and cancel calls on an event channel. second holds the active sink,
    * so at most one stream is open. A listen while a stream is open cancels the old one first, and
    * a failed onListen clears the sink and replies with an error envelope. A cancel with no open
    * stream replies with an error, and any other method gets a null reply.
    */
   @Override
   public void onMessage(ByteBuffer message, BinaryReply reply) {
      AtomicReference activeSink = (AtomicReference)this.second;
      EventStreamHandler handler = (EventStreamHandler)this.first;
      PluginDispatcher channel = (PluginDispatcher)this.third;
      String name = (String)channel.second;
      MethodCodec codec = (MethodCodec)channel.third;
      String method = codec.decodeMethodCall(message).method;
      if(method.equals("listen")) {
         ChannelEventSink sink = new ChannelEventSink(this);
         // getAndSet swaps in the new sink atomically. Errors from cancelling the old stream are
         // only logged, so the new listen still goes ahead.
         if(activeSink.getAndSet(sink) != null) {
            try {
               handler.onCancel();
            } catch (RuntimeException e) {
               Log.e("EventChannel#" + name, "Failed to close existing event stream", e);
            }
         }

         try {
            handler.onListen(sink);
            reply.reply(codec.encodeSuccessEnvelope(null));
         } catch (RuntimeException e) {
            activeSink.set(null);
            Log.e("EventChannel#" + name, "Failed to open event stream", e);
            reply.reply(codec.encodeErrorEnvelopeWithStacktrace(null, "error", e.getMessage()));
         }
      } else if(method.equals("cancel")) {
         if(activeSink.getAndSet(null) != null) {
            try {
               handler.onCancel();
               reply.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
               Log.e("EventChannel#" + name, "Failed to close event stream", e);
               reply.reply(codec.encodeErrorEnvelopeWithStacktrace(null, "error", e.getMessage()));
            }
         } else {
            reply.reply(codec.encodeErrorEnvelopeWithStacktrace(null, "error", "No active stream to cancel"));
         }
      } else {
         reply.reply(null);
      }

   }

   @Override
   public Uri getLinkUri() {
      return (Uri)this.third;
   }

   /**
    * Starts one RendererDiscoverer per service the player's LibVLC lists. Discoverers from an
    * earlier run are stopped first, and the discoverer and item lists start empty. Without a
    * LibVLC, as before create, nothing happens.
    */
   public void startRendererScanning(Long playerId) {
      VlcPlayer player = this.getPlayer(playerId);
      if(player.libVlc != null) {
         // Discoverers of an earlier run are stopped first, as stopRendererScanning stops them.
         for(Object item : player.rendererDiscoverers) {
            ((RendererDiscoverer)item).stop();
            ((RendererDiscoverer)item).setEventListener(null);
         }
         player.rendererDiscoverers = new ArrayList<>();
         player.rendererItems = new ArrayList<>();
         for(RendererDiscoverer.Description description : RendererDiscoverer.list(player.libVlc)) {
            // A discoverer whose listener setup or start throws is detached and not kept, so the
            // others still run.
            RendererDiscoverer discoverer = new RendererDiscoverer(player.libVlc, description.name);
            try {
               discoverer.setEventListener(new RendererEventListener(player));
               discoverer.start();
               player.rendererDiscoverers.add(discoverer);
            } catch (Exception e) {
               discoverer.setEventListener(null);
            }
         }
      }
   }

   /**
    * Provider for the kind 21 scheduler: resolves the Context, EventDatabase and SchedulerConfig
    * from the three providers and builds a new scheduler on each call. The 5-argument constructor
    * stores its first argument in third. The Context therefore lands in third, the database in
    * first and the config in second, as schedule expects.
    */
   @Override
   public Object get() {
      Context context = (Context)((ValueProvider)this.first).get();
      EventDatabase eventDatabase = (EventDatabase)((ValueProvider)this.second).get();
      SchedulerConfig config = (SchedulerConfig)((ValueProvider)this.third).get();
      return new PluginDispatcher(context, eventDatabase, config, 21, false);
   }

   /**
    * A missing key gives null; the default true is not reached for a missing key, because
    * containment is checked first.
    */
   @Override
   public Boolean getBool(String key, PreferencesOptions options) {
      SharedPreferences preferences = this.getPreferences(options);
      if(preferences.contains(key)) {
         return preferences.getBoolean(key, true);
      }

      return null;
   }

   /**
    * Stops and detaches every discoverer and clears the discoverer and item lists. It then sends
    * playback back to local output by pausing, clearing the renderer and playing again. A disposed
    * player, or one with no media player, is left alone.
    */
   public void stopRendererScanning(Long playerId) {
      VlcPlayer player = this.getPlayer(playerId);
      if(player.mediaPlayer != null && !player.disposed) {
         ArrayList discoverers = player.rendererDiscoverers;
         int size = discoverers.size();
         int index = 0;
         while(index < size) {
            Object item = discoverers.get(index);
            index++;
            RendererDiscoverer discoverer = (RendererDiscoverer)item;
            discoverer.stop();
            discoverer.setEventListener(null);
         }

         player.rendererDiscoverers.clear();
         player.rendererItems.clear();
         MediaPlayer mediaPlayer = player.mediaPlayer;
         if(mediaPlayer != null) {
            // Playback resumes after the renderer change even if it was paused before the call.
            mediaPlayer.pause();
            player.mediaPlayer.setRenderer(null);
            player.mediaPlayer.play();
         }
      }
   }

   /**
    * Lists the stored keys that PreferencesCodec.isAllowed accepts for the allow list; a null
    * allow list is passed on as null. The LinkedHashMap keeps the keys in the order the
    * preferences map yields them.
    */
   @Override
   public List getKeys(List allowList, PreferencesOptions options) {
      Map<String, ?> all = this.getPreferences(options).getAll();
      all.getClass();
      LinkedHashMap filtered = new LinkedHashMap<>();
      for(Map.Entry entry : all.entrySet()) {
         Object key = entry.getKey();
         key.getClass();
         if(PreferencesCodec.isAllowed((String)key, entry.getValue(), allowList != null ? ListAccess.toSet(allowList) : null)) {
            filtered.put(entry.getKey(), entry.getValue());
         }
      }

      return ListAccess.toList(filtered.keySet());
   }

   /**
    * Returns the allowed entries with their values decoded by PreferencesCodec using the store in
    * second, so prefixed double strings come back as Double. Entries with null values are left
    * out.
    */
   @Override
   public Map getAll(List allowList, PreferencesOptions options) {
      Map<String, ?> all = this.getPreferences(options).getAll();
      all.getClass();
      HashMap result = new HashMap<>();
      for(Map.Entry entry : all.entrySet()) {
         if(PreferencesCodec.isAllowed((String)entry.getKey(), entry.getValue(), allowList != null ? ListAccess.toSet(allowList) : null)) {
            Object value = entry.getValue();
            if(value != null) {
               Object key = entry.getKey();
               Object decoded = PreferencesCodec.decode(value, (PlayerRequestStore)this.second);
               decoded.getClass();
               result.put(key, decoded);
            }
         }
      }

      return result;
   }

   /**
    * setDouble stores doubles as prefixed strings, so the stored string is decoded here and cast
    * to Double. A missing key gives null.
    */
   @Override
   public Double getDouble(String key, PreferencesOptions options) {
      SharedPreferences preferences = this.getPreferences(options);
      if(preferences.contains(key)) {
         Object decoded = PreferencesCodec.decode(preferences.getString(key, ""), (PlayerRequestStore)this.second);
         decoded.getClass();
         return (Double)decoded;
      }

      return null;
   }

   @Override
   public void setBool(String key, boolean value, PreferencesOptions options) {
      this.getPreferences(options).edit().putBoolean(key, value).apply();
   }

   @Override
   public ClipDescription getDescription() {
      return (ClipDescription)this.second;
   }

   /**
    * Writes the older list format: the plain list prefix followed by the store's encoding of the
    * list. getStringList reports this as PLATFORM_ENCODED, and getPlatformEncodedStringList reads
    * it back.
    */
   @Override
   public void setDeprecatedStringList(String key, List value, PreferencesOptions options) throws IOException {
      String encoded = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu".concat(((PlayerRequestStore)this.second).encodeList(value));
      this.getPreferences(options).edit().putString(key, encoded).apply();
   }

   @Override
   public Object getInputContentInfo() {
      return null;
   }

   /**
    * Background isolate handshake for MessagingBackground#initialized. The flag in first is set,
    * and the intents queued meanwhile go to the background executor. The queue is then emptied and
    * true is returned; any other method is not implemented.
    */
   @Override
   public void onMethodCall(MethodCall call, BridgeCallback result) {
      if(call.method.equals("MessagingBackground#initialized")) {
         ((AtomicBoolean)this.first).set(true);
         Log.i("FLTFireMsgService", "FlutterFirebaseMessagingBackgroundService started!");
         List queue = FlutterFirebaseMessagingBackgroundService.messagingQueue;
         // The drain and the clear happen under one lock on the queue, so no other code
         // synchronized on it runs between them.
         synchronized(queue) {
            for(Intent intent : (List<Intent>)queue) {
               FlutterFirebaseMessagingBackgroundService.backgroundExecutor.handleBackgroundMessage(intent, null);
            }

            FlutterFirebaseMessagingBackgroundService.messagingQueue.clear();
         }

         ((MethodResult)result).success(Boolean.TRUE);
         return;
      }

      ((MethodResult)result).notImplemented();
   }

   /**
    * Success continuation chosen by kind. Kind 15 decrypts a stored value with the cipher it
    * receives. Kind 16 moves a wrapped key between key store locations, then runs a kind 17 step
    * under the storage lock. Kind 17 installs the opened preferences, and the default branch runs
    * a secure storage method call.
    */
   @Override
   public void onSuccess(Object value) {
      switch(this.kind) {
      case 15: {
         DataCipher cipher = (DataCipher)value;
         String key = (String)this.second;
         SecureStorage storage = (SecureStorage)this.third;
         ChannelBridge bridge = (ChannelBridge)this.first;
         try {
            String stored = storage.preferences.getString(key, null);
            String decrypted;
            // A key with no stored string reads as null. Stored values are Base64 text, decoded
            // with DEFAULT flags and decrypted, and the resulting bytes are read with
            // SecureStorage.CHARSET.
            if(stored == null) {
               decrypted = null;
            } else {
               byte[] bytes = cipher.decrypt(Base64.decode(stored, 0));
               decrypted = new String(bytes, SecureStorage.CHARSET);
            }

            bridge.onSuccess(decrypted);
         } catch (Exception e) {
            // recoverFromError decides whether one retry is made. The retry repeats the same read,
            // and a second failure goes to the bridge.
            if(SecureStorage.recoverFromError(storage, "read", key, e)) {
               try {
                  String stored = storage.preferences.getString(key, null);
                  String decrypted;
                  if(stored == null) {
                     decrypted = null;
                  } else {
                     byte[] bytes = cipher.decrypt(Base64.decode(stored, 0));
                     decrypted = new String(bytes, SecureStorage.CHARSET);
                  }

                  bridge.onSuccess(decrypted);
               } catch (Exception retryError) {
                  bridge.onFailure(retryError);
               }
            } else {
               bridge.onFailure(e);
            }
         }

         return;
      }
      case 16: {
         SecureStorage storage = (SecureStorage)this.third;
         Options options = (Options)this.first;
         PluginDispatcher callback = (PluginDispatcher)this.second;
         Context context = storage.context;
         SharedPreferences sharedPreferences = context.getSharedPreferences(options.sharedPreferencesName(), 0);
         StorageLock storageLock = new StorageLock(context, options.sharedPreferencesName());
         KeyCipherFactory cipherFactory = KeyCipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory;
         String namespace = options.sharedPreferencesName();
         String cipherName = options.cipherName;
         SharedPreferences currentKeyStore = context.getSharedPreferences("FlutterSecureKeyStorage", 0);
         SharedPreferences legacyKeyStore = context.getSharedPreferences("FlutterSecureKeyStorage:" + namespace, 0);
         Options legacyOptions;
         // The namespaced store is the current one when the options use it. Example: for namespace
         // N with a namespaced key store, current is FlutterSecureKeyStorage:N and legacy is
         // FlutterSecureKeyStorage; otherwise the two are swapped. legacyOptions describes the
         // other location, so the old key is unwrapped with its own options.
         if(options.usesNamespacedKeyStore()) {
            legacyOptions = options.withGlobalKeyStore();
            SharedPreferences preferences = currentKeyStore;
            currentKeyStore = legacyKeyStore;
            legacyKeyStore = preferences;
         } else {
            legacyOptions = options.withNamespacedKeyStore(namespace);
         }

         // Move a wrapped AES key left in the other key store location, if it belongs to this instance.
         if(currentKeyStore.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK", null) == null
                 && legacyKeyStore.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK", null) != null
                 && Helpers.findLegacyEntry(context, namespace, cipherName) != null) {
            // The move runs only when the current store lacks the wrapped-key entry, the other
            // store has it, and Helpers finds a legacy entry for this namespace and cipher.
            try {
               byte[] wrappedAes = Base64.decode(legacyKeyStore.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK", null), 0);
               Key unwrapped = cipherFactory.create(context, legacyOptions).unwrap(wrappedAes);
               byte[] unwrappedEncoding = unwrapped.getEncoded();
               // A valid unwrapped key has exactly 16 bytes. Any other length, or no encoding,
               // aborts the move with an exception that the catch below logs.
               if(unwrappedEncoding == null || unwrappedEncoding.length != 16) {
                  String detail = unwrappedEncoding == null ? "null" : unwrappedEncoding.length + " bytes";
                  throw new Exception("Unwrapped key is not AES-key-shaped (" + detail + "); likely belongs to a different instance");
               }

               // The key must also decrypt data this instance already stored, so a key belonging
               // to another instance under the same preference name is not adopted.
               if(!Helpers.keyDecryptsOwnData(context, namespace, cipherName, unwrappedEncoding)) {
                  throw new Exception("Unwrapped key does not decrypt this instance's own data; likely a different instance's key under the same preference name");
               }

               // The key is wrapped again with the current options before it is written to the
               // current store; the entry in the other store is not removed.
               byte[] rewrapped = cipherFactory.create(context, options).wrap(unwrapped);
               currentKeyStore.edit()
                       .putString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK", Base64.encodeToString(rewrapped, 0))
                       .apply();
               Log.i("LegacyNamespaceKeyRecovery", "Moved wrapped key for namespace '" + namespace + "'");
            } catch (Throwable recoveryError) {
               // VirtualMachineError, such as OutOfMemoryError, is rethrown. Any other failure is
               // logged, and opening continues without the move.
               if(recoveryError instanceof VirtualMachineError) {
                  throw (VirtualMachineError)recoveryError;
               }

               Log.w("LegacyNamespaceKeyRecovery", "Could not move wrapped key for namespace '" + namespace + "'", recoveryError);
            }
         }

         // Opening the preferences is finished by a kind 17 step run through withLock, with the
         // preferences in first and the callback in second.
         storage.withLock(storageLock, new PluginDispatcher(storage, sharedPreferences, callback, 17, false));
         return;
      }
      // Kind 17 makes the opened preferences the storage's current file, then signals the callback
      // with null.
      case 17:
         ((SecureStorage)this.third).preferences = (SharedPreferences)this.first;
         ((PluginDispatcher)this.second).onSuccess(null);
         return;
      default: {
         SecureStorage storage = (SecureStorage)this.first;
         PendingCall pendingCall = (PendingCall)this.third;
         MethodResult result = (MethodResult)pendingCall.result;
         try {
            MethodCall call = (MethodCall)pendingCall.call;
            // Dispatches the secure storage method call held by the PendingCall. read (for a
            // present key), write (with a value) and readAll run through storage.execute and
            // answer later through chained callbacks; the other cases answer at once.
            switch(call.method) {
            case "isDeviceSecure":
               result.success(storage.isDeviceSecure());
               return;
            case "isBiometricAvailable":
               result.success(storage.isBiometricAvailable());
               return;
            case "delete": {
               String key = KeyNames.keyFrom(storage, call);
               SharedPreferences.Editor editor = storage.preferences.edit();
               editor.remove(key);
               editor.apply();
               result.success(null);
               return;
            }
            case "deleteAll":
               storage.deleteAll();
               result.success(null);
               return;
            case "read": {
               String key = KeyNames.keyFrom(storage, call);
               // A present key is decrypted asynchronously by a kind 15 step whose ChannelBridge
               // points back at this call. An absent key answers null without touching the cipher.
               if(storage.preferences.contains(key)) {
                  ChannelBridge bridge = new ChannelBridge(9, this);
                  storage.execute(new PluginDispatcher(storage, bridge, key, 15, false), false);
                  return;
               }

               result.success(null);
               return;
            }
            case "write": {
               String key = KeyNames.keyFrom(storage, call);
               String newValue = (String)((Map)call.arguments).get("value");
               // A null value is answered with an error rather than being written.
               if(newValue != null) {
                  CallbackHolder holder = new CallbackHolder(12, this);
                  storage.execute(new MessageChannel(storage, key, newValue, holder), false);
                  return;
               }

               result.error(null, "null", null);
               return;
            }
            case "containsKey": {
               String key = KeyNames.keyFrom(storage, call);
               result.success(storage.preferences.contains(key));
               return;
            }
            case "readAll": {
               ResultCallback callback = new ResultCallback(13, this);
               storage.execute(new PrimaryEngine(storage, 20, callback), false);
               return;
            }
            default:
               break;
            }

            result.notImplemented();
         } catch (Throwable e) {
            // VirtualMachineError is rethrown. Other errors fail the call, unless resetOnError is
            // set in the options in second; then all stored data is deleted and the call answers
            // Data has been reset.
            if(e instanceof VirtualMachineError) {
               throw (VirtualMachineError)e;
            }

            if(((Options)this.second).resetOnError) {
               try {
                  storage.deleteAll();
                  result.success("Data has been reset");
               } catch (Throwable resetError) {
                  pendingCall.fail(resetError);
               }
            } else {
               pendingCall.fail(e);
            }
         }

         return;
      }
      }
   }

   /**
    * Reads only the older list format: the value must start with the plain prefix but not with the
    * prefix followed by !. Only String items of the decoded list are kept, so other types are
    * dropped. A missing key or any other format gives null.
    */
   @Override
   public ArrayList getPlatformEncodedStringList(String key, PreferencesOptions options) {
      SharedPreferences preferences = this.getPreferences(options);
      if(preferences.contains(key)) {
         String value = preferences.getString(key, "");
         value.getClass();
         if(value.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")
                 && !value.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu!")) {
            Iterable decoded = (List)PreferencesCodec.decode(preferences.getString(key, ""), (PlayerRequestStore)this.second);
            if(decoded != null) {
               ArrayList strings = new ArrayList<>();
               for(Object item : decoded) {
                  if(item instanceof String) {
                     strings.add(item);
                  }
               }

               return strings;
            }
         }
      }

      return null;
   }

   /**
    * Removes the keys isAllowed accepts; all the removals are applied together by one apply call.
    */
   @Override
   public void clear(List allowList, PreferencesOptions options) {
      SharedPreferences preferences = this.getPreferences(options);
      SharedPreferences.Editor editor = preferences.edit();
      editor.getClass();
      Map<String, ?> all = preferences.getAll();
      all.getClass();
      ArrayList keys = new ArrayList<>();
      for(String key : all.keySet()) {
         if(PreferencesCodec.isAllowed(key, all.get(key), allowList != null ? ListAccess.toSet(allowList) : null)) {
            keys.add(key);
         }
      }

      Iterator iterator = keys.iterator();
      iterator.getClass();
      while(iterator.hasNext()) {
         Object key = iterator.next();
         key.getClass();
         editor.remove((String)key);
      }

      editor.apply();
   }

   /**
    * A missing key gives null rather than the empty-string default.
    */
   @Override
   public String getString(String key, PreferencesOptions options) {
      SharedPreferences preferences = this.getPreferences(options);
      if(preferences.contains(key)) {
         return preferences.getString(key, "");
      }

      return null;
   }

   @Override
   public void setString(String key, String value, PreferencesOptions options) {
      this.getPreferences(options).edit().putString(key, value).apply();
   }

   /**
    * Ints are stored as long; getInt below reads them back and also accepts a value stored as int.
    */
   @Override
   public void setInt(String key, long value, PreferencesOptions options) {
      this.getPreferences(options).edit().putLong(key, value).apply();
   }

   /**
    * Text form by kind: kind 4 prints the bucket and the hidden-view count, kind 7 a DartCallback
    * description, and kind 25 a Name{...} listing. Other kinds use Object.toString.
    */
   @Override
   public String toString() {
      switch(this.kind) {
      case 4:
         return ((ChildBucket)this.second).toString() + ", hidden list:" + ((ArrayList)this.third).size();
      case 7: {
         StringBuilder builder = new StringBuilder("DartCallback( bundle path: ").append((String)this.second)
                 .append(", library path: ");
         FlutterCallbackInformation callbackInformation = (FlutterCallbackInformation)this.third;
         return MiscUtil.concat(builder.append(callbackInformation.callbackLibraryPath).append(", function: "), callbackInformation.callbackName, " )");
      }
      case 25: {
         StringBuilder builder = new StringBuilder(32);
         builder.append((String)this.first);
         builder.append('{');
         // The walk starts at the node after the head node that the kind 25 constructor puts in
         // second.
         PrimaryEngine node = (PrimaryEngine)((PrimaryEngine)this.second).second;
         String separator = "";
         while(node != null) {
            Object value = node.first;
            builder.append(separator);
            // Arrays are printed through deepToString with their outer brackets cut off. Example:
            // an int[] {1, 2} gives [[1, 2]] and is written as [1, 2], so a name C with values a
            // and that array prints C{a, [1, 2]}.
            if(value != null && value.getClass().isArray()) {
               String text = Arrays.deepToString(new Object[]{value});
               builder.append(text, 1, text.length() - 1);
            } else {
               builder.append(value);
            }

            node = (PrimaryEngine)node.second;
            separator = ", ";
         }

         return builder.append('}').toString();
      }
      default:
         return super.toString();
      }
   }

   /**
    * A value stored as int makes getLong throw ClassCastException; it is then read with getInt and
    * widened.
    */
   @Override
   public Long getInt(String key, PreferencesOptions options) {
      SharedPreferences preferences = this.getPreferences(options);
      if(preferences.contains(key)) {
         long value;
         try {
            value = preferences.getLong(key, 0L);
         } catch (ClassCastException e) {
            value = preferences.getInt(key, 0);
         }

         return value;
      }

      return null;
   }

   /**
    * Doubles are stored as the double prefix followed by the value's string form; for example, 1.5
    * becomes the prefix then 1.5. getDouble decodes them.
    */
   @Override
   public void setDouble(String key, double value, PreferencesOptions options) {
      this.getPreferences(options).edit().putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu" + value).apply();
   }

   /**
    * Kind 4: adds a child at a visible index, or at the end when index is negative. The hidden bit
    * goes into the bucket at the same raw offset, and hidden views are also kept in third. This
    * keeps getChildCount and getOffset in step with the RecyclerView. The adapter is told the view
    * is attached when both the adapter and the view holder exist.
    */
   public void addView(View child, int index, boolean hidden) {
      RecyclerView recyclerView = (RecyclerView)((CallbackHolder)this.first).target;
      int offset;
      if(index < 0) {
         offset = recyclerView.getChildCount();
      } else {
         offset = this.getOffset(index);
      }

      ((ChildBucket)this.second).insert(offset, hidden);
      if(hidden) {
         ((ArrayList)this.third).add(child);
      }

      recyclerView.addView(child, offset);
      RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if(adapter != null && holder != null) {
         adapter.onViewAttachedToWindow(holder);
      }
   }

   /**
    * Finishes the upload context builder: backendName (first) and priority (third) are required,
    * and extras (second) may be null. Example: with both required values missing, the report reads
    * Missing required properties: backendName priority, and null is returned.
    */
   public UploadContext build() {
      String missing;
      if(this.first == null) {
         missing = " backendName";
      } else {
         missing = "";
      }

      if(this.third == null) {
         missing = missing.concat(" priority");
      }

      if(missing.isEmpty()) {
         return new UploadContext((String)this.first, (byte[])this.second, (Priority)this.third);
      }

      ErrorReporter.reportIllegalState("Missing required properties:".concat(missing));
      return null;
   }

   /**
    * Sends playback to the renderer with the given name among those found by scanning. A playing
    * player is paused first. A name not in the list passes null, the value stopRendererScanning
    * uses to clear the renderer, and playback starts again either way. A disposed player, or one
    * without a media player, is ignored.
    */
   public void castToRenderer(Long playerId, String rendererName) {
      VlcPlayer player = this.getPlayer(playerId);
      MediaPlayer mediaPlayer = player.mediaPlayer;
      if(mediaPlayer == null || player.disposed) {
         return;
      }

      if(mediaPlayer.isPlaying()) {
         player.mediaPlayer.pause();
      }

      ArrayList items = player.rendererItems;
      int size = items.size();
      int index = 0;
      RendererItem item;
      do {
         if(index >= size) {
            item = null;
            break;
         }

         Object candidate = items.get(index);
         index++;
         item = (RendererItem)candidate;
      } while(!item.name.equals(rendererName));

      player.mediaPlayer.setRenderer(item);
      player.mediaPlayer.play();
   }

   // The rest of the kind-19 VLC API (VlcReplyHandler and VlcCallHandler call these). Times and
   // delays are in milliseconds for the UI and libVLC takes delays in microseconds.

   /**
    * A new UI session starts from no players: any left from an earlier one are disposed.
    */
   public void initialize() {
      LongSparseArray players = (LongSparseArray)this.first;
      while(players.size() > 0) {
         // dispose removes each id, so the size shrinks on every pass and index 0 always holds a
         // remaining player.
         this.dispose(players.keyAt(0));
      }
   }

   /**
    * Releases the player's renderers, media player and library, and forgets its id.
    */
   public void dispose(Long playerId) {
      // The player is disposed before its id is removed, so if dispose throws, the id stays
      // registered.
      this.getPlayer(playerId).dispose();
      ((LongSparseArray)this.first).remove(playerId.longValue());
   }

   /**
    * The media player `create` built; before `create` the call fails with VlcApiError.
    */
   public MediaPlayer getMediaPlayer(Long playerId) {
      VlcPlayer player = this.getPlayer(playerId);
      // A disposed player counts as having no media player, even if the field is still set.
      if(player.mediaPlayer == null || player.disposed) {
         throw new VlcApiError("Player with id " + playerId + " has no media player");
      }

      return player.mediaPlayer;
   }

   public void play(Long playerId) {
      this.getMediaPlayer(playerId).play();
   }

   public void pause(Long playerId) {
      this.getMediaPlayer(playerId).pause();
   }

   public void stop(Long playerId) {
      this.getMediaPlayer(playerId).stop();
   }

   public Boolean isPlaying(Long playerId) {
      return this.getMediaPlayer(playerId).isPlaying();
   }

   public Boolean isSeekable(Long playerId) {
      return this.getMediaPlayer(playerId).isSeekable();
   }

   /**
    * A looping player starts its media again when it ends (PlayerEventListener).
    */
   public void setLooping(Long playerId, Boolean looping) {
      // Only the flag is stored, so it can be set before create.
      this.getPlayer(playerId).looping = looping;
   }

   public void seekTo(Long playerId, Long position) {
      this.getMediaPlayer(playerId).setTime(position);
   }

   public Long position(Long playerId) {
      return this.getMediaPlayer(playerId).getTime();
   }

   public Long duration(Long playerId) {
      return this.getMediaPlayer(playerId).getLength();
   }

   public void setVolume(Long playerId, Long volume) {
      this.getMediaPlayer(playerId).setVolume(volume.intValue());
   }

   public Long getVolume(Long playerId) {
      return (long)this.getMediaPlayer(playerId).getVolume();
   }

   public void setPlaybackSpeed(Long playerId, Double speed) {
      this.getMediaPlayer(playerId).setRate(speed.floatValue());
   }

   public Double getPlaybackSpeed(Long playerId) {
      return (double)this.getMediaPlayer(playerId).getRate();
   }

   /**
    * The current picture of the player's view as a Base64 PNG, or null while the view shows none.
    */
   public String takeSnapshot(Long playerId) {
      // Reads the view directly through getPlayer, so this works on any registered player, with or
      // without a media player.
      Bitmap bitmap = this.getPlayer(playerId).textureView.getBitmap();
      if(bitmap == null) {
         return null;
      }

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality value 100 has no effect. The bitmap is recycled once
      // encoded, and NO_WRAP keeps the Base64 text on one line.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      bitmap.recycle();
      return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
   }

   public Long getSpuTracksCount(Long playerId) {
      return (long)this.getMediaPlayer(playerId).getSpuTracksCount();
   }

   public void setSpuTrack(Long playerId, Long spuTrackNumber) {
      this.getMediaPlayer(playerId).setSpuTrack(spuTrackNumber.intValue());
   }

   public Long getSpuTrack(Long playerId) {
      return (long)this.getMediaPlayer(playerId).getSpuTrack();
   }

   public void setSpuDelay(Long playerId, Long delay) {
      // Milliseconds from the UI become microseconds for libVLC; for example, 250 ms becomes
      // 250000.
      this.getMediaPlayer(playerId).setSpuDelay(delay * 1000L);
   }

   public Long getSpuDelay(Long playerId) {
      // Integer division truncates toward zero, so 1999 microseconds reads back as 1 ms and -1500
      // as -1 ms.
      return this.getMediaPlayer(playerId).getSpuDelay() / 1000L;
   }

   public void addSubtitleTrack(Long playerId, String uri, Boolean isSelected) {
      // The subtitle URI is added as a slave of the current media, and isSelected is passed along
      // to choose whether it is selected.
      this.getMediaPlayer(playerId).addSlave(Media.Slave.Type.Subtitle, Uri.parse(uri), isSelected);
   }

   public Long getAudioTracksCount(Long playerId) {
      return (long)this.getMediaPlayer(playerId).getAudioTracksCount();
   }

   public void setAudioTrack(Long playerId, Long audioTrackNumber) {
      this.getMediaPlayer(playerId).setAudioTrack(audioTrackNumber.intValue());
   }

   public Long getAudioTrack(Long playerId) {
      return (long)this.getMediaPlayer(playerId).getAudioTrack();
   }

   public void setAudioDelay(Long playerId, Long delay) {
      // Same conversion as setSpuDelay: milliseconds times 1000.
      this.getMediaPlayer(playerId).setAudioDelay(delay * 1000L);
   }

   public Long getAudioDelay(Long playerId) {
      return this.getMediaPlayer(playerId).getAudioDelay() / 1000L;
   }

   public void addAudioTrack(Long playerId, String uri, Boolean isSelected) {
      this.getMediaPlayer(playerId).addSlave(Media.Slave.Type.Audio, Uri.parse(uri), isSelected);
   }

   public Long getVideoTracksCount(Long playerId) {
      return (long)this.getMediaPlayer(playerId).getVideoTracksCount();
   }

   public void setVideoTrack(Long playerId, Long videoTrackNumber) {
      this.getMediaPlayer(playerId).setVideoTrack(videoTrackNumber.intValue());
   }

   public Long getVideoTrack(Long playerId) {
      return (long)this.getMediaPlayer(playerId).getVideoTrack();
   }

   public void setVideoScale(Long playerId, Double scale) {
      this.getMediaPlayer(playerId).setScale(scale.floatValue());
   }

   public Double getVideoScale(Long playerId) {
      return (double)this.getMediaPlayer(playerId).getScale();
   }

   public void setVideoAspectRatio(Long playerId, String aspectRatio) {
      this.getMediaPlayer(playerId).setAspectRatio(aspectRatio);
   }

   public String getVideoAspectRatio(Long playerId) {
      return this.getMediaPlayer(playerId).getAspectRatio();
   }

   /**
    * The names of the renderer discovery services the player's library offers.
    */
   public ArrayList getAvailableRendererServices(Long playerId) {
      ArrayList services = new ArrayList<>();
      for(RendererDiscoverer.Description description : RendererDiscoverer.list(this.getPlayer(playerId).libVlc)) {
         services.add(description.name);
      }

      return services;
   }

   /**
    * The renderers found since scanning started, as name to display name.
    */
   public HashMap getRendererDevices(Long playerId) {
      // Maps the items found by the discoverers from name to display name. With no item list the
      // map is empty, and two items with the same name keep the later display name.
      HashMap devices = new HashMap<>();
      ArrayList items = this.getPlayer(playerId).rendererItems;
      if(items != null) {
         for(Object item : items) {
            devices.put(((RendererItem)item).name, ((RendererItem)item).displayName);
         }
      }

      return devices;
   }

   /**
    * Records the played media into the directory; the file is reported on the event channel.
    */
   public Boolean startRecording(Long playerId, String saveDirectory) {
      // The Boolean is whatever libVLC's record returns. stopRecording passes null to the same
      // call.
      return this.getMediaPlayer(playerId).record(saveDirectory);
   }

   public Boolean stopRecording(Long playerId) {
      return this.getMediaPlayer(playerId).record(null);
   }

   /**
    * Generic constructor that fills the slots in the order first, second, third.
    */
   public PluginDispatcher(Object first, Object second, Object third, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   /**
    * Unlike the 4-argument form, the first argument goes to third, the second to first and the
    * third to second. The boolean only tells the two signatures apart.
    */
   public PluginDispatcher(Object third, Object first, Object second, int kind, boolean unused) {
      this.kind = kind;
      this.third = third;
      this.first = first;
      this.second = second;
   }

   /**
    * Kind 12 path settings: a null library path becomes libapp.so and a null assets path becomes
    * flutter_assets. The native library directory is kept as given.
    */
   public PluginDispatcher(String libraryPath, String assetsPath, String nativeLibraryDir) {
      this.kind = 12;
      this.first = libraryPath == null ? "libapp.so" : libraryPath;
      this.second = assetsPath == null ? "flutter_assets" : assetsPath;
      this.third = nativeLibraryDir;
   }

   /**
    * Kind 19 gets an empty player map, kind 28 an empty thread-safe queue, and any other kind a
    * false AtomicBoolean. onMethodCall sets that flag when the background isolate reports it is
    * ready.
    */
   public PluginDispatcher(int kind) {
      this.kind = kind;
      switch(kind) {
      case 19:
         this.first = new LongSparseArray<>();
         return;
      case 28:
         this.first = new ConcurrentLinkedQueue<>();
         return;
      default:
         this.first = new AtomicBoolean(false);
      }

   }

   /**
    * Kind 11 event channel with the standard method codec: messenger in first, name in second and
    * codec in third, read by setStreamHandler and the kind 10 handler.
    */
   public PluginDispatcher(BinaryMessenger messenger, String name) {
      this(messenger, name, StandardMethodCodec.DEFAULT, 11);
   }

   /**
    * Kind 4 child helper: the RecyclerView callback in first, a fresh hidden-bit bucket in second
    * and an empty hidden-view list in third.
    */
   public PluginDispatcher(CallbackHolder callback) {
      this.kind = 4;
      this.first = callback;
      this.second = new ChildBucket();
      this.third = new ArrayList<>();
   }

   /**
    * Kind 8 notification display: the image executor in first, the service in second and the
    * message parameters in third.
    */
   public PluginDispatcher(FirebaseMessagingService service, CallbackHolder params, ExecutorService executor) {
      this.kind = 8;
      this.first = executor;
      this.second = service;
      this.third = params;
   }

   /**
    * Kind 0 startup initializer. It keeps the application context, not the Context passed in,
    * together with empty discovered and initialized collections.
    */
   public PluginDispatcher(Context context) {
      this.kind = 0;
      this.third = context.getApplicationContext();
      this.second = new HashSet<>();
      this.first = new HashMap<>();
   }

   /**
    * Kind 1: registers a handler on the flutter/accessibility channel that refers back to this
    * instance. The channel is kept in first and the FlutterJNI in second for the dispatch methods.
    */
   public PluginDispatcher(EngineMessenger messenger, FlutterJNI flutterJni) {
      this.kind = 1;
      CallbackHolder handler = new CallbackHolder(1, this);
      MessageChannel channel = new MessageChannel(messenger, "flutter/accessibility", MessageCodecs.STANDARD, null);
      this.first = channel;
      channel.setMessageHandler(handler);
      this.second = flutterJni;
   }

   /**
    * Sets only kind; callers fill the slots themselves, as getLoaderInstance does.
    */
   public PluginDispatcher(int kind, boolean unused) {
      this.kind = kind;
   }

   /**
    * Kind 9 emoji processor. Each code point sequence in the exceptions set is run through process
    * with processAll on and a limit of one emoji, and the match goes to an EmojiSpanCollector. The
    * slots are filled before that loop because process reads the trie from second and hasGlyph
    * reads the checker from third.
    */
   public PluginDispatcher(MessageChannel metadataRepo, PlayerRequestStore spanFactory, GlyphChecker glyphChecker, Set emojiAsDefaultStyleExceptions) {
      this.kind = 9;
      this.first = spanFactory;
      this.second = metadataRepo;
      this.third = glyphChecker;
      if(!emojiAsDefaultStyleExceptions.isEmpty()) {
         for(int[] codePoints : (Set<int[]>)emojiAsDefaultStyleExceptions) {
            String text = new String(codePoints, 0, codePoints.length);
            EmojiSpanCollector collector = new EmojiSpanCollector(text, 1);
            this.process(text, 0, text.length(), 1, true, collector);
         }
      }

   }

   public PluginDispatcher(String className) {
      this.kind = 25;
      // second and third start as the same empty head node of kind 29, and toString walks on from
      // second.
      this.third = this.second = new PrimaryEngine(29, false);
      this.first = className;
   }

   /**
    * Kind 10 handler: the owning channel in third, the active-sink holder in second (starting
    * empty) and the stream handler in first.
    */
   public PluginDispatcher(PluginDispatcher channel, EventStreamHandler handler) {
      this.kind = 10;
      this.third = channel;
      this.second = new AtomicReference<>(null);
      this.first = handler;
   }

   /**
    * Kind 22: a single-thread executor in first, a Handler on the main looper in second and the
    * background service in third.
    */
   public PluginDispatcher(io.flutter.plugins.firebase.messaging.JobIntentService background) {
      this.kind = 22;
      this.third = background;
      this.first = Executors.newSingleThreadExecutor();
      this.second = new Handler(Looper.getMainLooper());
   }
}
