/*
 * On each global layout pass, waits until the page's WebView has a nonzero height. It then fades
 * the content in, sets the bottom sheet's peek height to that height, unregisters itself and hides
 * the progress bar. Passes with zero height do nothing and leave the listener registered, so it
 * runs its work only once.
 */
package app.dialog;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.w38s.R;

class LayoutWaiter implements ViewTreeObserver.OnGlobalLayoutListener {

    final PageClient client;

    LayoutWaiter(PageClient client) {
        this.client = client;
    }

    @Override
    public void onGlobalLayout() {
        if (client.webView.getHeight() != 0) {
            Animation animation = AnimationUtils.loadAnimation(client.dialog.activity, R.anim.fade_in);
            client.content.startAnimation(animation);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(client.layout);
            bottomSheetBehavior.setPeekHeight(client.webView.getHeight());

            client.webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            client.progressBar.setVisibility(View.GONE);
        }
    }
}
