/*
 * Shows tracks others are listening to, loaded by NowListenLoader with the value 50. canUseCache
 * is false, and the playlist id is "NOWLISTEN".
 */
package valreria.vkmuz.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import valreria.funtools.loader.ContentLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.net.loader.NowListenLoader;

public class NowListenFragment extends AbstractAudioListFragment {


    @Override
    protected String getPlayListId() {
        return "NOWLISTEN";
    }


    @Override
    protected ContentLoader getContentLoader() {
        return new NowListenLoader(MuzApplication.getInstance().getVkApi(), 50L);
    }

    @Override
    protected boolean canUseCache() {
        return false;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // A recreated view reuses the adapter already held; otherwise a fresh load starts.
        if (super.getActualAdapter() != null) {
            setAdapter(super.getActualAdapter());
        } else {
            super.setAdapterLoader();
        }
        initActionBar();
        return v;
    }

    @Override
    public String getTitle() {
        return MuzApplication.getInstance().getString(R.string.sharedbypeople);
    }

    private void initActionBar() {
        getAppCompatActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getAppCompatActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

}
