/*
 * Lists the songs of one chart, chosen from a spinner in the action bar, and loads them through
 * BillBoardLoader for the selected chart code. The chart code is static, so it outlives the
 * fragment and determines both the playlist id and the loader. onCreateView reuses the base
 * class's existing adapter if there is one and otherwise starts a load; initActionBar then fills
 * the spinner and selects the current code. Choosing another chart later swaps the code and
 * reloads, and the cache is never used.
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
import valreria.vkmuz.net.loader.BillBoardLoader;

import java.util.Arrays;

public class BillboardChartsListFragment extends AbstractAudioListFragment {
    /**
     * Static, so every instance shares it and a recreated fragment reopens the last chosen chart.
     */
    private static String chartCode = "hot-100";
    /**
     * Reset to false in initActionBar, so the setup callback is skipped after every view creation,
     * not only the first.
     */
    private boolean firespinner = false;

    @Override
    protected String getPlayListId() {
        // Example: the default code gives the playlist id "BILL_hot-100".
        return "BILL_" + chartCode;
    }

    @Override
    protected ContentLoader getContentLoader() {
        return new BillBoardLoader(MuzApplication.getInstance().getVkApi(), chartCode, 5L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (super.getActualAdapter() != null) {
            setAdapter(super.getActualAdapter());
        } else {
            super.setAdapterLoader();
        }
        initActionBar();
        return v;
    }
    private void initActionBar()
    {
        firespinner = false;
        getAppCompatActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        final String[] chartNames = getResources().getStringArray(R.array.billboardchartnames);
        // Codes must line up position by position with chartNames, since a spinner position
        // indexes this array.
        final String[] codes = getResources().getStringArray(R.array.billboardchartcodes);
        getAppCompatActivity().getSupportActionBar().setListNavigationCallbacks(new CustomSpinnerAdapter(chartNames), new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // the first callback fires on setup and is ignored
                if (firespinner) {
                    chartCode = codes[itemPosition];
                    setAdapterLoader();
                }
                firespinner = true;
                return true;
            }
        });
        // Points the spinner at the current chart; the callback this triggers is the one the flag
        // ignores.
        getAppCompatActivity().getSupportActionBar().setSelectedNavigationItem(Arrays.asList(codes).indexOf(chartCode));
        getAppCompatActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The loader pages by chart entry while the stored rows count matches, so a stored list cannot
     * tell where the next page starts: the chart is loaded afresh.
     */
    @Override
    protected boolean canUseCache() {
        return false;
    }
}
