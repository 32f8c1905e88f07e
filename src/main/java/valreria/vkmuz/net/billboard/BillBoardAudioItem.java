/*
 * Plain holder for one chart item's text fields. toString puts artist, title and description each
 * followed by "|", for logging.
 */
package valreria.vkmuz.net.billboard;

public class BillBoardAudioItem {

    public String artist;
    public String title;
    public String chart_item_title;
    public String rank_this_week;
    public String rank_last_week;
    public String description;
    public String category;
    public String pubDate;

    @Override
    public String toString() {
        String s = artist + "|";
        s += title + "|";
        s += description + "|";
        return s;
    }

}
