package valreria.vkmuz.common;

import android.view.ActionMode;

import java.util.ArrayList;

/**
 * Keeps every open action mode so all of them can be finished at once. All access is guarded by
 * sync.
 */
public class ActionModeController {

    private ArrayList<ActionMode> modes = new ArrayList<ActionMode>();
    private Object sync = new Object();
    
    
    /**
     * 
     * @return boolean was some action mode opened
     */
    public boolean cancelActionMode() {
        // True means at least one mode was registered at the time of the call.
        boolean modeHasBeenCalled = false;
        synchronized (sync) {
            if (modes.size() > 0) {
                modeHasBeenCalled = true;
                // finish() removes the mode from the list through its callback: walk a copy
                for (ActionMode mode : new ArrayList<ActionMode>(modes)) {
                    mode.finish();
                }
            }
        }
        return modeHasBeenCalled;
    }
    
    /**
     * Duplicates are kept, and removeAtionMode drops only one occurrence.
     */
    public void addActionMode(ActionMode mode) {
        synchronized (sync) {
            modes.add(mode);
        }
    }
    
    public void removeAtionMode(ActionMode mode) {
        synchronized (sync) {
            modes.remove(mode);
        }
    }
    
}
