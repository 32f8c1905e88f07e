/*
 * Immutable, serializable list entry for either a VK user or a group, built in bulk from API
 * result lists.
 */
package valreria.vkmuz.core;

import com.perm.kate.api.Group;
import com.perm.kate.api.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public final long id;
    public final boolean group;
    public final String photoUrl;
    public final String title;

    public FriendItemInfo(long id, boolean group, String title, String photoUrl){
        this.id = id;
        this.group = group;
        this.title = title;
        this.photoUrl = photoUrl;
    }

    /**
     * Titles are "first last". The photo URL prefers photo_100 and falls back to photo when it is
     * null. An empty input list yields an empty result.
     */
    public static List<FriendItemInfo> getListFromUsersList(List<User> list) {
        List<FriendItemInfo> res = new ArrayList<>();
        for (User user : list) {
            res.add(new FriendItemInfo(user.uid, false, user.first_name + " " + user.last_name, user.photo_100 != null ? user.photo_100 : user.photo));
        }
        return res;
    }

    /**
     * Groups get group = true and keep their own name and photo.
     */
    public static List<FriendItemInfo> getListFromGroupsList(List<Group> list) {
        List<FriendItemInfo> res = new ArrayList<>();
        for (Group group : list) {
            res.add(new FriendItemInfo(group.gid, true, group.name, group.photo));
        }
        return res;
    }
}
