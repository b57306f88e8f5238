// Stand-in for com.canhub.cropper.CropImage of the Android Image Cropper library (the version
// with the CropImage.activity() API), which no registry here serves. It does no cropping: it lets
// the user pick an image with the system's content picker and hands the picked image back.
package com.canhub.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Picks an image for a fragment. The result arrives in the fragment's onActivityResult with
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE; getActivityResult reads it.
 */
public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /**
     * Starts building a pick request.
     */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * Reads the result handed to onActivityResult. Never null: without data (the user cancelled)
     * the Uri is null.
     */
    public static ActivityResult getActivityResult(Intent data) {
        // The library's getActivityResult reads its result from an extra and gives null when there
        // is no data; this one reads the picked Uri from getData.
        return new ActivityResult(data == null ? null : data.getData(), null);
    }

    /**
     * A pick request.
     */
    public static class ActivityBuilder {

        ActivityBuilder() {
        }

        /**
         * Opens the system content picker for images (ACTION_GET_CONTENT, image/*) for result,
         * through the fragment, so the fragment's own onActivityResult gets it.
         */
        public void start(Context context, Fragment fragment) {
            // The context is not used here, while the library uses it to build an intent for its
            // own crop activity.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * The picked image, or the error that stopped the pick.
     */
    public static class ActivityResult {

        private final Uri uriContent;
        private final Exception error;

        ActivityResult(Uri uriContent, Exception error) {
            this.uriContent = uriContent;
            this.error = error;
        }

        /**
         * The content Uri of the picked image.
         */
        public Uri getUriContent() {
            return uriContent;
        }

        /**
         * Always null here, because getActivityResult passes no error.
         */
        public Exception getError() {
            return error;
        }
    }
}
