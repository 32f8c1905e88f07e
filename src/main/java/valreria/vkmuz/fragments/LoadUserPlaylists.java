/*
 * Replaces the stored audio albums of one user with the albums now returned by the API. It fetches
 * the albums, then builds one delete for every row with that userid, followed by one insert per
 * album. The operations are applied through CommonUtils with a chunk size of 100, and observers of
 * the playlists URI are notified afterwards. The network call and the provider writes run on
 * whatever thread calls run. Every exception is printed and nothing is returned, so a failure
 * leaves whatever the provider already holds.
 */
package valreria.vkmuz.fragments;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import valreria.vkmuz.DB.contentprovider.ContractsUserPlaylists;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.common.CommonUtils;

import com.perm.kate.api.Api;
import com.perm.kate.api.AudioAlbum;
import com.perm.kate.api.KException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

class LoadUserPlaylists implements Runnable {

    private long uid;

    LoadUserPlaylists(long uid){
        this.uid=uid;

    }

    @Override
    public void run() {
        Api api = MuzApplication.getInstance().getVkApi();
        try {
            // The uid and the values 0 and 100 are passed as given.
            ArrayList<AudioAlbum> audioAlbums = api.getAudioAlbums(uid, 0, 100);

            ContentResolver contentResolver = MuzApplication.getInstance().getContentResolver();
            ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
            String selection = "userid = ?";
            String[] selectionArgs = new String[]{String.valueOf(uid)};
            // The delete is placed first in the list so that it runs before the inserts; albums
            // that have gone away are removed and the rest are not duplicated.
            list.add(ContentProviderOperation.newDelete(ContractsUserPlaylists.CONTENT_URI)
                    .withSelection(selection, selectionArgs)
                    .build());

            for (AudioAlbum album : audioAlbums) {

                ContentValues val = new ContentValues();
                val.put("title", album.title);
                // Each row stores the owner's uid so that the delete above can find it on the next
                // run.
                val.put("userid", uid);
                val.put("albumid", album.album_id);

                list.add(ContentProviderOperation.newInsert(ContractsUserPlaylists.CONTENT_URI)
                        .withValues(val)
                        .build());


            }
            try {
                // notifyChange is reached only when the apply returns without throwing.
                CommonUtils.applyBigTransactionPartially(list, 100, contentResolver);
                contentResolver.notifyChange(ContractsUserPlaylists.CONTENT_URI, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (KException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
