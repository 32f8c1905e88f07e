/*
 * Backs a friends list with two lists, the full one and a filtered copy, and its filter, count and
 * bind methods all take one ReentrantLock around the filtered copy. setFilter rebuilds the copy by
 * case-insensitive substring match on the title, clearFilter copies the full list back, and
 * getCount and getView read only the copy. Neither filter method notifies observers, so the caller
 * must call notifyDataSetChanged afterwards for the view to change.
 */
package valreria.vkmuz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import valreria.funtools.imageloader.thread.ImageLoader;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.core.FriendItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FriendsAdapter extends BaseAdapter {

    /**
     * Stored as the row's tag so a recycled row skips findViewById; item holds the friend
     * currently bound to that row.
     */
    static public class ViewHolder {
        public ImageView image;
        public TextView friend;
        public FriendItemInfo item;
    }

    protected ImageLoader loader;
    protected ArrayList<FriendItemInfo> list;
    protected ArrayList<FriendItemInfo> filteredList;
    /**
     * Shared with FriendsAdapterGrid; guards filteredList so a filter rebuild cannot interleave
     * with getCount or getView.
     */
    protected Lock lock;

    public FriendsAdapter(ImageLoader loader) {
        this.loader = loader;
        this.lock = new ReentrantLock();
        this.list = new ArrayList<FriendItemInfo>();
        filteredList = new ArrayList<FriendItemInfo>();
    }

    public FriendsAdapter(List<FriendItemInfo> list, ImageLoader loader) {
        this(loader);
        this.list.addAll(list);
        filteredList.addAll(list);
    }

    public void clearFilter() {
        lock.lock();
        filteredList.clear();
        filteredList.addAll(list);
        lock.unlock();
    }

    @Override
    public int getCount() {
        lock.lock();
        final int res = filteredList.size();
        lock.unlock();
        return res;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a friend; the bound FriendItemInfo is reached through
        // the row's ViewHolder.item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<FriendItemInfo> getList() {
        // Shallow copy of the unfiltered list: callers may change the copy, but the FriendItemInfo
        // objects are shared.
        return (ArrayList<FriendItemInfo>) list.clone();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        lock.lock();
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) MuzApplication.getInstance().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.friend_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.friend = (TextView) convertView.findViewById(R.id.friend_name);
            holder.image = (ImageView) convertView.findViewById(R.id.itemcover);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.item = filteredList.get(position);
        holder.friend.setText(holder.item.title);

        // The placeholder goes in first so a recycled row does not keep the previous friend's
        // photo while the new one loads.
        holder.image.setImageResource(R.drawable.user_placeholder_profile);
        loader.load(holder.item.photoUrl, holder.image, null);
        
        lock.unlock();
        return convertView;
    }

    public void setFilter(String filter) {
        lock.lock();
        filteredList.clear();
        for (FriendItemInfo info : list) {
            // Example: filter "ann" keeps "Anna" and "Joanna"; an empty filter keeps everyone, and
            // a null filter throws NullPointerException.
            if (info.title.toLowerCase().contains(filter.toLowerCase())) {
                filteredList.add(info);
            }
        }
        lock.unlock();
    }
}
