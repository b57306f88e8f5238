/*
 * Holds one process-wide LruCache of bitmaps keyed by URL string, sized to an eighth of the heap
 * limit and created on the first getInstance call.
 */
package com.zalmenix.Sailor.manager;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCacheManager {

    private static ImageCacheManager imageCacheManager;

    private  LruCache<String, Bitmap> mMemoryCache;


    private ImageCacheManager()
    {

        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); // maxMemory - Cache in Bytes // 1024 - Convert into K.B.

        // For example, a 256 MB heap limit is 262144 KB, giving a cache of 32768 KB.
        int cacheSize = maxMemory / 8; // Using 1/8 Memory for CacheSize

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KB to match the capacity unit; the least recently used entries are
                // evicted once the total exceeds it.
                return bitmap.getByteCount() / 1024;        //Measure cache size in K.B
            }
        };
    }

    public static ImageCacheManager getInstance()
    {
        if(imageCacheManager == null)
        {
            imageCacheManager = new ImageCacheManager();
        }

        return imageCacheManager;
    }
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        // An existing entry for the key is kept, not replaced.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key,bitmap);
        }
    }

    public  Bitmap getBitmapFromMemCache(String key) {
        // Returns null on a miss.
        return mMemoryCache.get(key);
    }

}
