/*
 * Shows the user's friends in a list, or groups when a subclass makes isGroups return true, with
 * photos loaded by one shared image loader. On each new view, checkOrLoadAdapter reuses the
 * adapter kept in memory. Failing that, it reads a serialized cache file on a single worker
 * thread, or starts a LoadFriends network thread. The network result is passed to callBack, which
 * builds an adapter on the main thread and writes the list back to the cache file. Typing in the
 * search box filters the current adapter, the Refresh item starts a new network load, and a tap
 * fades the list out and hands the chosen item to the fragment mediator.
 */
package valreria.vkmuz.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import valreria.funtools.animator.UniversalAnimatorListener;
import valreria.funtools.imageloader.config.LoaderConfiguration;
import valreria.funtools.imageloader.thread.ImageLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.adapters.FriendsAdapter;
import valreria.vkmuz.common.BundleUtils;
import valreria.vkmuz.common.Extension;
import valreria.vkmuz.core.FriendItemInfo;
import valreria.vkmuz.core.GroupComparator;
import valreria.vkmuz.net.AbstractRequestThread;
import valreria.vkmuz.net.RequestCallback;

import com.perm.kate.api.Group;
import com.perm.kate.api.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FriendsFragment extends CompatFragment implements AdapterView.OnItemClickListener {


    /**
     * Set in onCreateView before any load starts, because the cache task posts to it and the
     * search and save code read its adapter.
     */
    protected AdapterView adapterView;
    /**
     * Created in onCreateView on the main thread, so the runnables callBack posts run there.
     */
    protected Handler handler;

   /**
    * Status callback handed to every LoadFriends thread; both methods are empty, so errors,
    * including the "interrupted " message, have no visible effect.
    */
   protected RequestCallback loadFriendsCallBack = new RequestCallback() {
        @Override
        public void onRequestError(String error) {

        }

        @Override
        public void onRequestSucces() {

        }
    };


    /**
     * Carries a fetched list from the LoadFriends thread back to the fragment.
     */
    protected interface LoadListCallBack {
        public void onListLoaded(List<FriendItemInfo> list);
    }

    /**
     * Runs on the LoadFriends thread and posts to the main thread; the adapter is set before
     * saveFriendAdapter because the save reads the list from adapterView.getAdapter().
     */
    LoadListCallBack callBack = new LoadListCallBack() {
        @Override
        public void onListLoaded(final List<FriendItemInfo> infoList) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setListAdapter(new FriendsAdapter(infoList, imgLoader));
                    saveFriendAdapter();
                }
            });
        }
    };

    /**
     * Subclasses route every adapter change through here; null detaches the adapter in
     * onDestroyView.
     */
    protected void setListAdapter(FriendsAdapter adapter) {
        adapterView.setAdapter(adapter);
    }

    /**
     * Created in onCreate and disposed in onDestroy; every adapter built here is given this same
     * loader.
     */
    ImageLoader imgLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // 200x200 thumbnails, the profile placeholder both while loading and on failure, and a 350
        // ms transition, with a disk cache under the image cache path.
        final LoaderConfiguration.Builder b = new LoaderConfiguration.Builder();
        b.setThumbnailSize(200, 200).setLoadingImageResource(R.drawable.user_placeholder_profile).
                setUseLoadBitmapForTransition(true).setUseTransition(true).
                setCouldNotLoadImageResource(R.drawable.user_placeholder_profile).
                setTransitionTime(350).setCacheDirPath(Extension.getImageCachePath());
        imgLoader = ImageLoader.init(getAppCompatActivity().getApplicationContext(), b.build());
    }

    @Override
    public void onDestroy() {
        // Disposing here ends the loader that all adapters of this fragment share.
        if (imgLoader != null) imgLoader.dispose();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        handler = new Handler();
        View v = inflater.inflate(R.layout.fragment_friends, container, false);
        ListView list = (ListView) v.findViewById(android.R.id.list);
        list.setOnItemClickListener(this);
        // Must be assigned before checkOrLoadAdapter, whose background task posts through
        // adapterView.
        adapterView = list;
        checkOrLoadAdapter();
        initActionBar();
        return v;
    }

    protected void initActionBar() {
        getAppCompatActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getAppCompatActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * With one thread, cache reads queued by repeated view creation run one after another.
     */
    private ExecutorService exec = Executors.newFixedThreadPool(1);
    {
        // The idle thread ends after a second, so a dropped fragment leaves none behind; the pager
        // may show this same instance again, so the executor itself stays usable.
        ((ThreadPoolExecutor) exec).setKeepAliveTime(1, TimeUnit.SECONDS);
        ((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
    }
    /**
     * Holds only an adapter read from the cache file, so it survives view recreation; adaptergroup
     * records the isGroups value it was loaded for.
     */
    private FriendsAdapter listadapter;
    private boolean adaptergroup = false;

    protected void checkOrLoadAdapter() {
        // A reload is needed when nothing is held yet or the held adapter belongs to the other
        // mode; otherwise the held adapter is reattached at once on the main thread.
        if (listadapter == null || adaptergroup != isGroups()) {
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    // File I/O runs on the executor thread, not the main thread.
                    final FriendsAdapter adapter = checkFriendCachedList();
                    if (adapter == null) {
                        // Cache miss or unreadable file: fall back to a network load.
                        reloadList();
                    } else {

                        listadapter = adapter;
                        adaptergroup = isGroups();
                        // The adapter has to be set on the UI thread, so it is posted to the view.
                        adapterView.post(new Runnable() {
                            @Override
                            public void run() {
                                setListAdapter(adapter);
                            }
                        });

                    }
                }

            });
        } else setListAdapter(listadapter);

    }


    @Override
    public void onDestroyView() {
        // Detaches the adapter from the dying view; listadapter keeps it for the next
        // onCreateView.
        setListAdapter(null);
        super.onDestroyView();
    }

    /**
     * The cache path is the state directory string, then "true" or "false" from isGroups, then
     * this name, for example "...falseadapter.adp" for friends and "...trueadapter.adp" for
     * groups, so the two modes never share a file.
     */
    private static final String ADAPTER_PATH = "adapter.adp";

    /**
     * Chooses the API call, the cache file and the reuse check in checkOrLoadAdapter.
     */
    protected boolean isGroups() {
        return false;
    }

    /**
     * Returns null when the file is missing or any read fails, including an EOF before the null
     * end marker or an unknown class, and the caller treats null as a signal to fetch from the
     * network.
     */
    protected FriendsAdapter checkFriendCachedList() {


        FriendsAdapter res = null;
        File f = new File(Extension.getAppStateDirPath(MuzApplication.getInstance()) + isGroups() + ADAPTER_PATH);
        if (f.exists()) {

            ObjectInputStream input = null;
            try {
                input = new ObjectInputStream(new FileInputStream(f));

                FriendItemInfo friend;
                ArrayList<FriendItemInfo> list = new ArrayList<FriendItemInfo>();
                // the cached list ends with a null entry
                while ((friend = (FriendItemInfo) input.readObject()) != null) {
                    list.add(friend);

                }
                res = new FriendsAdapter(list, imgLoader);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
            } finally {
                try {
                    if (input != null) input.close();
                } catch (IOException e) {

                }
            }
        }
        return res;

    }

    /**
     * Each call starts a new thread with a timeout of 10000, so repeated Refresh taps can run
     * several loads at once.
     */
    protected void reloadList() {
        LoadFriends load = new LoadFriends(loadFriendsCallBack, 10000, callBack);
        load.start();
    }

    /**
     * Set by LoadFriends while doWork runs and cleared on every exit path.
     */
    private AbstractRequestThread workingThread;

    /**
     * Network loader: doWork checks the inherited interrupted flag both before and after the API
     * call, and hands the list to callBack only when neither check fires and no exception occurs.
     */
    public class LoadFriends extends AbstractRequestThread {
        private LoadListCallBack callBack;

        public LoadFriends(RequestCallback callback, int timeout, LoadListCallBack callBack) {
            super(callback, timeout);
            this.callBack = callBack;

        }


        @Override
        public void doWork() throws Exception {
            workingThread = this;
            if (interrupted) {
                callback.onRequestError("interrupted ");
                workingThread = null;
                return;
            }
            List<FriendItemInfo> infoList;
            try {
                infoList = new ArrayList<FriendItemInfo>();

                if (!isGroups()) {
                    // Requests uid, names and two photo fields for owner 0.
                    ArrayList<User> list = MuzApplication.getInstance().getVkApi().getFriends(0L, "uid, first_name, last_name, photo, photo_100", 0);
                    infoList.addAll(FriendItemInfo.getListFromUsersList(list));
                } else {

                    ArrayList<Group> groupList = MuzApplication.getInstance().getVkApi().getUserGroups(0L);
                    // Groups are sorted with GroupComparator; friends keep the order the API
                    // returns.
                    Collections.sort(groupList, new GroupComparator());
                    infoList.addAll(FriendItemInfo.getListFromGroupsList(groupList));
                }

                // Second check so a list fetched after interruption is not delivered.
                if (interrupted) {
                    callback.onRequestError("interrupted ");
                    workingThread = null;
                    return;
                }
                if (callBack != null) callBack.onListLoaded(infoList);


            } catch (Exception e) {
                // On any failure callBack is skipped, so the current adapter stays as it is.
                e.printStackTrace();
            } finally {
                workingThread = null;
            }
        }
    }

    /**
     * Called on the main thread from callBack; it overwrites the cache file with each item
     * followed by a null end marker, which is the format checkFriendCachedList reads.
     */
    protected void saveFriendAdapter() {
        File f = new File(Extension.getAppStateDirPath(MuzApplication.getInstance()) + isGroups() + ADAPTER_PATH);


        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(f));
            List<FriendItemInfo> list = ((FriendsAdapter) adapterView.getAdapter()).getList();

            for (FriendItemInfo info : list) {
                output.writeObject(info);
            }

            // marks the end of the list for checkFriendCachedList
            output.writeObject(null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (output != null) output.close();


            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Refresh item is added in code without an id, so it is recognised by its numeric
        // shortcut 'R'; every item still reaches super.
        if (item.getNumericShortcut() == REFRESH) reloadList();
        return super.onOptionsItemSelected(item);
    }

    private static final char REFRESH = 'R';

    @SuppressWarnings("deprecation")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actions, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit only hides the keyboard, since filtering already happens on each change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the view exists or a load finishes there is nothing to filter.
                if (adapterView == null) return false;
                android.widget.Adapter adapter = adapterView.getAdapter();
                if (adapter == null) {
                    return false;
                }
                // Empty text clears the filter; any other text sets it, and both then redraw the
                // list.
                if (TextUtils.isEmpty(newText)) {
                    ((FriendsAdapter) adapter).clearFilter();
                    ((FriendsAdapter) adapter).notifyDataSetChanged();
                } else {
                    ((FriendsAdapter) adapter).setFilter(newText);
                    ((FriendsAdapter) adapter).notifyDataSetChanged();
                }
                return false;
            }
        });
        MenuItem item = menu.add(getString(R.string.Refresh));
        item.setIcon(R.drawable.refresh).setNumericShortcut(REFRESH).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Fades the list out and then opens the clicked friend or group.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter stores a ViewHolder as the row tag, and its item supplies the id, the group
        // flag and the title for the bundle.
        FriendsAdapter.ViewHolder holder = (FriendsAdapter.ViewHolder) v.getTag();
        final Bundle b = new Bundle();
        BundleUtils.prepareFriendFragmentBundle(b, holder.item.id, holder.item.group, holder.item.title);
        // A 400 ms decelerating fade of the whole list from alpha 1 to 0; the item is opened only
        // when the fade ends.
        AnimatorSet set = new AnimatorSet().setDuration(400);
        set.addListener(new UniversalAnimatorListener() {
            @Override
            public void onAnimationUpdate() {

            }

            @Override
            public void onAnimationEnd() {
                // With no mediator, the tap only fades the list.
                if (MuzApplication.getInstance().getFragmentMediator() != null) {
                    MuzApplication.getInstance().getFragmentMediator().friendClick(b);
                }
            }

        });
        ObjectAnimator alpha = ObjectAnimator.ofFloat(parent, "alpha", 1.0f, 0.0f);
        alpha.setInterpolator(new DecelerateInterpolator());
        set.playTogether(alpha);
        set.start();
    }
}
