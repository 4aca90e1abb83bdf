// Stand-in for the Play in-app billing v3 helper's Purchase (not served): an owned product.
package mp3.musicplayer.audioplayer.mp3player.mp3songs.billing;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
