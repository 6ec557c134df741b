// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper), which is not served: the "crop" keeps the
// image whole. start() starts (for result, code CROP_IMAGE_ACTIVITY_REQUEST_CODE) an intent naming the cropper
// activity and carrying the source uri in CROP_IMAGE_EXTRA_SOURCE; getActivityResult(data) reads that uri back
// (or data.getData()) as the cropped image, and an Exception from CROP_IMAGE_EXTRA_ERROR as the error.
package com.theartofdev.edmodo.cropper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";
    private static final String CROP_IMAGE_EXTRA_ASPECT_RATIO_X = "CROP_IMAGE_EXTRA_ASPECT_RATIO_X";
    private static final String CROP_IMAGE_EXTRA_ASPECT_RATIO_Y = "CROP_IMAGE_EXTRA_ASPECT_RATIO_Y";
    private static final String CROP_IMAGE_ACTIVITY = "com.theartofdev.edmodo.cropper.CropImageActivity";

    private CropImage() {
    }

    /** With no source the cropper would let the user pick one; the result intent then has to carry the uri. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder(null);
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        Uri uri = data.getParcelableExtra(CROP_IMAGE_EXTRA_SOURCE);
        if (uri == null) uri = data.getData();
        return new ActivityResult(uri, (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectRatioX;
        private int aspectRatioY;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            return this;
        }

        private Intent getIntent(Context context) {
            Intent intent = new Intent().setComponent(new ComponentName(context, CROP_IMAGE_ACTIVITY));
            if (source != null) intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            intent.putExtra(CROP_IMAGE_EXTRA_ASPECT_RATIO_X, aspectRatioX);
            intent.putExtra(CROP_IMAGE_EXTRA_ASPECT_RATIO_Y, aspectRatioY);
            return intent;
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
