package me.dm7.barcodescanner.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for dm77's barcodescanner core BarcodeScannerView (not served): the view a scanner
 * shows while the camera runs. There is no camera here; startCamera and stopCamera only open and
 * close the view to the frames it is handed.
 */
public abstract class BarcodeScannerView extends FrameLayout {
    private boolean previewing;

    public BarcodeScannerView(Context context) {
        super(context);
    }

    /**
     * This only sets a flag, while the library's startCamera opens the camera and starts its
     * preview.
     */
    public void startCamera() {
        previewing = true;
    }

    public void stopCamera() {
        previewing = false;
    }

    protected boolean isPreviewing() {
        return previewing;
    }
}
