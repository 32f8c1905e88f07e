package valreria.vkmuz.fragments;

import valreria.funtools.loader.ContentLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.adapters.CustomSpinnerAdapterWithAlbums;
import valreria.vkmuz.net.loader.WallLoader;

/**
 * Audio posts from a user's or group's wall.
 */
public class WallListPagerFragment extends AudioListPagerFragment {

    @Override
    protected String getPlayListId() {
        // One list per owner and group flag: uid 5, group false gives "5_" + WALL mode + "_false".
        return getUid() + "_" + CustomSpinnerAdapterWithAlbums.ContextMode.WALL + "_" + group;
    }

    @Override
    protected ContentLoader getContentLoader() {
        long ownerId = getUid();
        return new WallLoader(MuzApplication.getInstance().getVkApi(), ownerId, group, 50);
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
