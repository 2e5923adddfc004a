/*
 * Universal Image Loader callbacks that drive onlineProgressBar: it is shown when a load starts
 * and hidden when the load completes or fails. A cancelled load only calls the superclass, so the
 * bar is left as it was.
 */
package com.welritia.rummy;

import android.graphics.Bitmap;
import android.view.View;

final class ProfilePopupImageListener
extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    private PlayingActivity activity;

    ProfilePopupImageListener(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        // Cancellation does not hide onlineProgressBar, so the bar stays visible if
        // onLoadingStarted showed it.
        super.onLoadingCancelled(imageUri, view);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        super.onLoadingComplete(imageUri, view, bitmap);
        // The loaded bitmap is not set here; the superclass is called and only the progress bar is
        // changed.
        this.activity.onlineProgressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
        this.activity.onlineProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar and sets the photo_profile drawable as the onlineImage background.
     */
    @Override
    public final void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
        this.activity.onlineProgressBar.setVisibility(View.GONE);
        this.activity.onlineImage.setBackgroundResource(R.drawable.photo_profile);
    }
}
