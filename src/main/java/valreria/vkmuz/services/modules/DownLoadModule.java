/*
 * Runs the download queue stored in the downloads table, one content check at a time. init
 * registers an observer on that table, and each change calls checkBaseTasks. checkBaseTasks
 * cancels worker tasks whose rows are gone, starts at most one new download, and keeps the queue
 * notification up to date. The worker reports back through onProgressChange and onDownloadError. A
 * finished file becomes a row in the cached table and is handed to the media scanner. startHandle
 * and stopHandle decide whether the ongoing notification may be shown.
 */
package valreria.vkmuz.services.modules;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.webkit.MimeTypeMap;

import valreria.vkmuz.DB.contentprovider.ContractsCached;
import valreria.vkmuz.DB.contentprovider.ContractsDownloads;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VKMuz;
import valreria.vkmuz.common.CursorUtils;
import valreria.vkmuz.common.Disposable;
import valreria.vkmuz.common.Extension;
import valreria.vkmuz.core.InternetConnectionDetector;
import valreria.vkmuz.net.lastfm.cover.CoverManager;
import valreria.vkmuz.services.VKMusicService;
import valreria.vkmuz.services.modules.download.FileDownloadWorker;

import com.perm.kate.api.Audio;

import java.util.ArrayList;
import java.util.List;

public class DownLoadModule implements Disposable, FileDownloadWorker.CallBack {

    private final static String TAG = DownLoadModule.class.getSimpleName();

    private final static int NOTIFICATION_ID = 124;

    /**
     * While true, checkBaseTasks leaves the notification alone; startHandle has already cancelled
     * it and stopHandle restores it.
     */
    private boolean handled;

    /**
     * Row count of the downloads table at the last check; it is shown as the queue size in the
     * notification text.
     */
    private int lastBaseTasksCount = 0;
    private FileDownloadWorker worker;
    private final Context context;
    private final InternetConnectionDetector connectionDetector;
    private MyObserver observer;
    private VKMusicService service;
    private VKMusicService.UICallBackGetter callBackGetter;

    public DownLoadModule(VKMusicService service, Context context, InternetConnectionDetector connectionDetector, VKMusicService.UICallBackGetter callBackGetter) {
        this.service = service;
        this.context = context;
        this.connectionDetector = connectionDetector;
        this.callBackGetter = callBackGetter;

        worker = new FileDownloadWorker();
        worker.setCallBack(this);
    }

    public void init(Handler handler) {
        // Drops the observer from any earlier init, so calling init twice does not register two
        // observers that would each run checkBaseTasks.
        if (observer != null) context.getContentResolver().unregisterContentObserver(observer);
        observer = new MyObserver(handler);
        context.getContentResolver().registerContentObserver(ContractsDownloads.CONTENT_URI, false, observer);
        // Picks up rows already queued before the observer was registered, because they would
        // raise no change.
        checkBaseTasks();
    }

    @Override
    public void dispose() {
        if (observer != null)
            context.getContentResolver().unregisterContentObserver(observer);
    }

    private Notification getNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(MuzApplication.getInstance())
                        .setSmallIcon(R.drawable.ic_notification_download).setContentTitle(context.getString(R.string.caching_notification_title))
                        .setContentText(context.getString(R.string.in_queue) + " " + lastBaseTasksCount + " " + context.getString(R.string.items));

        Intent resultIntent = new Intent(MuzApplication.getInstance(), VKMuz.class);
        // The activity receives the fragment key and an empty args bundle so it opens straight on
        // the load queue.
        resultIntent.putExtra("activefragment", "loadqueue");
        resultIntent.putExtra("args", new Bundle());
        // Extras do not count when Android compares intents, so the intent's own URI is put into
        // its data to make it differ by content; FLAG_CANCEL_CURRENT then swaps any older
        // PendingIntent for this one.
        resultIntent.setData(Uri.parse(resultIntent.toUri(Intent.URI_INTENT_SCHEME)));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(MuzApplication.getInstance());
        stackBuilder.addParentStack(VKMuz.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        return mBuilder.build();
    }

    private void notificate(Notification notification) {
        NotificationManager mNotificationManager = (NotificationManager) MuzApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Setting flags to only FLAG_NO_CLEAR keeps the queue notification from being cleared by
        // the user, and every other flag is dropped; reposting under the fixed NOTIFICATION_ID
        // replaces the earlier one instead of stacking.
        notification.flags = Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void startHandle() {
        handled = true;
        NotificationManager nManager = (NotificationManager) MuzApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancel(NOTIFICATION_ID);
    }

    public void stopHandle() {
        handled = false;
        // The notification is restored only when the last check found queued rows; with an empty
        // queue nothing is posted.
        if (lastBaseTasksCount > 0) notificate(getNotification());
    }

    public void onConnectionRestored() {
        // Re-reads the queue so that rows skipped while offline get a worker task again.
        checkBaseTasks();
    }

    /**
     * Called from init, from the table observer and when the connection returns, so it must
     * tolerate a queue that is unchanged since the last call.
     */
    private void checkBaseTasks() {

        ContentResolver resolver = context.getContentResolver();

        String[] projection = new String[]{"aid", "oid",
                "title", "artist", "duration",
                "url"};

        String sel = null;
        String[] selargs = null;
        Cursor c = resolver.query(ContractsDownloads.CONTENT_URI, projection, sel, selargs, null);

        // Passing every queued aid to cleanTasks cancels worker tasks whose rows are gone. For
        // example, with tasks for aids 5 and 7 and only row 7 left, task 5 is cancelled.
        if (!CursorUtils.isEmpty(c)) {
            lastBaseTasksCount = c.getCount();
            worker.cleanTasks(parseCursor(c));
        } else {
            lastBaseTasksCount = 0;
        }

        // Stops at the first row the worker accepts, so at most one new download starts per check;
        // rows already in the worker return false and the cursor moves on until it reaches the
        // last row.
        if (!CursorUtils.isEmpty(c))
            while (!addTaskForDownload(c))
                if (!c.isLast()) c.moveToNext();
                else break;

        CursorUtils.safeClose(c);

        // Posts the notification while rows remain and cancels it when the queue is empty, so it
        // disappears after the last row is deleted.
        if (!handled) {
            if (lastBaseTasksCount > 0) notificate(getNotification());
            else {
                NotificationManager nManager = (NotificationManager) MuzApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                nManager.cancel(NOTIFICATION_ID);
            }
        }
    }

    /**
     * Gathers the aid of each row as a boxed Long, because cleanTasks matches keys with equals and
     * the worker is keyed by the same Long aids. The cursor is left on the last row.
     */
    private List<Object> parseCursor(Cursor c) {

        List<Object> res = new ArrayList<>();

        if (!CursorUtils.isEmpty(c) && c.getCount() > 0) {

            c.moveToFirst();
            while (!c.isLast()) {
                res.add(c.getLong(c.getColumnIndex("aid")));
                c.moveToNext();
            }

            // The while loop stops before reading the last row, so its aid is added here; a
            // one-row cursor goes straight to this line.
            res.add(c.getLong(c.getColumnIndex("aid")));

        }

        return res;

    }

    /**
     * Returns true only when a new download was handed to the worker; a row whose aid already has
     * a task is skipped and returns false.
     */
    private boolean addTaskForDownload(Cursor c) {

        FileDownloadWorker.FileInfoHolder holder = new FileDownloadWorker.FileInfoHolder();
        holder.aid = (c.getLong(c.getColumnIndex("aid")));
        holder.oid = (c.getLong(c.getColumnIndex("oid")));
        holder.defurl = c.getString(c.getColumnIndex("url"));
        holder.audio = new Audio();
        holder.audio.duration = c.getLong(c.getColumnIndex("duration"));
        holder.audio.title = c.getString(c.getColumnIndex("title"));
        holder.audio.artist = c.getString(c.getColumnIndex("artist"));

        if (!worker.hasTask(holder.aid)) {

            String art = c.getString(c.getColumnIndex("artist"));
            String tit = c.getString(c.getColumnIndex("title"));
            // The file path is built from the title alone.
            holder.path = Extension.getAudioPath(tit);

            worker.download(holder);
            // The cover thumbnail is keyed by the aid cast to int, so only its low 32 bits are
            // used.
            CoverManager.getInstance().loadThumb(tit, art, null, (int) holder.aid);

            return true;
        }

        return false;

    }

    @Override
    public void onProgressChange(long downloadedBytes, long size, FileDownloadWorker.FileInfoHolder holder) {

        ContentResolver resolver = context.getContentResolver();

        String sel = "aid = ?";
        String[] selargs = new String[]{String.valueOf(holder.aid)};

        ContentValues val = new ContentValues();
        val.put("downloaded", downloadedBytes);
        val.put("length", size);

        // An update count below 1 means no downloads row has this aid any more, so the download is
        // cancelled.
        int updated = resolver.update(ContractsDownloads.CONTENT_URI_PROGRESS, val, sel, selargs);

        if (updated < 1)
            worker.cancel(holder.aid);

        sendProgressBroadcast(holder, downloadedBytes, size);

        // Completion is detected as exact equality between bytes received and total size, checked
        // on every progress report.
        if (size == downloadedBytes)
            succesLoad(holder, downloadedBytes);
    }

    private void sendProgressBroadcast(FileDownloadWorker.FileInfoHolder holder, long downloaded, long length) {

        Intent intent = new Intent("LOADING_UPDATED_PROGRESS");
        intent.putExtra("aid", holder.aid);
        intent.putExtra("downloaded", downloaded);
        intent.putExtra("length", length);

        context.sendBroadcast(intent);

    }

    private void succesLoad(FileDownloadWorker.FileInfoHolder holder, long downloadedBytes) {

        ContentResolver resolver = context.getContentResolver();

        String sel = "aid = ?";
        String[] selargs = new String[]{String.valueOf(holder.aid)};

        // The downloads row is removed first, so the track leaves the queue before it shows up in
        // the cached table.
        resolver.delete(ContractsDownloads.CONTENT_URI, sel, selargs);

        if (holder.audio != null) {
            ContentValues val = new ContentValues();

            val.put("aid", holder.aid);
            val.put("ownerid", holder.oid);
            val.put("duration", holder.audio.duration);
            long bitrate = 0;
            // The duration > 1 check prevents division by zero. Bitrate is bits per unit of
            // duration: 4,000,000 bytes over a duration of 200 gives 8 × 4,000,000 / 200 =
            // 160,000.
            if (holder.audio.duration > 1)
                bitrate = 8 * downloadedBytes / holder.audio.duration;
            val.put("cached_bitrate", bitrate);
            val.put("path", holder.path);
            val.put("title", holder.audio.title);
            val.put("artist", holder.audio.artist);
            resolver.insert(ContractsCached.CONTENT_URI, val);

            // The observer registered in init listens on CONTENT_URI, so this notification
            // triggers checkBaseTasks and the next queued row starts downloading.
            resolver.notifyChange(ContractsDownloads.CONTENT_URI, null);
            resolver.notifyChange(ContractsDownloads.CONTENT_URI_PROGRESS, null);
        }
        long currentAid = service.getPlayerModule().getCurrentPlaying().aid;
        // If the finished track is the one now playing, the UI is told that it is cached and given
        // its local path.
        if (currentAid == holder.aid) {
            UIUpdater.get(callBackGetter).setCached(true).setPath(holder.path).update();
        }


        //media scan
        MediaScannerConnection.scanFile(context, new String[]{holder.path},
                new String[]{MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension("mp3")},
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    public void onMediaScannerConnected() {
                    }

                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Waits 2 s on the calling thread, then retries the same holder whenever any connection
     * exists, with no retry limit. When disconnected, onConnectionRestored picks the row up again
     * through checkBaseTasks. An interrupt during the wait ends it without a retry.
     */
    @Override
    public void onDownloadError(FileDownloadWorker.FileInfoHolder holder, String errMsg) {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return;
        }
        if (connectionDetector.getConnectionType() != InternetConnectionDetector.ConnectionType.DISCONNECTED)
            worker.download(holder);
    }

    /**
     * The Handler passed to init decides which thread the onChange callbacks, and so
     * checkBaseTasks, run on.
     */
    private class MyObserver extends ContentObserver {

        public MyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form is sent to the two-argument one, so both callback forms end in
            // a single checkBaseTasks.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

            checkBaseTasks();

        }
    }

}
