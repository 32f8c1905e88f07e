/*
 * Base listener for multi-choice action modes. Each created mode is registered with the shared
 * ActionModeController and removed from it on destroy, so the controller can finish all open
 * modes. These two callbacks are final, and subclasses only fill the menu through initMenu.
 */
package valreria.vkmuz.common;

import android.view.ActionMode;
import android.view.Menu;
import android.widget.AbsListView;

public abstract class CommonModeCallback implements AbsListView.MultiChoiceModeListener {
    
    private ActionModeController actionModeController;

    public CommonModeCallback(ActionModeController actionModeController) {
        this.actionModeController = actionModeController;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionModeController.addActionMode(mode);
        initMenu(mode, menu);
        return true;
    }

    abstract public void initMenu(ActionMode mode, Menu menu);

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        actionModeController.removeAtionMode(mode);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }
}
