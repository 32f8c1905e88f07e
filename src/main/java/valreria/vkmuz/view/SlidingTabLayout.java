/*
 * Keeps a row of tab views in step with a ViewPager in both directions. setViewPager builds one
 * tab per page inside TabStrip and listens to the pager. Page scrolls update TabStrip's position
 * and offset and scroll this view; page selections mark the matching tab; tab clicks set the
 * pager's current item. The tab layout and even distribution are read only while tabs are built,
 * so they must be set before setViewPager. Colors and content descriptions also take effect later.
 */
package valreria.vkmuz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs above a ViewPager. Each tab is titled from the adapter's page title,
 * tapping a tab selects its page, and an underline under the tabs follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    /**
     * Read only in populateTabStrip, so setCustomTabView must be called before setViewPager.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    /**
     * Descriptions keyed by tab index, kept so that tabs built later still receive them.
     */
    private SparseArray<String> mContentDescriptions = new SparseArray<String>();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches a strip narrower than this view to its full width, which even
        // distribution needs in order to share that width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        // The strip is this scroll view's only child, as HorizontalScrollView allows just one.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each tab is inflated from layoutResId and titled through its TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * The underline of tab i takes colors[i % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * True gives every tab the same share of the width; takes effect at setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * May be called before the tabs exist; the description is applied when tab i is built.
     */
    public void setContentDescription(int i, String desc) {
        mContentDescriptions.put(i, desc);
        if (i < mTabStrip.getChildCount()) {
            mTabStrip.getChildAt(i).setContentDescription(desc);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears tabs from any earlier pager so they are not duplicated.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // Adds a listener rather than replacing one, so the pager's other listeners keep working.
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            if (mDistributeEvenly) {
                // The cast holds because inflate was given mTabStrip as parent and so built
                // LinearLayout params.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // A width of 0 with weight 1 makes each tab's width come only from its equal share
                // of the strip.
                lp.width = 0;
                lp.weight = 1;
            }
            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(new TabClickListener());
            String desc = mContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }
            // Only the pager's current page starts selected, so tab selectors show it before any
            // page event.
            tabView.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tabView);
        }
        // Puts the underline under the current tab, with no offset, before any scroll event
        // arrives.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    /**
     * Scrolls so the tab at tabIndex, moved on by positionOffset pixels, is at the left edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Example: tab left 300 with offset 60 scrolls to x 360. HorizontalScrollView clamps
            // this to its scroll range.
            scrollTo(selectedChild.getLeft() + positionOffset, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions the strip has no tab for.
            if (position < 0 || position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Turns the fractional offset into pixels of the current tab's width. Halfway past a
            // 200-pixel tab scrolls 100 pixels further, so the row slides along with the page.
            scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered so onPageSelected can tell a jump without scrolling from a drag.
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager scrolls, onPageScrolled moves the underline; a jump without
            // scrolling moves it here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Every tab is reset, so only the tab at position stays selected.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                // Tabs are matched by identity to find the index. setCurrentItem then reaches the
                // pager listener, which moves the underline.
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The row of tabs; draws the underline under the selected tab, sliding toward the next one by
     * the pager's offset.
     */
    private static class TabStrip extends LinearLayout {
        /**
         * Underline height is 3 dp converted to pixels, for example 9 px at density 3.
         */
        private final int mThickness;
        private final Paint mPaint = new Paint();
        private int[] mColors;
        private int mSelectedPosition;
        /**
         * Fraction from 0 to 1 of the way from the selected tab toward the next one.
         */
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the underline would never be
            // drawn.
            setWillNotDraw(false);
            mThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selectedTitle = getChildAt(mSelectedPosition);
            // When there is no tab at the position, as before any tab is added, nothing is drawn.
            if (selectedTitle == null) {
                return;
            }
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            View nextTitle = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && nextTitle != null) {
                // Linear blend of the two tabs' edges. With this tab at 0..100, the next at
                // 100..250 and offset 0.25, left is 25 and right is 62.5 + 75, truncated to 137.
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
            }
            // The color does not blend. It is picked by mSelectedPosition alone, so it switches
            // only when the pager reports the next position.
            mPaint.setColor(mColors[mSelectedPosition % mColors.length]);
            // A bar mThickness high along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
