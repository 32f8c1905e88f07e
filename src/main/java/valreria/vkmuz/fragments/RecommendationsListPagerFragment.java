package valreria.vkmuz.fragments;

import valreria.funtools.loader.ContentLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.adapters.CustomSpinnerAdapterWithAlbums;
import valreria.vkmuz.net.loader.RecommendAudiosLoader;

import com.perm.kate.api.Audio;

import java.util.List;

/**
 * Recommended audios for a user or group.
 */
public class RecommendationsListPagerFragment extends AudioListPagerFragment {

    @Override
    protected String getPlayListId() {
        long u = getUid();
        // No album part, so there is one list per owner and group flag: uid 5, group true gives
        // "5_" + RECOMENDATIONS mode + "_true".
        String playListId = u + "_" + CustomSpinnerAdapterWithAlbums.ContextMode.RECOMENDATIONS.toString() + "_" + group;
        return playListId;
    }

    @Override
    protected ContentLoader getContentLoader() {
        long u = getUid();
        ContentLoader<List<Audio>> loader = new RecommendAudiosLoader(MuzApplication.getInstance().getVkApi(), u, group, 100L);
        return loader;
    }


}
