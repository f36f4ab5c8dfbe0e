/*
 * Receives an image that Glide has decoded and shows its bitmap in a SubsamplingScaleImageView.
 * onResourceReady passes the resource to setDrawableImage, which unwraps the bitmap.
 */
package app.data;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

class BitmapTarget extends CustomTarget {
    final WebAppBridge bridge;
    final SubsamplingScaleImageView view;
    BitmapTarget(WebAppBridge bridge, SubsamplingScaleImageView view) {
        this.bridge = bridge;
        this.view = view;
    }

    public void setDrawableImage(Drawable drawable, Transition transition) {
        // The cast expects a BitmapDrawable, so any other Drawable throws ClassCastException. The
        // transition argument is ignored, so the image appears without animation.
        view.setImage(ImageSource.bitmap(((BitmapDrawable) drawable).getBitmap()));
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        setDrawableImage((Drawable) resource, transition);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) { }
}
