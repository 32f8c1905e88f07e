package valreria.vkmuz.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import valreria.vkmuz.R;
import valreria.vkmuz.adapters.FriendsAdapter;
import valreria.vkmuz.adapters.FriendsAdapterGrid;
import valreria.vkmuz.core.FriendItemInfo;

import java.util.List;

/**
 * Grid form of FriendsFragment. It uses the same loading and the same cache file, but shows
 * FriendsAdapterGrid.
 */
public class FriendsFragmentGrid extends FriendsFragment {

    /**
     * Same as the base callBack but builds a FriendsAdapterGrid. reloadList passes this one, so
     * network results get the grid adapter.
     */
    FriendsFragment.LoadListCallBack gridCallBack = new FriendsFragment.LoadListCallBack() {
        @Override
        public void onListLoaded(final List<FriendItemInfo> infoList) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    setListAdapter(new FriendsAdapterGrid(infoList, imgLoader));
                    saveFriendAdapter();
                }
            });
        }
    };

    @Override
    protected void reloadList() {
        FriendsFragment.LoadFriends load = new LoadFriends(loadFriendsCallBack, 10000, gridCallBack);
        load.start();
    }

    /**
     * Reads the list version's cache file and rewraps it, so both layouts share one cache per
     * mode. Null stays null.
     */
    @Override
    protected FriendsAdapter checkFriendCachedList() {
        FriendsAdapter adapter = super.checkFriendCachedList();
        if (adapter != null) return new FriendsAdapterGrid(adapter, imgLoader);

        return null;

    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p/>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        handler = new Handler();
        View v = inflater.inflate(R.layout.fragment_friends_grid, container, false);
        GridView list = (GridView) v.findViewById(R.id.friendsgrid);
        // As in the base onCreateView, a tap goes to onItemClick.
        list.setOnItemClickListener(this);
        adapterView = list;
        checkOrLoadAdapter();
        initActionBar();
        return v;
    }
}
