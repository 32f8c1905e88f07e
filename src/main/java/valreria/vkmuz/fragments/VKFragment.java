/*
 * Base fragment that tracks whether its view exists and routes UI bundles to one of two hooks.
 * setUIBundle delivers a bundle at once while the view is alive. Otherwise it holds the bundle
 * until the next onCreateView, so subclasses must call super.onCreateView.
 */
package valreria.vkmuz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class VKFragment extends CompatFragment {

    private Bundle bundle;
    /**
     * Starts as true, so a bundle set before the first view is created is held for later.
     */
    private volatile boolean viewDestroyed = true;
    private String title = "";

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDestroyed = false;
        if (bundle != null) {
            readBundleOnViewCreated(bundle);
            // Cleared so a held bundle is delivered only once.
            bundle = null;
        }
        // Subclasses inflate their own view and ignore this null.
        return null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
    }


    public void setUIBundle(Bundle bundle) {
        if (viewDestroyed) {
            // Only the latest bundle is kept; an earlier one still waiting is overwritten.
            this.bundle = bundle;
        } else {
            readBundleOnViewReady(bundle);
        }
    }

    protected void readBundleOnViewCreated(Bundle bundle) {
    }

    protected void readBundleOnViewReady(Bundle bundle) {
    }

}
