/*
 * Builds the rows of a slide-out menu, one row per ItemMenu constant in declaration order, so a
 * row's list position and the constant's ordinal are the same number. Titles are resolved once in
 * the constructor into an array indexed by ordinal. Icons and badges are chosen for each row in
 * getView. The CACHING and CACHED rows pass their BadgeView to the supplied MenuInterface, which
 * decides what the badge shows; every other row keeps its badge hidden. getItemByPosition and
 * getPositionByItem convert between positions and constants, and both depend on that order staying
 * fixed.
 */
package valreria.vkmuz.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import valreria.vkmuz.R;
import valreria.vkmuz.view.BadgeView;

import java.util.ArrayList;

class MainMenuAdapter extends BaseAdapter {

    /**
     * Callback that lets the host fill in badge contents: setLoadingBadge receives the CACHING
     * row's badge and setCachedBadge receives the CACHED row's badge.
     */
    public interface MenuInterface {
        public void setCachedBadge(BadgeView badgeView);
        public void setLoadingBadge(BadgeView badgeView);
    }
    
    /**
     * Declaration order is menu order, so moving a constant moves its row, title and icon
     * together; for example SEARCH is ordinal 8 and is shown at position 8.
     */
    public enum ItemMenu {MY, FRIENDS, AUDIOLIST, POPULAR, OTHERLIKE, BILLBOARD, CACHED, CACHING, SEARCH, VIDEO, SETTINGS}
    
    private VKMuz vkMuz;
    /**
     * One title per constant, indexed by ordinal and filled by initNames.
     */
    private String[] names;
    private boolean addFree;
    private MenuInterface menuInterface;
    
    public MainMenuAdapter(VKMuz vkmuz, MenuInterface menuInterface, boolean addFree) {
        this.addFree = addFree;
        // initNames reads strings through the vkmuz argument directly, so it does not need the
        // vkMuz field, which is assigned on the next line.
        initNames(vkmuz);
        this.vkMuz = vkmuz;
        this.menuInterface = menuInterface;
    }
    

    @Override
    public int getCount() {
        // The row count equals the number of constants, currently 11.
        return ItemMenu.values().length;
    }
    @Override
    public Object getItem(int position) {
        // The position itself serves as the item; callers turn it into a constant with
        // getItemByPosition.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = vkMuz.getLayoutInflater();
        
        // A new row is inflated on every call and convertView is not reused, so the badge
        // callbacks receive a new BadgeView each time a row is rebuilt.
        View res = inflater.inflate(R.layout.slidelistitem, null);
        ImageView img = (ImageView) res.findViewById(R.id.slideicon);
        ItemMenu itemMenu = getItemByPosition(position);
        fillImage(img, position);
        TextView text = (TextView) res.findViewById(R.id.slidetext);
        
        // badge
        BadgeView count = (BadgeView) res.findViewById(R.id.count);
        // The badge starts hidden; only the MenuInterface callbacks for the two cache rows can
        // make it visible.
        count.setVisibility(View.INVISIBLE);
        count.invalidate();
        
        switch(itemMenu) {
            case CACHING:
                menuInterface.setLoadingBadge(count);
                break;
            case CACHED:
                menuInterface.setCachedBadge(count);
                break;
            default:
                break;
        }
        
        text.setText(getTitleText(itemMenu));
        return res;
    }

    
    public String getTitleText(ItemMenu item) {
       // Looks up the title by ordinal; for example CACHED has ordinal 6 and reads names[6].
       return names[item.ordinal()];
    }
    
    private void fillImage(ImageView img, int position) {
        // Fallback icon for any constant without its own case; every current constant has a case.
        int iconRes = R.drawable.social_group;
        
        switch(getItemByPosition(position)) {
           case CACHING:
               iconRes = R.drawable.m_menu_caching_icon;
               break;
           case CACHED:
               iconRes = R.drawable.m_menu_cached_icon;
               break;
           case MY:
               iconRes = R.drawable.m_menu_my_icon;
               break;
           case VIDEO:
               iconRes = R.drawable.m_menu_video_icon;
               break;
           case FRIENDS:
               iconRes = R.drawable.m_menu_friends_icon;
               break;
           case AUDIOLIST:
               iconRes = R.drawable.m_menu_audiolist_icon;
               break;
           case POPULAR:
               iconRes = R.drawable.m_menu_popular_icon;
               break;
           case OTHERLIKE:
               iconRes = R.drawable.m_menu_other_like_icon;
               break;
           case BILLBOARD:
               iconRes = R.drawable.m_menu_billboard_icon;
               break;
           case SEARCH:
               iconRes = R.drawable.m_menu_search_icon;
               break;
           case SETTINGS:
               iconRes = R.drawable.m_menu_settings_icon;
               break;
            default:
                break;
        }
        img.setImageResource(iconRes);
    }
    
    
    public ItemMenu getItemByPosition(int position) {
        // Throws ArrayIndexOutOfBoundsException for any position outside 0 to 10.
        return ItemMenu.values()[position];
    }
    
    public int getPositionByItem(ItemMenu item) {
        return item.ordinal();
    }
    
    /**
     * Adds exactly one title per constant in ordinal order, so names[ordinal] always matches its
     * constant. VIDEO uses a literal string rather than a resource.
     */
    private void initNames(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        for(ItemMenu item : ItemMenu.values()) {
            switch(item) {
                case CACHING:
                    list.add(context.getString(R.string.slide_menu_cache_queue));
                    break;
                case CACHED:
                    list.add(context.getString(R.string.slide_menu_cached_audio));
                   break;
                case MY:
                    list.add(context.getString(R.string.myaudio));
                        break;
                case VIDEO:
                    list.add("Video");
                        break;
                case FRIENDS:
                    list.add(context.getString(R.string.slide_menu_friends));
                    break;
                case AUDIOLIST:
                    list.add(context.getString(R.string.slide_menu_audios));
                    break;
                case POPULAR:
                    list.add(context.getString(R.string.title_activity_audios_popular));
                    break;
                case OTHERLIKE:
                    list.add(context.getString(R.string.sharedbypeople));
                    break;
                case BILLBOARD:
                    list.add(context.getString(R.string.billboardcharts));
                    break;
                case SEARCH:
                    list.add(context.getString(R.string.search));
                    break;
                case SETTINGS:
                    list.add(context.getString(R.string.settings));
                    break;
                default:
                    // Only reached by a constant that has no case. It still adds an entry, which
                    // keeps the array length equal to the constant count.
                    list.add("Must be string value");
                    break;
            }
        }
        names = new String[list.size()];
        list.toArray(names);
    }
}
