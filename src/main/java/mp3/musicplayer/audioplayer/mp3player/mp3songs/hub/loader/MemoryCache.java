/*
 * Holds bitmaps in least-recently-used order under a byte budget of a quarter of the maximum heap.
 * put adjusts a running size total by each bitmap's byte count, then evicts entries from the
 * oldest end until the total fits the budget.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.loader;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

    /**
     * Access order means each get moves its entry to the end, so iteration starts with the entry
     * that has gone unused longest.
     */
    private Map<String, Bitmap> cache=Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(10,1.5f,true));//Last argument true for LRU ordering
    private long size=0;//current allocated size
    private long maxSize=1000000;//max memory in bytes

    public MemoryCache() {
        //use 25% of available heap size
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    public void setMaxSize(long maxBytes){
        maxSize=maxBytes;
    }

    public synchronized Bitmap get(String id){
        try{
            if (cache.containsKey(id))
                return cache.get(id);
            else
                return null;
        }
        catch (NullPointerException ex){
            ex.printStackTrace();
            return null;
        }
    }

    public synchronized void put(String id,Bitmap bitmap){
        try{
            // The replaced bitmap's bytes are subtracted first so the total does not count them
            // twice.
            if (cache.containsKey(id))
                size -= sizeOf(cache.get(id));
            cache.put(id, bitmap);
            size += sizeOf(bitmap);
            trimToSize();
        }
        catch (Throwable th){
            th.printStackTrace();
        }
    }

    private void trimToSize() {
        if (size > maxSize) {

            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                size -= sizeOf(entry.getValue());
                iter.remove();
                // The newest entry sits last, so it is removed only after every older entry has
                // gone and the total still exceeds the budget.
                if (size <= maxSize)
                    break;
            }
        }
    }


    long sizeOf(Bitmap bitmap) {
        if(bitmap == null) {
            return 0;
        }

        // A 64-by-64 ARGB_8888 bitmap has 256-byte rows, giving 16384 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

}
