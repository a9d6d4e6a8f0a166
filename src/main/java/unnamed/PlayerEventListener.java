/*
 * Serves two unrelated roles, chosen by the constructor, and only that role's field is set. As a
 * libVLC listener it turns each event into a map and sends it on the player's event sink, or sends
 * an error. As a media3 listener it keeps the activity's selection in step with playlist moves,
 * records failures, and drives two reconnectors: one for the main player and one for the
 * commentary player. In that role, each callback reads and writes state on the activity.
 */
package unnamed;

import androidx.media3.common.Player;

import com.syrotec.app.Player4KActivity;
import com.veltavia.syrotec.NativeLiveWindow;

import org.videolan.libvlc.MediaPlayer;

import java.util.HashMap;

/**
 * Player events of the live player screen (built with the Player4KActivity): on the main player a
 * new channel updates the selection and shows its title, an error marks the channel as failed and
 * goes to the reconnector, and playing again resets the reconnect attempts; on the commentary
 * player errors go to the commentary's reconnector.
 * Built with a VlcPlayer, it is that player's libVLC listener (onEvent): each playback event goes to
 * the UI on the player's event channel.
 */
public final class PlayerEventListener implements Player.Listener, MediaPlayer.EventListener {
    public Player4KActivity activity;
    /**
     * The two constructors each set just one of these fields, so each listener method dereferences
     * only the field of its own role.
     */
    public VlcPlayer vlcPlayer;
    /** The channel whose title was last shown, so a reload of the same channel shows none. */
    public int shownIndex = -1;

    public PlayerEventListener(Player4KActivity activity) {
        this.activity = activity;
    }

    public PlayerEventListener(VlcPlayer vlcPlayer) {
        this.vlcPlayer = vlcPlayer;
    }

    /**
     * VLC role: sends {event, ...} for opening, buffering (bufferPercent), playing (duration, speed,
     * track counts and active tracks), paused, stopped, ended (a looping player starts again),
     * timeChanged (position, duration, speed, isPlaying) and recording (isRecording, recordPath);
     * a libVLC error goes as an error event.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {
        VlcPlayer player = vlcPlayer;
        MediaPlayer mediaPlayer = player.mediaPlayer;
        // Events that arrive after disposal, or with no media player, are dropped instead of being
        // sent.
        if (player.disposed || mediaPlayer == null) return;
        HashMap<String, Object> message = new HashMap<>();
        switch (event.type) {
            case MediaPlayer.Event.Opening: message.put("event", "opening"); break;
            case MediaPlayer.Event.Buffering:
                message.put("event", "buffering");
                message.put("bufferPercent", (double) event.getBuffering());
                break;
            case MediaPlayer.Event.Playing:
                message.put("event", "playing");
                message.put("duration", mediaPlayer.getLength());
                message.put("speed", (double) mediaPlayer.getRate());
                message.put("audioTracksCount", mediaPlayer.getAudioTracksCount());
                message.put("activeAudioTrack", mediaPlayer.getAudioTrack());
                message.put("spuTracksCount", mediaPlayer.getSpuTracksCount());
                message.put("activeSpuTrack", mediaPlayer.getSpuTrack());
                break;
            case MediaPlayer.Event.Paused: message.put("event", "paused"); break;
            case MediaPlayer.Event.Stopped: message.put("event", "stopped"); break;
            case MediaPlayer.Event.EndReached:
                message.put("event", "ended");
                // A looping player restarts with stop then play; the ended event is still sent
                // after that.
                if (player.looping) {
                    mediaPlayer.stop();
                    mediaPlayer.play();
                }
                break;
            case MediaPlayer.Event.TimeChanged:
                message.put("event", "timeChanged");
                message.put("position", event.getTimeChanged());
                message.put("duration", mediaPlayer.getLength());
                message.put("speed", (double) mediaPlayer.getRate());
                message.put("isPlaying", mediaPlayer.isPlaying());
                break;
            case MediaPlayer.Event.RecordChanged:
                message.put("event", "recording");
                message.put("isRecording", event.getRecording());
                message.put("recordPath", event.getRecordPath());
                break;
            case MediaPlayer.Event.EncounteredError:
                // An error goes through the sink's error path instead of as a map, and the return
                // skips the success send below.
                player.events.error("500", "Player State got an error.", null);
                return;
            default:
                // Other libVLC event types are not forwarded at all.
                return;
        }
        player.events.success(message);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player4KActivity a = activity;
        // Events that arrive while the activity is finishing are ignored.
        if (a == null || a.isFinishing()) return;
        // The commentary player is checked first, and it never reaches the main player's selection
        // logic.
        if (player == a.spareExoPlayer) {
            ReconnectController spareReconnector = a.spareReconnector;
            if (spareReconnector == null) return;
            if (events.contains(Player.EVENT_PLAYER_ERROR) && player.getPlayerError() != null) {
                // The reconnector receives the source id at the selected commentary index.
                spareReconnector.onError((String) ListAccess.getOrNull(a.selectedDubIndex, a.dubSourceIds));
            } else if (events.contains(Player.EVENT_IS_PLAYING_CHANGED) && player.isPlaying()) {
                // Playing again clears the reconnect attempts, so later failures start counting
                // from zero.
                spareReconnector.attempts = 0;
            }
            return;
        }
        // Events from any other player are ignored.
        if (player != a.player) return;
        if (events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION)) {
            int index = NativeLiveWindow.index(player);
            SelectionState selection = a.selection;
            // The player's own next/previous buttons move the selection too.
            if (index >= 0 && index < selection.count && index != selection.index) {
                selection.index = index;
                // Bumping version lets code that watches the selection see the change made here.
                selection.version += 1L;
            }
            // shownIndex starts at -1, so the first transition always refreshes the overlay; a
            // reload of the same index does not.
            if (index != shownIndex) {
                shownIndex = index;
                a.refreshOverlay();
            }
        }
        if (events.contains(Player.EVENT_PLAYER_ERROR) && player.getPlayerError() != null) {
            int index = a.selection.index;
            // A channel that failed once is read with access-unit detection from now on.
            a.failedIndices.add(index);
            a.eventLog.add("error " + player.getPlayerError().getErrorCodeName() + " at " + index);
            // The main reconnector receives the URL at the failed index.
            a.getReconnectController().onError((String) ListAccess.getOrNull(index, a.channelUrls));
        } else if (events.contains(Player.EVENT_IS_PLAYING_CHANGED) && player.isPlaying()) {
            // Attempts are reset only when a reconnector already exists; none is created here.
            if (a.reconnector != null) a.reconnector.attempts = 0;
        }
    }
}
