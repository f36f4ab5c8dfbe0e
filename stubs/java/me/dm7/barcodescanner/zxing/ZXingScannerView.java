package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.BarcodeScannerView;

/**
 * Stand-in for dm77's barcodescanner ZXingScannerView (not served): decodes with zxing the frames
 * it is handed while started (the camera would hand it preview frames) and gives the first code
 * found to the result handler on the main thread; later frames are ignored until startCamera.
 */
public class ZXingScannerView extends BarcodeScannerView {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private ResultHandler resultHandler;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * A preview frame in the camera's YUV layout: its first width * height bytes are luminance.
     */
    public void onPreviewFrame(byte[] data, int width, int height) {
        decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
    }

    public void onPreviewFrame(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
    }

    private void decode(LuminanceSource source) {
        if (!isPreviewing() || resultHandler == null) {
            return;
        }
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return;
        } finally {
            reader.reset();
        }
        // The library clears its result handler and stops only the preview, resumed by
        // resumeCameraPreview; this stub keeps the handler and stops the camera.
        stopCamera();
        ResultHandler handler = resultHandler;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.handleResult(result);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> handler.handleResult(result));
        }
    }
}
