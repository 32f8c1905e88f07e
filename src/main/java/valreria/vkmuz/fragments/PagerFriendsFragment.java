/*
 * Shows a two-page swiper with friends and groups grids under a sliding tab strip. The constructor
 * builds both child fragments once, before any view exists. onCreateView inflates the layout and
 * attaches an inner FragmentPagerAdapter, using the child fragment manager, to the pager. It then
 * sets up the tab strip and binds it to the pager. The adapter reads the page count and titles
 * from TITLES and the pages from fragments, so both lists must stay the same length and in the
 * same order.
 */
package valreria.vkmuz.fragments;

import android.os.Bundle;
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

public class PagerFriendsFragment extends VKFragment {

    ViewPager pager;
    MyPagerAdapter adapter;
    SlidingTabLayout mSlidingTabLayout;

    /**
     * Replaced by initFragments in the constructor; index 0 holds the friends grid and index 1 the
     * groups grid.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Resolved through the application instance while the object is being constructed, when the
     * fragment has no context of its own yet.
     */
    private final String[] TITLES = {MuzApplication.getInstance().getString(R.string.title_activity_friends), MuzApplication.getInstance().getString(R.string.title_activity_groups)};

    public PagerFriendsFragment() {
        initFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_with_viewpager, container, false);
        pager = (ViewPager) v.findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        mSlidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        // Gives each tab index the same text as its page title, for accessibility.
        setSlidingTabLayoutContentDescriptions();
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.pager_indicator_color));
        mSlidingTabLayout.setDistributeEvenly(true);
        // The pager is bound last, after the tab view, colours and even distribution are set.
        mSlidingTabLayout.setViewPager(pager);
        return v;
    }

    private void setSlidingTabLayoutContentDescriptions() {
        for (int i = 0; i < TITLES.length; i++) {
            mSlidingTabLayout.setContentDescription(i, TITLES[i]);
        }
    }

    @Override
    public String getTitle() {
        return MuzApplication.getInstance().getString(R.string.slide_menu_friends);
    }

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
            // Returns the instance built in the constructor rather than creating a new one per
            // call.
            return fragments.get(position);
        }
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new FriendsFragmentGrid());
        fragments.add(new GroupsFragmentGrid());
    }


}
