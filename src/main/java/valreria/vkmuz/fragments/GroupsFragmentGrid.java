/*
 * Groups grid: FriendsFragmentGrid with isGroups returning true.
 */
package valreria.vkmuz.fragments;

public class GroupsFragmentGrid extends FriendsFragmentGrid {

    @Override
    protected boolean isGroups() {
        return true;
    }


}
