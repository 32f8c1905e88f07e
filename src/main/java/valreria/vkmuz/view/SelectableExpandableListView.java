/*
 * An ExpandableListView whose multi-choice selection works on child rows. The adapter converts
 * between flat row positions and group/child pairs based on which groups are expanded. init
 * installs internal mode, child-click and group listeners through super, and the public setters
 * for the mode and child-click listeners only store the caller's listener so the internal ones can
 * forward to it. While an action mode is active, a child click toggles that row's checked state
 * instead of reaching the caller, and every change made through setItemChecked is also reported to
 * the adapter. Only a SelectableExpandableAdapter or null is accepted as the adapter.
 */
package valreria.vkmuz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectableExpandableListView extends ExpandableListView {
    /**
     * Lets the adapter ask whether a group is open while mapping positions. retr answers from this
     * list's current state.
     */
    public interface GroupStateRetriever {
        boolean isExpanded(int pos);
    }

    /**
     * Position lookups take a retriever because a flat row index shifts when a group above it
     * expands or collapses. findPositionFromrealPosition may return null, and the callers here
     * skip such rows.
     */
    public static abstract class SelectableExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * возвращает позицию вьюхи, в зависимости от состояния групп
         * 
         * @param groupPos
         * @param childPos
         */
        public abstract int getRealViewPosition(int groupPos, int childPos, GroupStateRetriever retriever);

        /**
         * по позиции вьюхи, в зависимости от состояния групп, возвращает номер группы и позицию в группе
         * 
         * @param position
         */
        public abstract Pair<Integer, Integer> findPositionFromrealPosition(int position, GroupStateRetriever retriever);

        /**
         * вызывается при установлнии\сбросе выбраного итема, заменяет дефолтный метод не умеющий обрабатывать раскрытые\не раскрытые группы
         * 
         * @param position
         * @param value
         */
        public abstract void onItemSetChecked(int position, boolean value, GroupStateRetriever retriever);

        /**
         * Child clicks in action mode and setItemAllChecked consult this method, but
         * setItemChecked does not.
         */
        public abstract boolean canCheck(int groupPosition, int pos);
    }

    private GroupStateRetriever retr = new GroupStateRetriever() {

        @Override
        public boolean isExpanded(int pos) {
            return SelectableExpandableListView.this.isGroupExpanded(pos);
        }
    };

    public SelectableExpandableListView(Context context) {
        super(context);
        init();
    }

    public SelectableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectableExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The caller's listener. ModeCallback forwards each callback to it, and the boolean callbacks
     * return false when it is absent.
     */
    private MultiChoiceModeListener multiChoiceModeListener;

    private void init() {
        super.setMultiChoiceModeListener(new ModeCallback());
        super.setOnChildClickListener(new ChildClickListener());
        super.setOnGroupExpandListener(new GroupExpand());
        super.setOnGroupCollapseListener(new GroupCollapse());
    }

    private class GroupExpand implements OnGroupExpandListener {

        @Override
        public void onGroupExpand(int i) {
        }

    }

    private class GroupCollapse implements OnGroupCollapseListener {

        @Override
        public void onGroupCollapse(int i) {
        }
    }

    @Override
    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        multiChoiceModeListener = listener;
    }

    private ExpandableListView.OnChildClickListener childClick;
    /**
     * True from an accepted onCreateActionMode until onDestroyActionMode, and it switches child
     * clicks between toggling and forwarding.
     */
    private boolean actionModeStarted = false;

    /**
     * The platform uses this callback only when the choice mode is CHOICE_MODE_MULTIPLE_MODAL.
     */
    private class ModeCallback implements MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            boolean res = false;
            if (multiChoiceModeListener != null) {
                res = multiChoiceModeListener.onCreateActionMode(mode, menu);
            }
            // With no listener, res stays false, so the mode is not created and child clicks keep
            // going to the caller.
            actionModeStarted = res;
            return res;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            boolean res = false;
            if (multiChoiceModeListener != null) {
                res = multiChoiceModeListener.onPrepareActionMode(mode, menu);
            }
            return res;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean res = false;
            if (multiChoiceModeListener != null) {
                res = multiChoiceModeListener.onActionItemClicked(mode, item);
            }
            return res;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (multiChoiceModeListener != null) {
                multiChoiceModeListener.onDestroyActionMode(mode);
                actionModeStarted = false;
            }
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            if (multiChoiceModeListener != null) {
                multiChoiceModeListener.onItemCheckedStateChanged(mode, position, id, checked);
            }

        }

    }

    private class ChildClickListener implements OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            boolean res = false;
            if (actionModeStarted) {
                // Checked state is kept per flat row, so the adapter converts the group and child
                // first. Unchecking is always allowed, while checking needs canCheck to agree.
                int position = adapter.getRealViewPosition(groupPosition, childPosition, retr);
                if (parent.isItemChecked(position)) {
                    parent.setItemChecked(position, false);
                } else {
                    if (adapter.canCheck(groupPosition, childPosition)) {
                        parent.setItemChecked(position, true);
                    }
                }
            } else {
                if (childClick != null) {
                    res = childClick.onChildClick(parent, v, groupPosition, childPosition, id);
                }
            }
            return res;
        }
    }

    @Override
    public void setOnChildClickListener(final OnChildClickListener onChildClickListener) {
        childClick = onChildClickListener;
    }

    // canCheck здесь не учитывается
    @Override
    public void setItemChecked(int position, boolean value) {
        // getChildCount counts row views that have been laid out, not adapter items. Calls made
        // before any row is on screen are therefore dropped without notifying the adapter.
        int childCount = getChildCount();
        if (childCount > 0) {
            super.setItemChecked(position, value);
            adapter.onItemSetChecked(position, value, retr);
        }
    }

    private SelectableExpandableAdapter adapter;

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter != null) {
            // Flat adapters are refused. Null is allowed and clears the adapter through the same
            // path as the expandable overload.
            throw new IllegalArgumentException("only setAdapter(SelectableExpandableAdapter adapter)");
        }
        setAdapterInternal(null);
    }

    private void setAdapterInternal(SelectableExpandableAdapter adapter) {
        // Kept here as well as in super, so the selection code can call the mapping methods
        // without casting.
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (adapter instanceof SelectableExpandableAdapter) {
            setAdapterInternal((SelectableExpandableAdapter) adapter);
        } else {
            if (adapter != null) {
                throw new IllegalArgumentException("only setAdapter(SelectableExpandableAdapter adapter)");
            }
            setAdapterInternal(null);
        }
    }

    public List<Pair<Integer, Integer>> getCheckedItemsPositions() {
        List<Pair<Integer, Integer>> res = new ArrayList<>();
        // After an uncheck the sparse array can still hold that key with the value false, so each
        // value is tested.
        SparseBooleanArray checkedItemPositions = getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            int absPos = checkedItemPositions.keyAt(i);
            Pair<Integer, Integer> p = adapter.findPositionFromrealPosition(absPos, retr);
            if (p != null) {
                if (checkedItemPositions.get(absPos)) {
                    res.add(p);
                }
            }
        }
        return res;
    }

    public void setItemAllChecked(boolean b) {
        // super.getCount counts only visible flat rows, so children of collapsed groups have no
        // index here and keep their state.
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            Pair<Integer, Integer> p = adapter.findPositionFromrealPosition(i, retr);
            if (p != null) {
                if (adapter.canCheck(p.first, p.second)) {
                    setItemChecked(i, b);
                }
            }
        }
    }
}
