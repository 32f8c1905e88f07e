/*
 * Orders users by first name, using case-sensitive String.compareTo.
 */
package valreria.vkmuz.core;

import com.perm.kate.api.User;

import java.util.Comparator;

public class UserComparator implements Comparator<User> {

	@Override
	public int compare(User lhs, User rhs) {
		return lhs.first_name.compareTo(rhs.first_name);
	}

}
