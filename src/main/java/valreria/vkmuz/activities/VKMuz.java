package valreria.vkmuz.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import valreria.funtools.admob.InterstitialHandler;
import valreria.funtools.behavior.BehaviorUtil;
import valreria.funtools.utils.AddFreeUtil;
import valreria.funtools.utils.AlarmUtils;
import valreria.funtools.view.slidingpanel.SlidingUpPanelLayout;
import valreria.vkmuz.DB.contentprovider.ContractsCached;
import valreria.vkmuz.DB.contentprovider.ContractsDownloads;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.common.ActionModeController;
import valreria.vkmuz.common.AdUtil;
import valreria.vkmuz.common.Config;
import valreria.vkmuz.common.CursorUtils;
import valreria.vkmuz.connection.Account;
import valreria.vkmuz.fragments.AudioLoadingFragment;
import valreria.vkmuz.fragments.BillboardChartsListFragment;
import valreria.vkmuz.fragments.CachedListFragment;
import valreria.vkmuz.fragments.FragmentMediator;
import valreria.vkmuz.fragments.NowListenFragment;
import valreria.vkmuz.fragments.PagerAudioFragment;
import valreria.vkmuz.fragments.PagerFriendsFragment;
import valreria.vkmuz.fragments.PopularListFragment;
import valreria.vkmuz.fragments.SearchListFragment;
import valreria.vkmuz.fragments.VKFragment;
import valreria.vkmuz.fragments.VideoListFragment;
import valreria.vkmuz.services.AlarmServiceWorker;
import valreria.vkmuz.services.IVKMusicService;
import valreria.vkmuz.services.VKMusicService;
import valreria.vkmuz.ui.PlayerControls;
import valreria.vkmuz.view.BadgeView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * The main screen: the slide-out menu, one list screen at a time in the fragment container, and
 * the sliding player panel, which gets its updates from the bound VKMusicService.
 */
public class VKMuz extends AppCompatActivity implements MainMenuAdapter.MenuInterface, FragmentMediator {

    private FragmentController fragmentController;
    private ActionModeController actionModeController;
    private PlayerControls playerControls;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private MainMenuAdapter menuAdapter;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private PagerAudioFragment pagerAudioFragment;
    private SearchListFragment searchListFragment;
    private InterstitialAd interstitialAd;

    private IVKMusicService mService;
    private boolean mBound;
    private ServiceConnection vkServiceConnection = new VKServiceConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Account.getRestored(this).isLogined()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Builds the Api, which also fills MuzApplication.getAccount() for the screens.
        MuzApplication.getInstance().getVkApi();

        setContentView(R.layout.activity_vkmuz);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The list fragments read the controller when their views are created.
        actionModeController = new ActionModeController();
        MuzApplication.getInstance().setFragmentMediator(this);
        initDrawer();
        initFragments();
        initPanel();
        VKMuzInitUtil.init(this);
        loadInterstitial();

        BehaviorUtil.logActiveAction(this);
        AlarmUtils.sceduleAlarm(this, AlarmServiceWorker.class, Config.FIRST_ALARM_CHECK, Config.ALARM_CHECK_INTERVAL);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        menuAdapter = new MainMenuAdapter(this, this, AddFreeUtil.isAddFree(this, Config.PACKAGE, Config.ADD_FREE_PACKAGE));
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(drawerList);
                handleInterstitialHandlerResponse(MuzApplication.getInstance().getInterstitialHandler().wantShowOnSlideMenu());
                MainMenuAdapter.ItemMenu item = menuAdapter.getItemByPosition(position);
                switch (item) {
                    case MY:
                        showMyAudios();
                        break;
                    case AUDIOLIST:
                        fragmentController.setCurrentFragment(FragmentController.FragmentName.AUDIO);
                        break;
                    case SETTINGS:
                        startActivity(new Intent(VKMuz.this, SettingsActivity.class));
                        break;
                    default:
                        // The other rows carry the names of their screens.
                        fragmentController.setCurrentFragment(FragmentController.FragmentName.valueOf(item.name()));
                        break;
                }
            }
        });
    }

    /**
     * One fragment per FragmentName, in its order, since the controller maps names by ordinal.
     */
    private void initFragments() {
        pagerAudioFragment = new PagerAudioFragment();
        searchListFragment = new SearchListFragment();
        ArrayList<VKFragment> fragments = new ArrayList<VKFragment>();
        fragments.add(new VideoListFragment());
        fragments.add(new PagerFriendsFragment());
        fragments.add(pagerAudioFragment);
        fragments.add(new PopularListFragment());
        fragments.add(new NowListenFragment());
        fragments.add(new BillboardChartsListFragment());
        fragments.add(new CachedListFragment());
        fragments.add(new AudioLoadingFragment());
        fragments.add(searchListFragment);
        fragmentController = new FragmentController(fragments, this, R.id.fragment_container, new FragmentController.CallBack() {
            @Override
            public void onFragmentSetted(FragmentController.FragmentName state) {
                // Screens that want list navigation switch to it when their view is created.
                ActionBar actionBar = getSupportActionBar();
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(fragmentController.getFragmentTitle(state));
            }
        });
        fragmentController.setCurrentFragment(FragmentController.FragmentName.AUDIO);
    }

    private void initPanel() {
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        playerControls = new PlayerControls(this, drawerLayout);
        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                playerControls.panelExpandProgress(slideOffset);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                playerControls.panelCollapsed();
            }

            @Override
            public void onPanelExpanded(View panel) {
                playerControls.panelExpanded();
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        interstitialAd.loadAd(AdUtil.initAdRequest().build());
    }

    /**
     * The extras come from the notifications and the widget; their flags are the String "true".
     */
    private void handleIntent(Intent intent) {
        if ("loadqueue".equals(intent.getStringExtra("activefragment"))) {
            switchToLoadingList();
        }
        if ("true".equals(intent.getStringExtra("newaudio"))) {
            fragmentController.setCurrentFragment(FragmentController.FragmentName.POPULAR);
        }
        // The player notification and the widget's cover both open the player.
        if ("true".equals(intent.getStringExtra("playervisible")) || "true".equals(intent.getStringExtra("widget"))) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
        Bundle args = intent.getBundleExtra("args");
        if (args != null && args.getBundle("showfriend") != null) {
            friendClick(args.getBundle("showfriend"));
        }
    }

    private void showMyAudios() {
        pagerAudioFragment.showMyAudios();
        fragmentController.setCurrentFragment(FragmentController.FragmentName.AUDIO);
        getSupportActionBar().setTitle(pagerAudioFragment.getTitle());
    }

    public ActionModeController getActionModeController() {
        return actionModeController;
    }

    public void handleInterstitialHandlerResponse(InterstitialHandler.Response response) {
        InterstitialHandler handler = MuzApplication.getInstance().getInterstitialHandler();
        switch (response) {
            case SHOW:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                handler.setShown();
                break;
            case RELOAD:
                loadInterstitial();
                handler.reloaded();
                break;
            default:
                break;
        }
    }

    public void startSearchByArtist(String artist) {
        if (fragmentController.getCurrentFragmentName() == FragmentController.FragmentName.SEARCH) {
            searchListFragment.search(artist, true);
        } else {
            Bundle b = new Bundle();
            b.putString("search", artist);
            fragmentController.setCurrentFragment(FragmentController.FragmentName.SEARCH, b);
        }
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public void friendClick(Bundle b) {
        if (fragmentController.getCurrentFragmentName() != FragmentController.FragmentName.AUDIO) {
            fragmentController.setCurrentFragment(FragmentController.FragmentName.AUDIO, b);
        } else {
            String title = b.getString("title", "");
            if (!TextUtils.isEmpty(title)) {
                pagerAudioFragment.setTitle(title);
                getSupportActionBar().setTitle(title);
            }
            pagerAudioFragment.setUIBundle(b);
        }
    }

    @Override
    public void switchToLoadingList() {
        fragmentController.setCurrentFragment(FragmentController.FragmentName.CACHING);
    }

    @Override
    public void setCachedBadge(BadgeView badgeView) {
        setBadge(badgeView, ContractsCached.CONTENT_URI);
    }

    @Override
    public void setLoadingBadge(BadgeView badgeView) {
        setBadge(badgeView, ContractsDownloads.CONTENT_URI);
    }

    /**
     * Shows the row count of the table, or nothing when it is empty.
     */
    private void setBadge(BadgeView badgeView, Uri uri) {
        Cursor c = getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
        int count = c == null ? 0 : c.getCount();
        CursorUtils.safeClose(c);
        badgeView.setText(String.valueOf(count));
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (actionModeController.cancelActionMode()) {
            return;
        }
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound here and released in onStop; the panel gets the player's updates meanwhile.
        bindService(new Intent(this, VKMusicService.class), vkServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        if (mBound) {
            try {
                mService.setUICallBack(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(vkServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

    /**
     * While the screen is shown the service keeps its notifications away; they come back on pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MuzApplication.getInstance().getServiceHelper().startHandle();
    }

    @Override
    protected void onPause() {
        MuzApplication.getInstance().getServiceHelper().stopHandle();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (playerControls != null) {
            playerControls.dispose();
        }
        super.onDestroy();
    }

    private class VKServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IVKMusicService.Stub.asInterface(service);
            mBound = true;
            try {
                mService.setUICallBack(playerControls);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    }
}
