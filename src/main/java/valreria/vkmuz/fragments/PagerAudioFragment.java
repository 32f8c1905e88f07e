/*
 * Hosts five audio pages (own audio, playlists, recommendations, wall and cached audio) in a
 * ViewPager with sliding tabs. The child fragments are created once in the constructor, and the
 * pager adapter returns those same instances by position. The target uid and group flag come from
 * the fragment's bundle through processBundle and are pushed to every child through setUid;
 * showMyAudios resets them to 0 and false. Titles and fragments are matched by index.
 */
package valreria.vkmuz.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class PagerAudioFragment extends VKFragment {


    /**
     * TITLES[i] is the tab title of fragments.get(i), and getCount uses TITLES.length, so both
     * lists need the same five entries in the same order.
     */
    private final String[] TITLES = {MuzApplication.getInstance().getString(R.string.title_activity_audios), MuzApplication.getInstance().getString(R.string.title_activity_audios_albums), MuzApplication.getInstance().getString(R.string.title_activity_audios_recomendations),

            MuzApplication.getInstance().getString(R.string.title_activity_audios_wall), MuzApplication.getInstance().getString(R.string.slide_menu_cached_audio)};


    ViewPager pager;

    MyPagerAdapter adapter;


    SlidingTabLayout mSlidingTabLayout = null;


    List<Fragment> fragments = new ArrayList<Fragment>();

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance, not a new one, so each child keeps the UI bundle
            // setUid gave it.
            return fragments.get(position);
        }
    }


    /**
     * Field initializers run before this body, so initFragments calls setUid with uid 0 and group
     * false.
     */
    public PagerAudioFragment() {

        initFragments();
        setTitle(getMyAudioTitle());

    }

    public static String getMyAudioTitle() {
        return MuzApplication.getInstance().getString(R.string.myaudio);
    }


    private void initFragments() {
        fragments = new ArrayList<Fragment>();

        fragments.add(new AudioListPagerFragment());
        fragments.add(new PlayListsFragment());
        fragments.add(new RecommendationsListPagerFragment());
        fragments.add(new WallListPagerFragment());
        fragments.add(new CachedListPagerFragment());
        setUid(uid, group);
    }


    private long uid;
    private boolean group;
    private boolean showPlTitle = false;
    private String pTitle = "";

    /**
     * The playlist title is shown until the next onCreateView sets showPlTitle back to false.
     */
    public void setPlayListTitle(String t) {
        showPlTitle = true;
        pTitle = t;
    }

    @Override
    public String getTitle() {
        return showPlTitle ? pTitle : super.getTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showPlTitle = false;
        View v = inflater.inflate(R.layout.fragment_with_viewpager, container, false);
        pager = (ViewPager) v.findViewById(R.id.pager);
        // A limit of 4 keeps the other four pages alive next to the current one, so all five stay
        // created.
        pager.setOffscreenPageLimit(4);
        adapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        mSlidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

        setSlidingTabLayoutContentDescriptions();


        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.pager_indicator_color));
        mSlidingTabLayout.setDistributeEvenly(false);
        mSlidingTabLayout.setViewPager(pager);
        super.onCreateView(inflater, container, savedInstanceState);
        // The action bar title is set after super.onCreateView, using getTitle.
        getAppCompatActivity().getSupportActionBar().setTitle(getTitle());
        return v;
    }


    @Override
    protected void readBundleOnViewCreated(Bundle bundle) {
        processBundle(bundle);
    }

    @Override
    protected void readBundleOnViewReady(Bundle bundle) {
        processBundle(bundle);

    }

    /**
     * A null or empty bundle keeps the current uid and group, and missing keys read as 0 and
     * false. Either way every child receives setUid; for example, uid 123 with group true sends
     * {uid 123, group true} to all five pages.
     */
    private void processBundle(Bundle b) {
        if (b != null) {
            if (b.size() > 0) {
                long tuid = b.getLong("uid");
                boolean tgroup = b.getBoolean("group");
                if (tuid != uid || tgroup != group) {
                    uid = tuid;
                    group = tgroup;
                }
            }
        }

        setUid(uid, group);
    }


    /**
     * Each child gets its own Bundle instead of sharing one object.
     */
    public void setUid(long uid, boolean group) {
        for (Fragment f : fragments) {
            Bundle b = new Bundle();
            b.putLong("uid", uid);
            b.putBoolean("group", group);
            ((VKFragment) f).setUIBundle(b);
        }
    }

    /**
     * The stored uid and group are reset along with the children, so a later processBundle with an
     * empty bundle stays on the user's own audio.
     */
    public void showMyAudios() {
        uid = 0;
        group = false;
        setTitle(getMyAudioTitle());
        setUid(0, false);
    }


    /**
     * Tab i gets TITLES[i] as its accessibility description.
     */
    private void setSlidingTabLayoutContentDescriptions() {
        for (int i = 0; i < TITLES.length; i++) {
            mSlidingTabLayout.setContentDescription(i, TITLES[i]);
        }
    }

}
