/*
 * Carries one track's details between the player, the playlist and the player-progress rows. Two
 * factory methods fill it from a cursor row: fromPlayerCursor from the player table, which stores
 * the cached flag, and fromWebPlayListCursor from the playlist table, which also stores the
 * playlist _id. PlayListController reads _id to find a track's neighbours and sets forcePlayAgain
 * under REPEATONE.
 */
package valreria.vkmuz.services.modules;

import android.database.Cursor;

public class PlayerInfoHolder {

    private final static String TAG = PlayerInfoHolder.class.getSimpleName();

    public long aid;
    public long ownerId;
    public String title;
    public String source;
    public String artist;
    public long duration;
    public String coverPath;
    public boolean forcePlayAgain = false;
    /**
     * -20 marks a holder not built from a playlist row; PlayListController sends "novalue" for any
     * negative _id.
     */
    private int _id = -20;

    public boolean isCached;

    public int get_id() {
        return _id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PlayerInfoHolder) {
            PlayerInfoHolder q = (PlayerInfoHolder) o;
            // Two holders are equal only when the track identity, the cached flag, the duration,
            // the three text fields and the playlist _id all match, so one track read from the
            // player table and from the playlist differs by _id and isCached.
            return aid == q.aid &&
                    ownerId == q.ownerId &&
                    isCached == q.isCached &&
                    duration == q.duration &&
                    source.equals(q.source) &&
                    title.equals(q.title) &&
                    artist.equals(q.artist)&&
                    q._id == _id;
        }
        return false;
    }

    public static PlayerInfoHolder fromPlayerCursor(Cursor c) {

        PlayerInfoHolder res = new PlayerInfoHolder();
        res.aid = (c.getLong(c.getColumnIndex("aid")));
        res.ownerId = (c.getLong(c.getColumnIndex("ownerid")));
        res.title = c.getString(c.getColumnIndex("title"));
        res.source = c.getString(c.getColumnIndex("path"));
        res.artist = c.getString(c.getColumnIndex("artist"));
        // the player table keeps milliseconds, the holder seconds
        res.duration = c.getLong(c.getColumnIndex("duration")) / 1000;
        res.isCached = c.getInt(c.getColumnIndex("cached")) == 1;
        return res;
    }

    public static PlayerInfoHolder fromWebPlayListCursor(Cursor c) {

        PlayerInfoHolder res = new PlayerInfoHolder();
        res._id = c.getInt(c.getColumnIndex("_id"));
        res.aid = (c.getLong(c.getColumnIndex("aid")));
        res.ownerId = (c.getLong(c.getColumnIndex("ownerid")));
        res.title = c.getString(c.getColumnIndex("title"));
        res.source = c.getString(c.getColumnIndex("path"));
        res.artist = c.getString(c.getColumnIndex("artist"));
        // The playlist duration is taken as stored, with no division by 1000, and isCached is
        // always false here.
        res.duration = c.getLong(c.getColumnIndex("duration"));
        res.isCached = false;
        return res;
    }

}
