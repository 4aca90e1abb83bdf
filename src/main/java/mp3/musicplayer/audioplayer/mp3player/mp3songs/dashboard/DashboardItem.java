/*
 * Holds one dashboard row: a numeric id for click routing and count lookup, a title, an icon, and
 * count text shown until the background count replaces it.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard;

import com.mikepenz.iconics.IconicsDrawable;

public class DashboardItem {


    public String count, title;
    public IconicsDrawable icon;
    public int id;
   public DashboardItem(int id, String count, String title, IconicsDrawable icon) {
         this.count = count;
         this.title = title;
         this.icon = icon;
         this.id = id;


   }

    public IconicsDrawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }
}
