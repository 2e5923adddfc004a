package com.welritia.rummy;

import android.graphics.Bitmap;
import android.view.View;

final class PlayingActivity$17
extends com.c.a.b.f.c_2 {
    private PlayingActivity activity;

    PlayingActivity$17(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(String imageUri, View view) {
        super.b(imageUri, view);
    }

    /**
     * Hides the progress bar once a bitmap is delivered.
     */
    @Override
    public final void a(String imageUri, View view, Bitmap bitmap) {
        super.a(imageUri, view, bitmap);
        this.activity.onlineProgressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the progress bar; the bitmap and failure overrides hide it again.
     */
    @Override
    public final void a(String imageUri, View view) {
        super.a(imageUri, view);
        this.activity.onlineProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar and sets the photo_profile drawable as the profileImage background.
     */
    @Override
    public final void a(String imageUri, View view, com.c.a.b.a.b_2 failReason) {
        super.a(imageUri, view, failReason);
        this.activity.onlineProgressBar.setVisibility(View.GONE);
        this.activity.profileImage.setBackgroundResource(R.drawable.photo_profile);
    }
}
