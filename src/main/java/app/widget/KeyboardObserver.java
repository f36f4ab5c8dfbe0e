package app.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard shows or hides, from the visible height of the activity's window.
 */
public class KeyboardObserver {

    public interface Listener {
        void onVisibilityChanged(boolean visible);
    }

    public static void observe(Activity activity, Listener listener) {
        View root = activity.getWindow().getDecorView();
        // A one-element array lets the lambda keep the last state. Because it starts false, the
        // first report comes only when the keyboard shows.
        boolean[] shown = {false};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            // More than a seventh of the screen hidden is taken as the keyboard
            boolean keyboard = root.getRootView().getHeight() - visible.bottom > root.getRootView().getHeight() / 7;
            // Layout passes that leave the state unchanged report nothing.
            if (keyboard != shown[0]) {
                shown[0] = keyboard;
                listener.onVisibilityChanged(keyboard);
            }
        });
    }
}
