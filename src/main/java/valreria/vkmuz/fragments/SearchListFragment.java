/*
 * Searches audio by the text submitted in the action bar search view, or by an artist name passed
 * in the "search" argument. The query and the singer-only flag form both the playlist id and the
 * SearchLoader, which fetches 50 results. Any new search restarts the loader.
 */
package valreria.vkmuz.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import valreria.funtools.loader.ContentLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.net.loader.SearchLoader;

public class SearchListFragment extends AbstractAudioListFragment {
    private final static String TAG = "AudioListFragment";
    private static boolean DEBUG = true;

    private SearchView searchView;
    private String query = "";
    private boolean singerOnly = false;

    @Override
    protected String getPlayListId() {
        // The query enters the id through its hash code, so the id stays short whatever the length
        // of the text.
        return "SEARCH_" + query.hashCode() + "_" + singerOnly;
    }

    @Override
    protected ContentLoader getContentLoader() {
        return new SearchLoader(MuzApplication.getInstance().getVkApi(), query, 50, singerOnly);
    }

    public void search(String query, boolean singerOnly) {
        // Both fields are set before setAdapterLoader, because the loader and playlist id are
        // built from them.
        this.query = query;
        this.singerOnly = singerOnly;
        setAdapterLoader();
    }

    @Override
    public String getTitle() {
        return MuzApplication.getInstance().getString(R.string.search);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Switches the action bar back to standard mode with the search title, replacing list
        // navigation such as the genre list set by PopularListFragment.
        initActionBar();
        if (super.getActualAdapter() != null) {
            setAdapter(super.getActualAdapter());
        }
        Bundle b = getArguments();
        if (b != null) {
            String artist = b.getString("search");
            if (artist != null) {
                // An argument-driven search looks for the artist only.
                search(artist, true);
                // The key is cleared so recreating the view does not run the same search again.
                b.putString("search", null);
            }
        }
        Log.v("cc", "this: " + this);
        return v;
    }

    private void initActionBar() {
        getAppCompatActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getAppCompatActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getAppCompatActivity().getSupportActionBar().setTitle(getTitle());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actions, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Typed searches are not limited to artists; clearing focus closes the keyboard.
                search(query, false);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default handling;
                // searching happens only on submit.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
}
