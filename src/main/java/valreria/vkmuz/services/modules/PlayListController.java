/*
 * Picks the next or previous playlist track for the player. It first reads the repeat mode and the
 * shuffle flag from the player-progress row. REPEATONE replays the current holder. Otherwise the
 * playlist provider is asked for the neighbouring row, and with REPEAT it wraps around to the
 * first or last row. A null result means playback has nowhere to go.
 */
package valreria.vkmuz.services.modules;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import valreria.vkmuz.DB.contentprovider.ContractsPlayList;
import valreria.vkmuz.DB.contentprovider.ContractsPlayer;
import valreria.vkmuz.common.CursorUtils;
import valreria.vkmuz.common.Disposable;
import valreria.vkmuz.enums.RepeatState;

public class PlayListController implements Disposable {

    private final Context context;

    public PlayListController(Context context) {
        this.context = context;
    }

    @Override
    public void dispose() {

    }

    public RepeatState getRepeatState() {
        // NONE is the default when the player-progress query gives no row.
        RepeatState repeat = RepeatState.NONE;
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();

        String[] proj = new String[]{"repeatactive"};
        Cursor c = contentResolver.query(ContractsPlayer.CONTENT_URI_PROGRESS, proj, null, null, null);

        if (!CursorUtils.isEmpty(c)) {

            repeat = RepeatState.getByInt(c.getInt(c.getColumnIndex("repeatactive")));

        }
        CursorUtils.safeClose(c);
        return repeat;
    }

    public boolean isShuffle() {
        boolean shuffle = false;
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();

        String[] proj = new String[]{"shuffleactive"};
        Cursor c = contentResolver.query(ContractsPlayer.CONTENT_URI_PROGRESS, proj, null, null, null);

        if (!CursorUtils.isEmpty(c)) {

            // Only the stored value 1 counts as shuffle on; any other value counts as off.
            shuffle = c.getInt(c.getColumnIndex("shuffleactive")) == 1;

        }
        CursorUtils.safeClose(c);
        return shuffle;
    }

    /**
     * Returns the same holder with forcePlayAgain set under REPEATONE, a new holder built from a
     * playlist row, or null when current is null or no next row exists without REPEAT.
     */
    public PlayerInfoHolder next(PlayerInfoHolder current) {
        RepeatState repeat = getRepeatState();

        Cursor c;

        if (repeat == RepeatState.REPEATONE && current != null)
            current.forcePlayAgain = true;
        else {

            boolean shuffle = isShuffle();

            if (current != null) {

                ContentResolver resolver = context.getContentResolver();

                // The selection is "true" only while shuffle is on, and the sort argument carries
                // the direction ">". The selection arguments name the current track by aid, owner
                // and playlist _id.
                String sel = shuffle ? "true" : null;
                String[] selargs = new String[] {String.valueOf(current.aid), String.valueOf(current.ownerId),
                        current.get_id() < 0 ? "novalue" : String.valueOf(current.get_id())};

                c = resolver.query(ContractsPlayList.CONTENT_URI, null, sel, selargs, ">");

                if (!CursorUtils.isEmpty(c)) {
                    current = PlayerInfoHolder.fromWebPlayListCursor(c);
                    CursorUtils.safeClose(c);
                } else{
                    CursorUtils.safeClose(c);
                    // At the end of the list only REPEAT wraps around: the first row by playorder
                    // when shuffled, or by _id otherwise. An empty playlist gives null.
                    if (repeat == RepeatState.REPEAT) {
                        if (shuffle) {
                            c = resolver.query(ContractsPlayList.CONTENT_URI, null, null, null, "playorder");

                            if (!CursorUtils.isEmpty(c)) {
                                current = PlayerInfoHolder.fromWebPlayListCursor(c);
                                CursorUtils.safeClose(c);
                            } else {
                                CursorUtils.safeClose(c);
                                current = null;
                            }
                        } else {
                            c = resolver.query(ContractsPlayList.CONTENT_URI, null, null, null, BaseColumns._ID);
                            if (!CursorUtils.isEmpty(c)) {
                                current = PlayerInfoHolder.fromWebPlayListCursor(c);
                                CursorUtils.safeClose(c);
                            } else {
                                CursorUtils.safeClose(c);
                                current = null;
                            }
                        }
                    }
                    else    current = null;
                }
            } else current = null;

        }

        return current;

    }

    /**
     * Mirrors next with the direction "<"; under REPEAT with no earlier row, descending order
     * makes the last row the result.
     */
    public PlayerInfoHolder previous(PlayerInfoHolder current) {

        RepeatState repeat = getRepeatState();

        Cursor c;

        if (repeat == RepeatState.REPEATONE && current != null)
            current.forcePlayAgain = true;
        else {

            boolean shuffle = isShuffle();

            if (current != null) {

                ContentResolver resolver = context.getContentResolver();

                String sel = shuffle ? "true" : null;
                String[] selargs = new String[] {String.valueOf(current.aid), String.valueOf(current.ownerId),
                        current.get_id() < 0 ? "novalue" : String.valueOf(current.get_id())};

                c = resolver.query(ContractsPlayList.CONTENT_URI, null, sel, selargs, "<");

                if (!CursorUtils.isEmpty(c)) {
                    current = PlayerInfoHolder.fromWebPlayListCursor(c);
                    CursorUtils.safeClose(c);
                } else{
                    CursorUtils.safeClose(c);
                    if (repeat == RepeatState.REPEAT) {
                        if (shuffle) {
                            c = resolver.query(ContractsPlayList.CONTENT_URI, null, null, null,
                                    "playorder" + " DESC");

                            if (!CursorUtils.isEmpty(c)) {
                                current = PlayerInfoHolder.fromWebPlayListCursor(c);
                                CursorUtils.safeClose(c);
                            } else {
                                CursorUtils.safeClose(c);
                                current = null;
                            }
                        } else {
                            c = resolver.query(ContractsPlayList.CONTENT_URI, null, null, null,
                                    BaseColumns._ID + " DESC");
                            if (!CursorUtils.isEmpty(c)) {
                                current = PlayerInfoHolder.fromWebPlayListCursor(c);
                                CursorUtils.safeClose(c);
                            } else {
                                CursorUtils.safeClose(c);
                                current = null;
                            }
                        }
                    }
                    else    current = null;
                }


            } else current = null;

        }

        return current;
    }
}
