// Stand-in for the Play in-app billing v3 helper's SkuDetails (not served): a product's price.
package mp3.musicplayer.audioplayer.mp3player.mp3songs.billing;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
