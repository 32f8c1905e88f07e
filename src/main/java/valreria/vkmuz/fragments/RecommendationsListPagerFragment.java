/*
 * Audio recommendations for a user or group, keyed by owner, recommendation mode and group flag,
 * and fetched 100 at a time by RecommendAudiosLoader.
 */
package valreria.vkmuz.fragments;

import valreria.funtools.loader.ContentLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.adapters.CustomSpinnerAdapterWithAlbums;
import valreria.vkmuz.net.loader.RecommendAudiosLoader;

public class RecommendationsListPagerFragment extends AudioListPagerFragment {

    @Override
    protected String getPlayListId() {
        return getUid() + "_" + CustomSpinnerAdapterWithAlbums.ContextMode.RECOMENDATIONS + "_" + group;
    }

    @Override
    protected ContentLoader getContentLoader() {
        long ownerId = getUid();
        return new RecommendAudiosLoader(MuzApplication.getInstance().getVkApi(), ownerId, group, 100L);
    }


}
