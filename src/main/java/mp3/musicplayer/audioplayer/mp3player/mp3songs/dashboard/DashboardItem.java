package mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard;

/**
 * Data for one DashboardAdapter row. The id selects both the click action and the count query.
 */
public class DashboardItem {


    public String count, title;
    public com.mikepenz.iconics.IconicsDrawable icon;
    public int id;
   public DashboardItem(int id, String size, String title, com.mikepenz.iconics.IconicsDrawable icon) {
         // The size argument is stored as the count text.
         this.count = size;
         this.title = title;
         this.icon = icon;
         this.id = id;


   }

    public com.mikepenz.iconics.IconicsDrawable getIcon() {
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
