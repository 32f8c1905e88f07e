/*
 * Callbacks for switching to a loading list or opening a friend's bundle.
 */
package valreria.vkmuz.fragments;

import android.os.Bundle;

public interface FragmentMediator {
    public void switchToLoadingList();
    public void friendClick(Bundle b);
}
