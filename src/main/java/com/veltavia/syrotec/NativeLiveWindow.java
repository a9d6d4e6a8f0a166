/*
 * Keeps a player's playlist bounded while callers treat it as one long catalog. Each Player gets a
 * lazily created Session, stored in a weak map and registered as the player's listener, which owns
 * a WindowQueue that drives the player through an adapter of index, set, seek, add, remove and
 * prepare calls. setItems loads the catalog into the queue; seek and index go through the queue
 * while it is active and fall back to the player otherwise. Item transitions and queued seeks post
 * a single coalesced recenter on the main thread, and detach undoes the session.
 */
package com.veltavia.syrotec;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.List;
import java.util.WeakHashMap;

/** Bounded, dynamic live-window manager for a player's media items. */
public final class NativeLiveWindow {
    private static final WeakHashMap<Player, Session> sessions=new WeakHashMap<>();

    /**
     * Lazy view: each get builds a fresh MediaItem, so repeated calls return distinct objects.
     * urls sets the size, and a title that is null or past the end of titles becomes an empty
     * string.
     */
    public static List<MediaItem> catalog(final List<String> urls,final List<String> titles){
        return new AbstractList<MediaItem>(){
            @Override public int size(){return urls.size();}
            @Override public MediaItem get(int i){
                String title=i<titles.size()?titles.get(i):"";
                return new MediaItem.Builder()
                        .setUri(urls.get(i))
                        .setMediaMetadata(new MediaMetadata.Builder().setTitle(title!=null?title:"").build())
                        .build();
            }
        };
    }

    /**
     * Creates and registers a session on first use; later calls reuse it.
     */
    private static Session session(Player player){
        Session s=sessions.get(player);
        if(s==null){s=new Session(player);sessions.put(player,s);player.addListener(s);}
        return s;
    }

    public static void setItems(Player player,List<MediaItem> items,int index,long position){
        long start=SystemClock.uptimeMillis();Session s=session(player);
        // Dropping a pending recenter before the new items go in keeps one posted for the earlier
        // state from running after them.
        s.handler.removeCallbacks(s.recenter);s.queue.set(items,index,position);
        long ms=SystemClock.uptimeMillis()-start;
        Log.i("AdamLiveWindow","catalog="+items.size()+" queued="+s.queue.count()+" setup_ms="+ms);
    }

    public static void seek(Player player,int index,long position){
        Session s=sessions.get(player);
        // Without a session, or with an inactive queue, the seek goes straight to the player.
        if(s==null||!s.queue.active())player.seekTo(index,position);
        else{s.queue.seek(index,position);s.schedule();}
    }

    public static int index(Player player){
        Session s=sessions.get(player);
        return s!=null&&s.queue.active()?s.queue.index():player.getCurrentMediaItemIndex();
    }

    /**
     * Removes the map entry, pending callbacks and the listener; afterwards seek and index go
     * straight to the player.
     */
    public static void detach(Player player){
        if(player==null)return;Session s=sessions.remove(player);
        if(s!=null){s.handler.removeCallbacksAndMessages(null);player.removeListener(s);}
    }

    private static final class Session implements Player.Listener{
        final Handler handler=new Handler(Looper.getMainLooper());
        final WeakReference<Player> ref;
        final WindowQueue<MediaItem> queue;
        final Runnable recenter=new Runnable(){
            // Skips the recenter once the player has been collected.
            @Override public void run(){if(ref.get()!=null)queue.recenter();}
        };
        Session(Player player){
            ref=new WeakReference<>(player);
            queue=new WindowQueue<>(new WindowQueue.Adapter<MediaItem>(){
                // Every adapter call throws IllegalStateException once the player has been
                // collected.
                private Player p(){Player v=ref.get();if(v==null)throw new IllegalStateException("released");return v;}
                @Override public int index(){return p().getCurrentMediaItemIndex();}
                @Override public void set(List<MediaItem> items,int index,long position){p().setMediaItems(items,index,position);}
                @Override public void seek(int index,long position){p().seekTo(index,position);}
                @Override public void add(int offset,List<MediaItem> items){p().addMediaItems(offset,items);}
                @Override public void remove(int start,int end){p().removeMediaItems(start,end);}
                @Override public void prepare(){p().prepare();}
            },4);
        }
        /**
         * Removing before posting keeps at most one recenter pending, however many requests
         * arrive.
         */
        void schedule(){handler.removeCallbacks(recenter);handler.post(recenter);}
        /**
         * Transitions seen while queue.changing() is true schedule nothing.
         */
        @Override public void onMediaItemTransition(MediaItem item,int reason){if(!queue.changing())schedule();}
    }
}
