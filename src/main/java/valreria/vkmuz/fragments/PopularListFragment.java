/*
 * Shows popular audio, 100 items per load, filtered by the genre chosen from an action bar list.
 * The genre code is static, so every instance shares the last choice and it survives recreating
 * the fragment. Choosing a genre updates the code and restarts the loader, which changes both the
 * playlist id and the loader's filter.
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
import valreria.vkmuz.adapters.CustomSpinnerAdapter;
import valreria.vkmuz.net.loader.PopularAudiosLoader;

public class PopularListFragment extends AbstractAudioListFragment {

    private static int genreCode = 0;
    /**
     * Swallows the first navigation callback after initActionBar, so setting up the list does not
     * trigger a reload.
     */
    private boolean firespinner = false;

    @Override
    protected String getPlayListId() {
        // Genre code 3, for example, gives "POPU_3", so each genre gets its own playlist id.
        return "POPU_" + genreCode;
    }

    @Override
    protected ContentLoader getContentLoader() {
        return new PopularAudiosLoader(MuzApplication.getInstance().getVkApi(), 100, genreCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Reuses an existing adapter when the superclass still holds one, and only starts a fresh
        // load otherwise.
        if (super.getActualAdapter() != null) {
            setAdapter(super.getActualAdapter());
        } else {
            super.setAdapterLoader();
        }
        initActionBar();
        return v;
    }

    private void initActionBar() {
        firespinner = false;
        getAppCompatActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        final String[] genres = getResources().getStringArray(R.array.genres);
        final int[] codes = getResources().getIntArray(R.array.genrescodes);
        getAppCompatActivity().getSupportActionBar().setListNavigationCallbacks(new CustomSpinnerAdapter(genres), new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // Only a later selection maps the position to its genre code through the parallel
                // codes array and reloads.
                if (firespinner) {
                    genreCode = codes[itemPosition];
                    setAdapterLoader();
                }
                firespinner = true;
                return true;
            }
        });
        // Selects the position whose code matches the stored genre; if none matches, the list
        // keeps its default selection.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == genreCode) {
                getAppCompatActivity().getSupportActionBar().setSelectedNavigationItem(i);
            }
        }
        getAppCompatActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
