/*
 * A comparator used to sort lists of Group by their name field.
 */
package valreria.vkmuz.core;

import com.perm.kate.api.Group;

import java.util.Comparator;

/**
 * Orders groups by name, case-sensitive, as UserComparator does for users.
 */
public class GroupComparator implements Comparator<Group> {

	@Override
	public int compare(Group lhs, Group rhs) {
		// A null name on either side throws NullPointerException.
		return lhs.name.compareTo(rhs.name);
	}

}
