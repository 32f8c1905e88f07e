/*
 * A ListView that starts a support-library action mode on a long press and checks the pressed row,
 * giving multi-choice selection through the ActionBar that a ToolBarRetriever supplies. init sets
 * the choice mode and the long-click listener through super. The public setters for both are
 * overridden to do nothing, so callers cannot replace them.
 */
package valreria.vkmuz.view;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class CompatList extends ListView {
    /**
     * An action mode callback plus a per-row notice, which performLongClick sends for the pressed
     * row once the mode has started.
     */
    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    public interface ToolBarRetriever {
        ActionBar get();
    }

    private static final String TAG = "CompatList";
    private MultiChoiceModeListener listener;
    private ToolBarRetriever retriever;
    private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Always returns true, so a long press is consumed even when no action mode can be
            // started.
            performLongClick(position);
            return true;
        }
    };

    public CompatList(Context context) {
        super(context);
        init(context);

    }



    public CompatList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public CompatList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    private void init(Context context) {
        Log.v(TAG, "init");
        // These calls go through super because this class's own setChoiceMode and
        // setOnItemLongClickListener ignore their arguments.
        super.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        super.setOnItemLongClickListener(onItemLongClickListener);

    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {

    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {

    }

    private void performLongClick(int position) {
        if (retriever != null) {
            ActionBar actionBar = retriever.get();
            // Needs a retriever that returns an ActionBar and also a listener. Without both, a
            // long press only gets consumed and nothing else happens.
            if (actionBar != null && listener != null) {
                ActionMode mode = actionBar.startActionMode(listener);
                super.setItemChecked(position, true);
                listener.onItemCheckedStateChanged(mode, position, getItemIdAtPosition(position), true);
            }
        }
    }

    @Override
    public void setChoiceMode(int choiceMode) {
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        this.listener = listener;

    }

    public void setToolBarRetriever(ToolBarRetriever retriever) {
        this.retriever = retriever;
    }

}
