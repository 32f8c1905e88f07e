package valreria.vkmuz.fragments;

import valreria.funtools.loader.ContentLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.adapters.CustomSpinnerAdapterWithAlbums;
import valreria.vkmuz.net.loader.WallLoader;

import com.perm.kate.api.Audio;

import java.util.List;

/**
 * Audio posts from a user's or group's wall.
 */
public class WallListPagerFragment extends AudioListPagerFragment {

    @Override
    protected String getPlayListId() {
        long u = getUid();
        // One list per owner and group flag: uid 5, group false gives "5_" + WALL mode + "_false".
        String playListId = u + "_" + CustomSpinnerAdapterWithAlbums.ContextMode.WALL.toString() + "_" + group;
        return playListId;
    }

    @Override
    protected ContentLoader getContentLoader() {
        long u = getUid();
        ContentLoader<List<Audio>> loader = new WallLoader(MuzApplication.getInstance().getVkApi(), u, group, 50);
        return loader;
    }

    /**
     * The loader pages by wall post while the stored rows count audios, so a stored list cannot
     * tell where the next page starts: the wall is loaded afresh.
     */
    @Override
    protected boolean canUseCache() {
        return false;
    }
}
