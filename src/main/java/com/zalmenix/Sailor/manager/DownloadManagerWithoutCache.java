/*
 * Fetches and decodes an image from a URL on a background thread, with no caching, and sets it on
 * the given ImageView once done.
 */
package com.zalmenix.Sailor.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadManagerWithoutCache extends AsyncTask<String, Void, Bitmap> {

    ImageView imageView;

    public DownloadManagerWithoutCache(ImageView imageView) {

        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL passed to execute is used.
        String urlDisplay = urls[0];
        Bitmap bitMap = null;
        InputStream in = null;
        try {
            in = new URL(urlDisplay).openStream();
            bitMap  = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            // An image that cannot be fetched leaves the image empty.
            return null;
        }

        // A stream that decoded to null is fetched and decoded once more over a new connection; a
        // second failure is logged and the result stays null.
        if(bitMap==null)
        {
            try {
                URL url = new URL(urlDisplay);
                InputStream input = url.openStream();
                bitMap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {

                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }
        }
        return bitMap;
    }


    /**
     * Runs on the main thread; a null bitmap empties the view.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);
    }
}
