/*
 * Controls audio playback for the music service. play() picks a track's source, either a cached
 * local file or a stream URL, writes the track into the player content-provider table and pushes
 * it to the UI. It then hands the source to a single-thread executor that resets or creates the
 * NDPlayer and prepares it asynchronously. A polling thread calls update() every second to report
 * play state, duration and progress to the UI and, while isHandling is false, to a persistent
 * notification whose buttons send commands back to the service. Player listeners drive buffering,
 * auto-advance through the playlist controller and cover updates, and playerSync guards the
 * player, which the caller, polling and starter threads all share.
 */
package valreria.vkmuz.services.modules;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import valreria.vkmuz.DB.contentprovider.ContractsAudioView;
import valreria.vkmuz.DB.contentprovider.ContractsCached;
import valreria.vkmuz.DB.contentprovider.ContractsCachedView;
import valreria.vkmuz.DB.contentprovider.ContractsPlayer;
import valreria.vkmuz.DB.contentprovider.ContractsPlistToItem;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.common.CommonUtils;
import valreria.vkmuz.common.CursorUtils;
import valreria.vkmuz.common.Disposable;
import valreria.vkmuz.common.Extension;
import valreria.vkmuz.media.NDPlayer;
import valreria.vkmuz.net.lastfm.LastfmAPI;
import valreria.vkmuz.net.lastfm.cover.CoverManager;
import valreria.vkmuz.services.VKMusicService;

import com.perm.kate.api.Audio;
import com.perm.kate.api.KException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class PlayerModule implements Disposable {
    private static final String TAG = "PlayerModule";

    private static final String empty = "empty";
    private static boolean DEBUG = true;
    private final Context context;

    /**
     * Track last passed to play(), or the one restored from the player table at construction;
     * resume() replays it when no player exists yet.
     */
    private PlayerInfoHolder currentPlaying;

    public static final int UPDATE_INTERVAL = 1000;
    private NDPlayer player;
    /**
     * Text of the current track, overwritten by each play() and shown in the notification's title
     * lines and big view.
     */
    String title = "asdgas";
    String artist = "asdgas";
    /**
     * Created while the module is constructed, so the delayed retries posted in the completion
     * listener run on that thread's looper.
     */
    private Handler handler = new Handler();
    private VKMusicService.UICallBackGetter callBackGetter;
    /**
     * Picks neighbouring tracks for next() and previous(); disposed together with the module.
     */
    private PlayListController listController;

    /**
     * Runs every PlayerStarter one at a time in submission order, so two quick play() calls cannot
     * prepare the player concurrently. Its shutdown flag also ends the polling loop and stops a
     * pending starter from setting a source.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Separate queue for network work that is unrelated to playback, so adding an audio never
     * delays a track start.
     */
    private ExecutorService backgroundWorker = Executors.newFixedThreadPool(1);
    /**
     * Lock for every read or replacement of player made by the polling thread, the starter and
     * dispose().
     */
    private Object playerSync = new Object();
    /**
     * True while the app's own UI shows playback; the notification is posted only while this is
     * false.
     */
    private volatile boolean isHandling = true;
    /**
     * When set at completion time, the same track is retried instead of advancing; play() clears
     * it at each start.
     */
    private volatile boolean errorPlay = false;


    /**
     * Runs the steps in this order: the previous track is restored first, then the polling thread
     * starts, and it does nothing until a PlayerStarter creates the player.
     */
    public PlayerModule(Context context, VKMusicService.UICallBackGetter getter){
        this.context = context;
        callBackGetter = getter;
        readForCurrentFromTable();
        new Thread(updatePlayerInfo).start();
        listController = new PlayListController(context);
    }

    @Override
    public void dispose() {
        listController.dispose();
        // Ends the polling thread too, which runs until the executor is shut down.
        executor.shutdown();
        backgroundWorker.shutdown();
        // Reset under the lock so a starter or update() that is running cannot touch the player
        // halfway through.
        synchronized (playerSync) {
            if (player != null)
                player.reset();
        }
    }

    /**
     * Wires all player callbacks once, right after the player is created in PlayerStarter; later
     * tracks reuse the same listeners.
     */
    private void initPlayer(NDPlayer plr){
        plr.setVisualizerListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                // Forwards FFT bytes and the capture rate straight to the UI for the visualizer;
                // waveform captures are ignored.
                UIUpdater.get(callBackGetter).setWave(bytes, i).update();
            }
        });

        plr.setOnCompletionListener(new NDPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NDPlayer mp) {
                // A normal end moves to the next playlist track through next().
                if(!errorPlay)
                    next();
                else
                {
                    // The holder is captured so the retry below can tell whether another track has
                    // been started during the 2000 ms delay.
                    final PlayerInfoHolder hold = currentPlaying;
                    if(hold != null)
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Retries only if the error is still flagged and the same holder
                                // object is still current, forcing a restart even though the ids
                                // match.
                                if(errorPlay && hold == currentPlaying)
                                    play(hold, true);
                            }
                        }, 2000);
                }
            }
        });
        plr.setOnBufferingListener(new NDPlayer.OnBufferingListener() {
            @Override
            public void onBufferingUpdate(NDPlayer mp, int percent) {
                // The buffered percentage goes both to the player table and to the live UI, so a
                // UI that attaches later can read it from the provider.
                ContentResolver resolver = context.getContentResolver();
                ContentValues updateValues = new ContentValues();
                updateValues.put("buffered", percent);
                resolver.update(ContractsPlayer.CONTENT_URI_BUFFERING, updateValues, null, null);
                UIUpdater.get(callBackGetter).setBuffered(percent).update();
            }
        });

        plr.setOnPreparedListener(new NDPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NDPlayer mp) {
                // Starts once preparation ends unless a pause arrived meanwhile, so pausing during
                // a slow prepare keeps the track paused.
                if(mp.getState() != NDPlayer.State.PAUSED)
                    mp.start();
            }
        });
    }


    /**
     * Called when the app UI takes over display; the notification is removed because the UI now
     * shows the state.
     */
    public void startHandle()
    {
        isHandling = true;
        NotificationManager mNotificationManager =
                (NotificationManager) MuzApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Handler for the notification's clear button: pauses first so update() does not re-post the
     * notification for a running track.
     */
    public void clearNotifAndStop()
    {
        pause();
        NotificationManager mNotificationManager =
                (NotificationManager) MuzApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Called when the app UI goes away; a notification is posted only if something is playing,
     * then later state changes post it through update().
     */
    public void stopHandle()
    {
        if(player != null)
        {
            synchronized (playerSync) {
                if(player.isPlaying())
                    notificate(getNotification(true));
            }
        }
        isHandling = false;
    }

    private static final int NOTIFICATION_ID = 123;

    /**
     * Returns 0 until the first PlayerStarter has created the player.
     */
    public int getAudioSessionId() {
        if(player != null)
            return player.getAudioSessionId();

        return 0;
    }

    /**
     * One RemoteViews instance reused for every notification built.
     */
    private RemoteViews notifRemoteViews;

    /**
     * Builds the notification for the current artist and title and records isPlay in
     * notificationIsPlaying, which update() compares against to avoid re-posting unchanged state.
     */
    private Notification getNotification(boolean isPlay)
    {
        notificationIsPlaying = isPlay;
        if(notifRemoteViews == null)
            notifRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_controls);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(MuzApplication.getInstance())
                        .setSmallIcon(R.drawable.headphones)
                        .setContentTitle(artist).setContentText(title);

        Intent resultIntent = new Intent(MuzApplication.getInstance(), VKMuz.class);
        resultIntent.putExtra("playervisible", "true");
        resultIntent.putExtra("args", new Bundle());
        // Setting the data to the intent's own URI form puts the extras into the fields Android
        // compares when matching PendingIntents, so FLAG_UPDATE_CURRENT updates this intent
        // instead of reusing an older one.
        resultIntent.setData(Uri.parse(resultIntent.toUri(Intent.URI_INTENT_SCHEME)));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(MuzApplication.getInstance());

// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(VKMuz.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The same intent opens the app from a tap on the custom layout or on the standard content
        // area.
        notifRemoteViews.setOnClickPendingIntent(R.id.notiflay, resultPendingIntent);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        installBigView(notifRemoteViews, notification, isPlay);
        return notification;
    }

    @TargetApi(16)
    private void installBigView(RemoteViews contentView, Notification notification, boolean isPlay) {
        // Big content views exist only from API 16; on older systems the notification keeps just
        // the standard title, text and content intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


            notifRemoteViews = contentView;

            contentView.setTextViewText(R.id.widget_artist, artist);
            contentView.setTextViewText(R.id.widget_title, title);

            Intent c = new Intent(MuzApplication.getInstance(), VKMusicService.class);
            c.setAction("VKSERVICE_COMMAND");
            c.putExtra("command_name", "clearnotifandstop");
            // Every service PendingIntent here uses a different request code (5, 0, 3, 1, 2). The
            // intents differ only in extras, which PendingIntent matching ignores, so a shared
            // code would make all buttons send one command.
            PendingIntent pen = PendingIntent.getService(context, 5, c, 0);
            contentView.setOnClickPendingIntent(R.id.clearnotif, pen);


            // The cover falls back to a bundled image when no track or cover path is known; the
            // path is parsed as a URI for the image view.
            if(currentPlaying == null || currentPlaying.coverPath == null)
                notifRemoteViews.setImageViewResource(R.id.widget_cover_img, R.drawable.nocover);
            else
                notifRemoteViews.setImageViewUri(R.id.widget_cover_img, Uri.parse(currentPlaying.coverPath));



            Intent comm;
            PendingIntent pend;
            comm= new Intent(MuzApplication.getInstance(), VKMusicService.class);
            comm.setAction("VKSERVICE_COMMAND");
            // The single play button toggles: while playing it shows pause and sends pause_audio,
            // otherwise it shows play and sends resume_audio.
            if(isPlay) {
                comm.putExtra("command_name", "pause_audio");
                contentView.setImageViewResource(R.id.widget_play_button, R.drawable.player_pause);
                pend = PendingIntent.getService(context, 0, comm, 0);
                contentView.setOnClickPendingIntent(R.id.widget_play_button, pend);
            } else  {
                comm.putExtra("command_name", "resume_audio");
                contentView.setImageViewResource(R.id.widget_play_button, R.drawable.play);
                pend = PendingIntent.getService(context, 3, comm, 0);
                contentView.setOnClickPendingIntent(R.id.widget_play_button, pend);
            }

            comm= new Intent(MuzApplication.getInstance(), VKMusicService.class);
            comm.setAction("VKSERVICE_COMMAND");
            comm.putExtra("command_name", "play_prev");
            pend = PendingIntent.getService(context, 1, comm, 0);
            contentView.setOnClickPendingIntent(R.id.widget_previous_button,pend);

            comm= new Intent(MuzApplication.getInstance(), VKMusicService.class);
            comm.setAction("VKSERVICE_COMMAND");
            comm.putExtra("command_name", "play_next");
            pend = PendingIntent.getService(context, 2, comm, 0);
            contentView.setOnClickPendingIntent(R.id.widget_next_button, pend);

            notification.bigContentView = contentView;
        }
    }

    private void notificate(Notification notification)
    {
        NotificationManager mNotificationManager =
                (NotificationManager) MuzApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_NO_CLEAR keeps the notification from being swiped away; it is removed only through
        // cancel() in startHandle() or clearNotifAndStop().
        notification.flags = Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    public PlayerInfoHolder getCurrentPlaying() {
        return currentPlaying;
    }

    /**
     * Plays without forcing, so a request for the track already loaded does not restart it.
     */
    public void play(PlayerInfoHolder holder)
    {
        play(holder, false);
    }

    private boolean validateHolder(PlayerInfoHolder holder)
    {
        // A holder without a source is ignored by play(), and nothing changes.
        return !TextUtils.isEmpty(holder.source);
    }

    private void bluetoothNotifyNewMeta(PlayerInfoHolder holder)
    {
        // Broadcasts the track metadata for Bluetooth remote-control displays with fixed values
        // for id, album, playing and list size; the duration is the holder's value, without the
        // ×1000 scaling play() applies.
        if(holder != null)
        {
            Intent i = new Intent(AVRCP_META_CHANGED);
            i.putExtra("id",Long.valueOf(1));
            i.putExtra("artist",holder.artist);
            i.putExtra("album","album");
            i.putExtra("track",holder.title);
            i.putExtra("playing",true);
            i.putExtra("ListSize",1);
            i.putExtra("duration",holder.duration);
            context.sendBroadcast(i);
        }
    }

    public void play(PlayerInfoHolder holder, boolean force)
    {
        if(!validateHolder(holder))
            return;

        // Clears any earlier error so the completion listener advances normally for this track.
        errorPlay = false;

        if(DEBUG)
            Log.v(TAG, "player play: " + holder.aid + "  source " + holder.source);
        // The same track counts as matching on aid, owner id and row id. It is kept without
        // restarting while the player is preparing or playing. An IDLE player, a missing player or
        // force falls through to a full start.
        if(currentPlaying != null && !force && currentPlaying.aid == holder.aid && currentPlaying.ownerId == holder.ownerId && holder.get_id() == currentPlaying.get_id())
        {
            currentPlaying = holder;
            if(player != null && player.getState() != NDPlayer.State.IDLE)
                return;
        }
        currentPlaying = holder;

        title = holder.title;
        artist = holder.artist;
        currentPlaying = holder;

        //check for playing from cache ----------
        String realPath = "";
        // A holder not marked cached may still have a downloaded copy; the cache table is looked
        // up by aid and owner id. Example: a row with path /music/a.mp3 gives realPath
        // /music/a.mp3, cached true, and that file is played.
        if(!holder.isCached)
        {
            ContentResolver contentResolver = context.getContentResolver();
            String[] proj = new String[] { "aid", "ownerid", "path" } ;
            String select = "aid = " + holder.aid + " AND ownerid = " + holder.ownerId;
            Cursor c = contentResolver.query(ContractsCached.CONTENT_URI, proj, select, null, null);


            if(!CursorUtils.isEmpty(c))
                realPath = c.getString(c.getColumnIndex("path"));

            CursorUtils.safeClose(c);
        }
        // Without a cache row realPath stays empty, so cached follows holder.isCached and
        // sourcePath falls back to holder.source.
        boolean cached = !TextUtils.isEmpty(realPath) || holder.isCached;
        String sourcePath = TextUtils.isEmpty(realPath) ? holder.source : realPath;
        //check ----------------------------------------------------------------------------------



        if(cached && !new File(sourcePath).exists())
        {
            //not exists, playing from stream
            Log.v(TAG, "ACHTUNG!!!!!!!!!!!!!!!!! !f.exists()");
            // Removes every cache row whose file is gone, running on the calling thread because
            // t.run() is used, so the deletes finish before the retry below.
            runCachedCheck();
            // The retry forces a restart. Its cache lookup no longer finds the deleted row, so
            // cached is false and the existence check is skipped, and the track streams from
            // holder.source.
            holder.isCached=false;
            play(holder, true);
        }
        else
        {
            String coverPath = null;
            // The cover is recorded only if the file still exists; otherwise the "empty" marker is
            // stored.
            if(holder.coverPath != null)
            {
                File tmpFile = new File(holder.coverPath);
                if(tmpFile.exists())
                    coverPath = tmpFile.getAbsolutePath();
            }

            // Only tracks known to be cached report buffered 100; streams start at 0 and are
            // raised by the buffering listener.
            ContentValues values = new ContentValues();//adding updating entry for player ui
            values.put("aid", holder.aid);
            values.put("ownerid", holder.ownerId);
            values.put("title", title);
            values.put("path", sourcePath);
            values.put("coverpath", coverPath != null ? coverPath : empty);
            values.put("progress", 0);
            values.put("buffered", cached ? 100 : 0);
            values.put("artist", artist);
            values.put("isplaying", 1);
            values.put("cached", cached ? 1 : 0);
            // The holder's duration is scaled by 1000 before storing, e.g. 215 becomes 215000, and
            // the UI receives the same scaled value below.
            values.put("duration", holder.duration*1000L);
            final ContentResolver resolver = context.getContentResolver();
            // The audio, cache and playlist views are notified too so their lists can refresh
            // which row is marked as playing.
            resolver.update(ContractsPlayer.CONTENT_URI, values, null,null);
            resolver.notifyChange(ContractsAudioView.CONTENT_URI, null);
            resolver.notifyChange(ContractsCachedView.CONTENT_URI, null);
            resolver.notifyChange(ContractsPlistToItem.CONTENT_URI, null);

            //executor
            executor.execute(new PlayerStarter(sourcePath, holder.aid, holder.ownerId));

            // currentPlaying already refers to holder here, so any pending load under the new
            // track's aid is cancelled before it is requested again.
            if(currentPlaying != null)
                CoverManager.getInstance().cancelLoad((int) currentPlaying.aid);

            //cover
            CoverManager.getInstance().loadCover(title, artist, coverLoadListener, (int) holder.aid, false);

            // The UI receives the new track right away, before the player is prepared; progress
            // and duration are later refreshed by update().
            UIUpdater.get(callBackGetter)
                    .setAid(holder.aid)
                    .setOid(holder.ownerId)
                    .setProgress(0)
                    .setDuration(holder.duration*1000L)
                    .setArtist(artist)
                    .setTitle(title)
                    .setPath(sourcePath)
                    .setBuffered(cached ? 100 : 0)
                    .setCached(cached)
                    .setCoverPath(coverPath == null ? empty : coverPath)
                    .update();

            // While the app UI is not showing, the notification is refreshed immediately with the
            // new title in the playing state.
            if(!isHandling) {
                notificate(getNotification(true));
            }
            bluetoothNotifyNewMeta(holder);
        }
    }

    /**
     * Finds cached rows whose files no longer exist and deletes them in batches of 50 operations,
     * then notifies both cache URIs so lists drop those entries.
     */
    private void runCachedCheck()
    {
       final Thread t = new Thread()
        {
            public void run()
            {
                ContentResolver resolver = context.getContentResolver();
                String[] projection = new String[]{
                        "path"};
                Cursor c = resolver.query(ContractsCached.CONTENT_URI, projection, null, null, null);
                File f;
                final ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
                if(!CursorUtils.isEmpty(c))
                {
                    // Walks the cursor from the position CursorUtils.isEmpty leaves it in until
                    // after the last row.
                    while (!c.isAfterLast()) {
                        String path = c.getString(c.getColumnIndex("path"));
                        f = new File(path);
                        if(!f.exists())
                            list.add(ContentProviderOperation
                                    .newDelete(ContractsCached.CONTENT_URI)
                                    .withSelection("path = ? ", new String[]{path})
                                    .build());
                        c.moveToNext();
                    }
                }
                CursorUtils.safeClose(c);
                // Nothing is applied or notified when every cached file still exists.
                if(list.size() > 0) {
                    try {
                        CommonUtils.applyBigTransactionPartially(list, 50, context);
                        context.getContentResolver().notifyChange(ContractsCached.CONTENT_URI, null);
                        context.getContentResolver().notifyChange(ContractsCachedView.CONTENT_URI, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        t.run();
    }

    /**
     * Reads isPlaying before pausing so a paused notification is posted only when playback really
     * stopped.
     */
    public void pause()
    {
        if(player != null)
        {
            boolean isPlaying = player.isPlaying();
            player.pause();
            UIUpdater.get(callBackGetter)
                    .setPlaying(false)
                    .update();
            if(!isHandling && isPlaying)
                notificate(getNotification(false));
        }

        // The table is marked not playing even when no player exists, so a restored track is not
        // shown as running.
        final ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();//adding updating entry for player ui
        values.put("isplaying", 0);
        resolver.update(ContractsPlayer.CONTENT_URI, values, null,null);
    }

    /**
     * Restores the row last written by play() so the UI and resume() have a current track after
     * the service restarts.
     */
    private void readForCurrentFromTable()
    {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(ContractsPlayer.CONTENT_URI, null,null,null,null);
        if(!CursorUtils.isEmpty(c))
            currentPlaying = PlayerInfoHolder.fromPlayerCursor(c);
        CursorUtils.safeClose(c);
    }


    /**
     * With a live player it simply restarts playback and records isplaying 1. Before the first
     * track has been prepared it starts currentPlaying from scratch with force.
     */
    public void resume()
    {
        if(player != null)
        {
            player.start();
            final ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();//adding updating entry for player ui
            values.put("isplaying", 1);
            resolver.update(ContractsPlayer.CONTENT_URI, values, null,null);

            UIUpdater.get(callBackGetter)
                    .setPlaying(true)
                    .update();
            if(!isHandling)
                notificate(getNotification(true));
        }
        else
            play(currentPlaying, true);
    }

    /**
     * The controller chooses the following track relative to the current one; null means there is
     * nothing to play and the call does nothing.
     */
    public void next()
    {
        PlayerInfoHolder hold = listController.next(currentPlaying);
        // forcePlayAgain lets the controller restart a track that matches the current one, e.g. a
        // single-track list played again.
        if(hold != null)
            play(hold, hold.forcePlayAgain);
    }

    public void previous()
    {
        PlayerInfoHolder hold = listController.previous(currentPlaying);
        if(hold != null)
            play(hold, hold.forcePlayAgain);
    }

    /**
     * The progress is passed unchanged to seekTo(); update() runs at once so the UI shows the new
     * position without waiting up to a second.
     */
    public void seek(int progress)
    {
        if(player != null)
        {
            player.seekTo(progress);
            update();
        }
    }

    /**
     * Runs on its own thread started by the constructor, not on either executor.
     */
    private Runnable updatePlayerInfo = new Runnable() {
        @Override
        public void run() {
            // Polls every UPDATE_INTERVAL ms until dispose shuts the executor down. An interrupt is
            // logged and polling continues.
            while(!executor.isShutdown()){
                update();

                try {
                    Thread.sleep(UPDATE_INTERVAL);
                    Thread.yield();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Reports state and position under the lock so a starter cannot reset the player between the
     * three reads.
     */
    private void update() {


        synchronized (playerSync) {
            if (player != null) {
                boolean isplaying = player.isPlaying();
                long dur = player.getDuration();
                long progress = player.getCurrentPosition();

                UIUpdater uiUpdater = UIUpdater.get(callBackGetter).setPlaying(isplaying);
                // The duration is sent only when positive, keeping the value play() already pushed
                // while a stream has not reported its length.
                if(dur > 0)
                    uiUpdater.setDuration(dur);

                uiUpdater.setProgress(progress).update();
                // The notification is rebuilt only when play state flips, e.g. at track end or
                // after an external pause, not on every one-second tick.
                if(isplaying != notificationIsPlaying)
                {
                    notificationIsPlaying = isplaying;
                    if(!isHandling)
                        notificate(getNotification(isplaying));
                }
            }
        }
    }

    private static final String
            AVRCP_META_CHANGED = "com.android.music.metachanged";

       private static final String
            AVRCP_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";

    /**
     * Last play state drawn in the notification; starts true and is set by getNotification() and
     * update().
     */
    private boolean notificationIsPlaying = true;

    /**
     * Broadcasts play state, duration and position under the play-state action for Bluetooth
     * remotes, reading the player under the lock.
     */
    private void bluetoothNotifyState()
    {
        synchronized (playerSync) {
            if (player != null) {
                boolean isplaying = player.isPlaying();
                long dur = player.getDuration();
                long progress = player.getCurrentPosition();

                Intent i = new Intent( AVRCP_PLAYSTATE_CHANGED );
                i.putExtra("playing",isplaying);
                i.putExtra("duration",dur);
                i.putExtra("position",progress);
                context.sendBroadcast(i);
            }
        }
    }

    private final LastfmAPI.CoverLoadListener coverLoadListener = new LastfmAPI.CoverLoadListener() {
        @Override
        public void onCoverLoaded(final String path, int ID) {
            // Accepts a cover only if it differs from the one already known and its ID equals the
            // current aid, so a late cover for an earlier track is dropped.
            if(path != null && currentPlaying != null && !path.equals(currentPlaying.coverPath) && ID == currentPlaying.aid) {
                currentPlaying.coverPath = path;
                final ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();//adding updating entry for player ui
                values.put("coverpath", path);
                // The new path is stored through the progress URI and pushed to the UI; the
                // notification is rebuilt with its current play state.
                resolver.update(ContractsPlayer.CONTENT_URI_PROGRESS, values, null,null);
                UIUpdater.get(callBackGetter)
                        .setCoverPath(path)
                        .update();
                if(!isHandling)
                {
                   notificate(getNotification(notificationIsPlaying));
                }
            }
        }

        @Override
        public void onCoverLoadError(String errMessage) {
        }
    };

    /**
     * Captures source, aid and owner id at the moment play() runs, so a later play() cannot change
     * what an already-queued start loads.
     */
    private class PlayerStarter implements Runnable
    {
        private final String source;
        private final long aid;
        private final long oid;
        public PlayerStarter(String source, long aid, long oid) {
            this.source = source;
            this.aid = aid;
            this.oid = oid;
        }

        /**
         * Returns the shared player to a state where a new data source can be set.
         */
        private void resetPlayer(NDPlayer player)
        {
            player.reset();
        }

        @Override
        public void run() {
            // Held for the reset and again for setting the source and prepare, so update() and
            // bluetoothNotifyState() never read a player that is being reset, but not during the
            // source resolution, whose network calls would hold them up. Starts are also
            // serialized by the single-thread executor.
            synchronized (playerSync) {
                if (player != null)
                    resetPlayer(player);
                else {
                    // The first start creates the player with its cache folder inside the audio
                    // folder and attaches the listeners once.
                    player = new NDPlayer(Extension.getAudioFolderPath() + File.separator + "ndcache" + File.separator, context);
                    initPlayer(player);
                }
            }
            try {
                String s = source;
                // Only sources starting with http are checked remotely; local paths are passed
                // through unchanged.
                if(s.startsWith("http"))
                {
                    try {
                        s = getAudioStreamUrl(source, aid, oid);
                    } catch (KException e) {
                        // On an API or JSON error s keeps the original source, so the stream is
                        // still attempted.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.v(TAG, "old:"+source);
                Log.v(TAG, "new:"+s);
                synchronized (playerSync) {
                    // A module disposed during the lookup has reset its player; nothing is played.
                    if (executor.isShutdown())
                        return;
                    player.setDataSource(s);
                    player.prepareAsync();//wait for onPrepared()
                }
            } catch (IOException e) {
                // An IOException, from the URL lookup or from setDataSource(), leaves the player
                // reset and unprepared, so nothing plays until another start.
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on backgroundWorker and always ends with a toast: the added text on success, a fixed
     * message when oid is 0, or the exception message on failure.
     */
    public void addToMyAudios(final long aid, final long oid) {
        backgroundWorker.execute(new Runnable() {
            @Override
            public void run() {
                String mess = context.getString(R.string.added);

                try {
                    if(oid != 0)
                        MuzApplication.getInstance().getVkApi().addAudio(aid, oid, 0);
                    else
                        mess = "you already have this audio";
                } catch (IOException e) {
                    e.printStackTrace();
                    mess = e.getMessage();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mess = e.getMessage();
                } catch (KException e) {
                    e.printStackTrace();
                    mess = e.getMessage();
                }

                final String m = mess;
                // The toast is posted to the main looper because this runnable runs on a worker
                // thread without one.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast t = Toast.makeText(context, m, Toast.LENGTH_SHORT);
                        t.show();
                    }
                });
            }
        });
    }

    /**
     * Probes the proposed URL with 10-second connect and read timeouts; an HTTP 200 with a
     * positive content length returns it as-is.
     */
    private String getAudioStreamUrl(String proposeurl, long aid, long oid) throws KException, IOException, JSONException {


        try {
            URL conurl = new URL(proposeurl);
            HttpURLConnection connection = (HttpURLConnection) conurl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            int contentLength = connection.getContentLength();
            connection.disconnect();
            if(contentLength > 0 && responseCode == HttpURLConnection.HTTP_OK) {
                Log.v(TAG, "use def url");
                //use propose url
                return proposeurl;
            }
        } catch (Exception e) {
            // Any failure of the probe is only logged and falls through to asking the API for a
            // new URL.
            e.printStackTrace();
        }

        List<String> list = new ArrayList<String>();
        // The API id joins owner id and audio id with an underscore, e.g. owner 42 and audio 7
        // give 42_7.
        list.add(oid + "_" + aid);
        List<Audio> res = MuzApplication.getInstance().getVkApi().getAudioById(list);
        // The first returned audio supplies the URL; with no result the original URL is returned
        // unchanged.
        if(res!=null && res.size()>=1)
            proposeurl = res.get(0).url;

        return proposeurl;
    }
}
