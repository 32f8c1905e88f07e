/*
 * Audio list for one album of a user or group, keyed by owner, album mode, album id and group
 * flag, and loaded 50 items at a time by AlbumLoader.
 */
package valreria.vkmuz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import valreria.funtools.loader.ContentLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.adapters.CustomSpinnerAdapterWithAlbums;
import valreria.vkmuz.net.loader.AlbumLoader;

public class PlayListPagerFragment extends AudioListPagerFragment {

    long aid;

    @Override
    protected String getPlayListId() {
        return getUid() + "_" + CustomSpinnerAdapterWithAlbums.ContextMode.ALBUM + "_" + aid + "_" + group;
    }

    @Override
    protected ContentLoader getContentLoader() {
        long ownerId = getUid();
        return new AlbumLoader(MuzApplication.getInstance().getVkApi(), ownerId, aid, group, 50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle b = getArguments();
        if (b != null) {
            // aid is set before super.onCreateView runs, so any getPlayListId or getContentLoader
            // call made from there sees it; without arguments it stays 0.
            aid = b.getLong("aid");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
