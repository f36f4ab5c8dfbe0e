/*
 * Prepares images as 1-bit raster bytes and pads or decodes bitmaps. Padding fills the new area
 * with white; decoding turns base64 text into a Bitmap. toRasterBytes calls createRasterHeader to
 * allocate the whole output buffer, then fills data bytes from offset 8, row by row.
 */
package app.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;

abstract public class BitmapUtil {
    /**
     * Returns a new bitmap taller by padding pixels, with the source at the top and a white strip
     * below.
     */
    public static Bitmap padBottom(Bitmap source, int padding) {
        Bitmap padded = Bitmap.createBitmap(source.getWidth(), source.getHeight() + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(padded);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, 0, 0, null);

        return padded;
    }

    /**
     * Returns a new bitmap wider by padding pixels; the source is drawn from x = padding, so the
     * white strip lies on the left edge.
     */
    public static Bitmap padRight(Bitmap source, int padding) {
        Bitmap padded = Bitmap.createBitmap(source.getWidth() + padding, source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(padded);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, padding, 0, null);
        return padded;
    }

    /**
     * Packs each row 8 pixels per byte, with the leftmost pixel in the highest bit. A pixel is
     * black when any of its red, green or blue channels is 160 or less; alpha is not checked. Bits
     * past the right edge are 0, so width 20 gives 3 bytes per row and the last byte holds 4 real
     * pixels.
     */
    public static byte[] toRasterBytes(Bitmap mBitmap) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        int widthBytes = (int) Math.ceil(width / 8f);

        byte[] rasterData = createRasterHeader(widthBytes, height);

        int k = 8;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x += 8) {
                StringBuilder str = new StringBuilder();

                for (int z = 0; z < 8; z++) {
                    int intValue = x + z;
                    if (intValue < width) {
                        int color = mBitmap.getPixel(intValue, y);
                        boolean black = ((color >> 16) & 0xFF) <= 160
                                || ((color >> 8) & 0xFF) <= 160
                                || ((color & 0xFF)) <= 160;
                        str.append((black) ? "1" : "0");
                    } else {
                        str.append("0");
                    }
                }

                // The binary string is parsed to an int, then cast: "10000000" gives 128, which
                // becomes byte -128 with the same bit pattern.
                rasterData[k] = (byte) Integer.parseInt(str.toString(), 2);
                k++;
            }
        }

        return rasterData;
    }

    /**
     * width is in bytes, not pixels. Each dimension is stored low byte first, so height 300 is
     * written as 44 then 1. The array is sized for the header plus width*height data bytes, with
     * the data left zeroed.
     */
    public static byte[] createRasterHeader(int width, int height) {
        int widthLower = width % 256;
        int widthHigher = width / 256;
        int heightLower = height % 256;
        int heightHigher = height / 256;
        byte[] rasterHeader = {
                0x1D, 0x76, 0x30, 0x00, (byte) widthLower, (byte) widthHigher, (byte) heightLower, (byte) heightHigher };

        byte[] bytes = new byte[8 + (width * height)];
        System.arraycopy(rasterHeader, 0, bytes, 0, rasterHeader.length);

        return bytes;
    }

    /**
     * BitmapFactory returns null when the decoded bytes are not an image it can read.
     */
    public static Bitmap decodeBase64Bitmap(String rawBitmap) {
        byte[] imageBytes = Base64.decode(rawBitmap, Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }
}
