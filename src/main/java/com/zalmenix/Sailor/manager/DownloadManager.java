/*
 * Loads an image from a URL off the main thread and puts it into the given ImageView. It shares
 * ImageCacheManager's memory cache keyed by URL, so a repeated URL skips the download.
 */
package com.zalmenix.Sailor.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadManager extends AsyncTask<String, Void, Bitmap>{

    ImageView imageView;

    ImageCacheManager cacheManager = ImageCacheManager.getInstance();
    public DownloadManager(ImageView imageView) {

        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL passed to execute is used.
        String urlDisplay = urls[0];
        Bitmap bitMap = cacheManager.getBitmapFromMemCache(urlDisplay); // Get the cache bitmap to be displayed
        // On a cache miss the image is downloaded, decoded and cached; any failure is logged and
        // leaves the result null.
        if(bitMap==null) {

            try {
                URL url = new URL(urlDisplay);
                InputStream input = url.openStream();
                bitMap = BitmapFactory.decodeStream(input);
                input.close();
                cacheManager.addBitmapToMemoryCache(urlDisplay,bitMap);   // Caching images
            } catch (Exception e) {

                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }
        }
        return bitMap;

    }

    /**
     * Runs on the main thread, so a null result clears the view's image.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);
    }
}
