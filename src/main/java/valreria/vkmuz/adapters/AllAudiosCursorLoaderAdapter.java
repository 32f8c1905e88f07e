/*
 * Binds rows of the audio content provider to list items and stores newly loaded parts of an audio
 * list into that provider. onLoadedNewPart inserts a batch, notifies the audio URIs, then asks
 * BitRateManager for every track's bitrate. BitRateManager reads each file's HTTP content length
 * on a pool of ten threads, writes the computed bitrate back to the row, caches it and pushes it
 * to any registered ViewHolder showing that track. bindView rebinds text and cover only when the
 * track or its stored data changed, falling back to paths given through addCover and to
 * CoverManager. The holders table, guarded by holderSync, lets background results reach visible
 * rows.
 */
package valreria.vkmuz.adapters;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import valreria.funtools.imageloader.thread.ImageLoader;
import valreria.funtools.loader.LoaderSupportAdapterInterface;
import valreria.funtools.utils.PrefUtil;
import valreria.funtools.utils.TextUtils;
import valreria.vkmuz.DB.contentprovider.ContractsAudio;
import valreria.vkmuz.DB.contentprovider.ContractsAudioView;
import valreria.vkmuz.DB.contentprovider.ContractsPlaylistSession;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.common.AndroidUtils;
import valreria.vkmuz.common.BitrateUtil;
import valreria.vkmuz.common.CommonUtils;
import valreria.vkmuz.net.lastfm.cover.CoverManager;

import com.perm.kate.api.Audio;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Cursor rows must carry aid, ownerid, artist, title, duration, url, coverpath, audio_bitrate,
 * path, palyerpath and the added-by columns read below.
 */
public class AllAudiosCursorLoaderAdapter extends CursorAdapter implements LoaderSupportAdapterInterface<List<Audio>> {
    // view tag key holding the list position of the row's cover
    private final int POSTAG = 2143256126;
    /**
     * Written into the playlistid column of every row onLoadedNewPart inserts.
     */
    private String playListId;
    private View.OnClickListener popupButtonClickListener;

    /**
     * Set through setCurrentListView; cover taps do nothing while it is null.
     */
    private ListView list;

    /**
     * Empties a playlist: deletes all its audio rows, then inserts a session row with the playlist
     * id and the current time in milliseconds.
     */
    public static void clear(String playListId, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "playlistid = ?";
        String[] selargs = {playListId};
        contentResolver.delete(ContractsAudio.CONTENT_URI, selection, selargs);
        ContentValues cv = new ContentValues();
        cv.put("playlistid", playListId);
        cv.put("lasttime", System.currentTimeMillis());
        contentResolver.insert(ContractsPlaylistSession.CONTENT_URI, cv);
    }

    public void setCurrentListView(ListView list) {
        this.list = list;
    }


    /**
     * Cover paths keyed by aid only, filled by addCover and emptied on each notifyDataSetChanged;
     * initCover reads it only when the row's coverpath is null.
     */
    private SparseArray<String> covers = new SparseArray<String>();

    public AllAudiosCursorLoaderAdapter(Context context, Cursor c, String playListId, View.OnClickListener popupButtonClickListener) {
        super(context, c, true);
        this.playListId = playListId;
        this.popupButtonClickListener = popupButtonClickListener;
    }

    /**
     * Rebuilds an Audio from the row at position; returns null when CursorAdapter gives no cursor
     * for that position or the cursor has no rows or columns. Bitrate and added-by fields are not
     * copied.
     */
    public Object getItem(int position) {
        Audio audio = null;
        Object o = super.getItem(position);
        if (o != null) {
            Cursor c = (Cursor) o;
            if (c.getCount() > 0 && c.getColumnCount() > 0) {
                audio = new Audio();
                audio.aid = c.getInt(c.getColumnIndex("aid"));
                audio.owner_id = c.getInt(c.getColumnIndex("ownerid"));
                audio.artist = c.getString(c.getColumnIndex("artist"));
                audio.title = c.getString(c.getColumnIndex("title"));
                audio.duration = c.getInt(c.getColumnIndex("duration"));
                audio.url = c.getString(c.getColumnIndex("url"));
                audio.coverPath = c.getString(c.getColumnIndex("coverpath"));
            }
        }
        return audio;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // With no parent given to inflate, the root's layout_ attributes are not applied.
        LayoutInflater i = (LayoutInflater) MuzApplication.getInstance().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View convertView = i.inflate(R.layout.audio_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.artistText = (TextView) convertView
                .findViewById(R.id.result_item_artist);
        holder.titleText = (TextView) convertView
                .findViewById(R.id.result_item_title);
        holder.bitRateText = (TextView) convertView.findViewById(R.id.bitrate_text);
        holder.durationText = (TextView) convertView.findViewById(R.id.duration_text);
        holder.popupMenuButton = (ImageView) convertView.findViewById(R.id.item_popup_btn);
        holder.playAnimlayout = convertView.findViewById(R.id.playAnimLay);
        holder.addedDate = (TextView) convertView.findViewById(R.id.result_item_added_date);
        holder.addedUser = (TextView) convertView.findViewById(R.id.result_item_added_user);
        holder.cover = (ImageView) convertView.findViewById(R.id.itemcover);
        // A cover tap toggles the checked state of its row in list instead of opening the row; the
        // position comes from the POSTAG tag set in bindView.
        holder.cover.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Object tag = v.getTag(POSTAG);
                if (tag != null) {
                    int pos = (Integer) tag;
                    if (list != null) {
                        SparseBooleanArray checkedItemPositions = list.getCheckedItemPositions();
                        boolean checked = checkedItemPositions.get(pos);
                        list.setItemChecked(pos, !checked);
                    }
                }
            }

        });
        holder.cachedLay = convertView.findViewById(R.id.cachedLay);
        convertView.setTag(holder);

        // Registered so background bitrate results can find this view; the lock keeps this put
        // apart from the iteration in processReceivedBitRate.
        synchronized (holderSync) {
            holders.put(holder.id,holder);
        }


        return convertView;
    }

    /**
     * Lock for walking holders; Hashtable alone locks single calls, not an iteration over its
     * values.
     */
    private Object holderSync = new Object();
    /**
     * Holder of every view this adapter inflated, keyed by ViewHolder id.
     */
    private Hashtable<Long,ViewHolder> holders = new Hashtable<Long, ViewHolder>();

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The previous ids and stored values are kept so text and cover are rebound only when the
        // view now shows a different track, or its stored bitrate or cover path changed.
        final ViewHolder holder = (ViewHolder) view.getTag();
        int oldAid = holder.aid;
        int oldownerid = holder.owner_id;
        String oldStored = holder.stored;

        // A fresh holder has aid 0, owner id 0 and stored null, and stored is never null after
        // this line (bitrate 320 with no cover gives "320 null"), so the first bind of any view
        // always passes the rebind check below.
        holder.aid = cursor.getInt(cursor.getColumnIndex("aid"));
        holder.owner_id = cursor.getInt(cursor.getColumnIndex("ownerid"));
        holder.stored = cursor.getInt(cursor.getColumnIndex("audio_bitrate")) + " " + cursor.getString(cursor.getColumnIndex("coverpath"));

        // Stores the row position for the cover click handler on every bind, as the same track
        // can come back at another position.
        holder.cover.setTag(POSTAG, cursor.getPosition());

        // The cache path decides the cached marker; INVISIBLE keeps its space so the row layout
        // does not shift.
        holder.cachedPath = cursor.getString(cursor.getColumnIndex("path"));
        if (holder.cachedPath != null) {
            holder.cachedLay.setVisibility(View.VISIBLE);
        } else {
            holder.cachedLay.setVisibility(View.INVISIBLE);
        }


        // A non-null palyerpath marks the playing track and loops its three animated bars;
        // otherwise the animation layout is hidden with GONE.
        String playerPath = cursor.getString(cursor.getColumnIndex("palyerpath"));

        if (playerPath != null) {
            holder.playAnimlayout.setVisibility(View.VISIBLE);

            ImageView p1 = (ImageView) holder.playAnimlayout.findViewById(R.id.playAnimPalka1);
            ImageView p2 = (ImageView) holder.playAnimlayout.findViewById(R.id.playAnimPalka2);
            ImageView p3 = (ImageView) holder.playAnimlayout.findViewById(R.id.playAnimPalka3);


            // Each bar's background must be an AnimationDrawable or these casts fail;
            // setOneShot(false) makes them loop.
            AnimationDrawable anim1 = (AnimationDrawable) p1.getBackground();
            AnimationDrawable anim2 = (AnimationDrawable) p2.getBackground();
            AnimationDrawable anim3 = (AnimationDrawable) p3.getBackground();
            anim1.setOneShot(false);
            anim2.setOneShot(false);
            anim3.setOneShot(false);

            anim1.start();
            anim2.start();
            anim3.start();
        } else {
            holder.playAnimlayout.setVisibility(View.GONE);
        }


        // Text, bitrate, cover and listeners are rebound only when aid, owner id or the row's stored
        // bitrate and cover path differ from what this view showed before.
        if (holder.aid != oldAid || holder.owner_id != oldownerid || !holder.stored.equals(oldStored)) {

            String artist = cursor.getString(cursor.getColumnIndex("artist"));

            int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            long bitrate = cursor.getInt(cursor.getColumnIndex("audio_bitrate"));
            String url = cursor.getString(cursor.getColumnIndex("url"));

            // A stored bitrate below 1 counts as unknown: the cached value is used if present,
            // otherwise a background lookup starts and 0 comes back.
            if (bitrate < 1) {
                bitrate = bitRateManager.getBitRate(holder.aid, holder.owner_id, url, duration);
            }


            String title = cursor.getString(cursor.getColumnIndex("title"));
            String coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));

            long addeddate = cursor.getLong(cursor.getColumnIndex("addeddate"));

            // Final so the click listener below keeps this row's user id; the listener is replaced
            // on each rebind.
            final long addeduserid = cursor.getLong(cursor.getColumnIndex("addeduserid"));
            String addedbyusername = cursor.getString(cursor.getColumnIndex("addedusername"));
            // The added-by line shows only when the row has a user name; a click passes uid, group
            // false and the name to the fragment mediator, if one is set.
            if (addedbyusername != null) {
                holder.addedDate.setVisibility(View.VISIBLE);
                holder.addedUser.setVisibility(View.VISIBLE);

                holder.addedDate.setText(AndroidUtils.getAddedDate(addeddate) + " by ");
                holder.addedUser.setText(addedbyusername);
                holder.addedUser.setPaintFlags(holder.addedUser.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.addedUser.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putLong("uid", addeduserid);
                        b.putBoolean("group", false);
                        b.putString("title", addedbyusername);
                        if (MuzApplication.getInstance().getFragmentMediator() != null) {
                            MuzApplication.getInstance().getFragmentMediator().friendClick(b);
                        }
                    }
                });
            } else {
                holder.addedDate.setVisibility(View.GONE);
                holder.addedUser.setVisibility(View.GONE);
            }

            holder.artistText.setText(artist);
            holder.titleText.setText(title);

            // A bitrate of 0 hides the label; a background result later shows it with its text on
            // the holder.
            if (bitrate > 0) {
                holder.bitRateText.setVisibility(View.VISIBLE);
                holder.bitRateText.setText(BitrateUtil.formatBitrateToString(bitrate));
            } else {
                holder.bitRateText.setVisibility(View.GONE);
                holder.bitRateText.setText("");
            }

            holder.durationText.setText(TextUtils.formatTimeToMinutesText(duration));

            // The holder is the button's tag, giving the shared popup listener this row's data.
            holder.popupMenuButton.setTag(holder);
            holder.popupMenuButton.setOnClickListener(popupButtonClickListener);

            // oldAid is passed so initCover can call cancelLoad for the track this view showed
            // before.
            initCover(holder, artist, title, coverPath, oldAid);
        }

    }


    /**
     * Paths from addCover therefore last only until the next data change.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        covers.clear();
    }

    /**
     * Keyed by aid alone; initCover uses the entry only while the row's coverpath is null.
     */
    public void addCover(int aid, String path) {
        covers.put(aid, path);
    }

    /**
     * Starts a load only when the cover view's loader tag differs from the tag for path, so
     * rebinding with the same image does not reload it; a different pending load is cancelled
     * first.
     */
    public void setCover(ViewHolder holder, String path) {
        ImageLoader imageLoader = MuzApplication.getInstance().getImageLoader();

        Object tag = holder.cover.getTag(ImageLoader.TAG_KEY);

        if (!imageLoader.getTagValue(path).equals(tag)) {
            imageLoader.cancelForce(holder.cover);
            imageLoader.load(path, holder.cover, null);
        }
    }


    private void initCover(ViewHolder holder, String artist, String title, String coverPath, int oldAid) {
        final CoverManager coverManager = CoverManager.getInstance();

        // Row path first, then a path given through addCover.
        if (coverPath == null) {
            coverPath = covers.get(holder.aid);
        }

        // A path whose file is gone triggers CoverManager.checkAll on the content resolver and is
        // then treated as no cover.
        if (coverPath != null) {
            File f = new File(coverPath);
            if (!f.exists()) {
                coverManager.checkAll(MuzApplication.getInstance().getContentResolver());
                coverPath = null;
            }
        }

        if (coverPath != null) {
            setCover(holder, coverPath);
        } else {
            // Shows the placeholder, then, unless the coversdisabled preference is true (default
            // false), calls cancelLoad with the previous aid and loadCover with this row's title,
            // artist and aid.
            holder.cover.setImageResource(R.drawable.nocover);

            boolean disabledCovers = PrefUtil.getDefaultSharedPreferencesInMustiProcess(MuzApplication.getInstance()).getBoolean("coversdisabled", false);
            if (!disabledCovers) {
                coverManager.cancelLoad(oldAid);
                coverManager.loadCover(title, artist, null, holder.aid, true);
            }
        }
    }

    public static class ViewHolder {
        /**
         * Shared counter from which each new holder takes the next id.
         */
        private static long count;
        /**
         * Key of this holder in holders, counted at creation, so holders made in the same
         * millisecond keep their own keys.
         */
        private final long id = count++;
        public TextView artistText;
        public TextView titleText;
        public TextView durationText;
        public TextView bitRateText;
        public ImageView popupMenuButton;
        public View playAnimlayout;
        public TextView addedDate;
        public ImageView cover;
        public int aid;
        public int owner_id;
        public String cachedPath;
        public View cachedLay;
        public TextView addedUser;
        /**
         * The row's stored bitrate and cover path this view was last bound with.
         */
        public String stored;
    }


    /**
     * Does nothing for an empty list. Each Audio becomes one insert for playListId; filelength
     * goes into audio_bitrate, the add date only when newsItem is set, and the adder's
     * space-joined first and last name and uid only when addedBy is set.
     */
    public void onLoadedNewPart(List<Audio> audios) {
        if (audios.size() >= 1) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (Audio a : audios) {
                ContentValues v = new ContentValues();
                v.put("aid", a.aid);
                v.put("ownerid", a.owner_id);
                v.put("duration", a.duration);
                v.put("artist", a.artist);
                v.put("title", a.title);
                v.put("audio_bitrate", a.filelength);
                v.put("url", a.url);
                v.put("playlistid", playListId);
                if (a.newsItem != null) {
                    v.put("addeddate", a.newsItem.date);
                }

                if (a.addedBy != null) {
                    v.put("addedusername", a.addedBy.first_name + " " + a.addedBy.last_name);
                    v.put("addeduserid", a.addedBy.uid);
                }
                operations.add(ContentProviderOperation.newInsert(ContractsAudio.CONTENT_URI).withValues(v).build());
            }
            try {
                ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
                // Inserts are applied in parts of 100, then both the audio table and audio view
                // URIs are notified so cursors over either reload; a failure is only printed.
                CommonUtils.applyBigTransactionPartially(operations, 100, contentResolver);
                contentResolver.notifyChange(ContractsAudio.CONTENT_URI, null);
                contentResolver.notifyChange(ContractsAudioView.CONTENT_URI, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

            // Asks for every loaded track's bitrate even if the insert failed; each track not yet
            // in the table queues a Getter.
            for (Audio a : audios)
            {
                bitRateManager.getBitRate(a.aid, a.owner_id, a.url, a.duration);
            }

        }
    }

    private BitRateManager bitRateManager = new BitRateManager();

    private class BitRateManager {
        /**
         * At most ten lookups run at once; more wait in the pool's queue.
         */
        private ExecutorService ex = Executors.newFixedThreadPool(10);
        {
            // Idle threads end after a second, so a discarded adapter leaves none behind.
            ((ThreadPoolExecutor) ex).setKeepAliveTime(1, TimeUnit.SECONDS);
            ((ThreadPoolExecutor) ex).allowCoreThreadTimeOut(true);
        }

        /**
         * Bitrates already computed, keyed by getKey; a track missing here is scheduled again on
         * every request.
         */
        public Hashtable<String, Long> table = new Hashtable<String, Long>();

        public long getBitRate(long aid, long oid, String url, long duration) {
            Long v = table.get(getKey(aid, oid));
            if (v != null) {
                return v;
            } else {
                // not known yet: compute it in the background and report 0 for now
                ex.execute(new Getter(aid, oid, url, duration));
                return 0;
            }
        }

        /**
         * Example: aid 12 and owner -5 give the key "12_-5".
         */
        private String getKey(long aid, long oid) {
            return aid + "_" + oid;
        }

        /**
         * Caches the value first, then under holderSync posts a label update to every holder now
         * bound to this track; View.post moves the update to the UI thread, as this runs on a pool
         * thread.
         */
        private void processReceivedBitRate(long aid, long oid, long bitrate) {
            table.put(getKey(aid, oid), bitrate);
            synchronized (holderSync)
            {
                final Collection<ViewHolder> values = holders.values();
                for (ViewHolder h : values)
                {
                    if (h.aid == aid && h.owner_id == oid)
                    {
                        final TextView bitRateText = h.bitRateText;

                        bitRateText.post(new Runnable() {
                            public void run() {
                                bitRateText.setVisibility(View.VISIBLE);
                                bitRateText.setText(BitrateUtil.formatBitrateToString(bitrate));
                            }
                        });

                    }
                }
            }

        }

        /**
         * Computes one track's bitrate from the size the server reports for its url.
         */
        private class Getter implements Runnable {
            private final long aid;
            private final long oid;
            private final String url;
            private final long duration;

            private Getter(long aid, long oid, String url, long duration) {
                this.aid = aid;
                this.oid = oid;
                this.url = url;
                this.duration = duration;

            }

            public void run() {
                // Tracks with duration below 1 are skipped, which keeps the division below from
                // dividing by zero; they never get a table entry.
                if (duration >=1) {
                    try {
                        URL u = new URL(url);
                        HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
                        urlConnection.connect();

                        // Only the response headers are needed: the content length is read and the
                        // connection closed without reading the body.
                        int contentLength = urlConnection.getContentLength();
                        urlConnection.disconnect();

                        ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();

                        String selection = "aid = ? AND ownerid = ?";
                        String[] args = {String.valueOf(aid), String.valueOf(oid)};
                        ContentValues val = new ContentValues();
                        // Bytes times 8 over duration: 4,000,000 bytes with duration 200 give
                        // 160000. The update matches aid and owner id only, so every playlist's
                        // row for the track gets the value.
                        long bitrate = contentLength * 8 / duration;
                        val.put("audio_bitrate", String.valueOf(bitrate));
                        contentResolver.update(ContractsAudio.CONTENT_URI, val, selection, args);
                        processReceivedBitRate(aid, oid, bitrate);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


            }
        }
    }
}
