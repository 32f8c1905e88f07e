/*
 * Shows a paged list of videos in a ListView and switches its source between the account's own
 * videos and a search. onCreateView builds the list, wires taps to VideoActivity and starts the
 * first load. Each submitted query calls load again, which replaces the adapter, so old results
 * are dropped rather than mixed in. All filling goes through AdapterLoader, which feeds the
 * adapter part by part from a ContentLoader.
 */
package valreria.vkmuz.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import valreria.funtools.loader.AdapterLoader;
import valreria.funtools.loader.ContentLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.activities.VideoActivity;
import valreria.vkmuz.adapters.VideoAdapter;
import valreria.vkmuz.net.loader.VideosLoader;
import valreria.vkmuz.net.loader.VideosSearchLoader;

import com.perm.kate.api.Video;

import java.util.ArrayList;

/**
 * The user's videos, or the results of a search typed in the action bar. A tap opens
 * VideoActivity with the video's player page.
 */
public class VideoListFragment extends VKFragment {

    /**
     * The page size passed to both loaders, so a search pages the same way as the own-video list.
     */
    private static final long PART_SIZE = 100;

    private ListView listView;

    public VideoListFragment() {
        // The menu row's title, a literal there too.
        setTitle("Video");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the audio list layout; only its results_list view is used here.
        View v = inflater.inflate(R.layout.fragment_audio_list, container, false);
        listView = (ListView) v.findViewById(R.id.results_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on load having set an adapter whose items are Video objects.
                // Only the player field is passed on.
                Video video = (Video) parent.getItemAtPosition(position);
                Intent i = new Intent(getActivity(), VideoActivity.class);
                i.putExtra(VideoActivity.PLAYER_URL_KEY, video.player);
                startActivity(i);
            }
        });
        // Must come after listView is assigned, because load sets the adapter on it.
        load(new VideosLoader(MuzApplication.getInstance().getVkApi(), getUid(), PART_SIZE));
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    private long getUid() {
        // Read on every call, so each load uses whichever account is current at that moment.
        return MuzApplication.getInstance().getAccount().user_id;
    }

    /**
     * Shows a new adapter and fills it with the loader's first part.
     */
    private void load(ContentLoader<ArrayList<Video>> loader) {
        // A fresh adapter per load, so search results never append to the previous list.
        VideoAdapter adapter = new VideoAdapter(getActivity());
        listView.setAdapter(adapter);
        // Requests only the first part.
        new AdapterLoader<ArrayList<Video>>(adapter, loader).loadNext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actions, menu);
        // Declared final so the listener can clear its focus after a submit.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                load(new VideosSearchLoader(MuzApplication.getInstance().getVkApi(), query, getUid(), PART_SIZE));
                searchView.clearFocus();
                // Returning true tells SearchView the submit has been handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false means typing alone starts no search; only a submit loads.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
}
