/*
 * Picasso transformation that clips an image to a rounded rectangle inset by margin pixels on
 * every side, leaving the margin transparent. The source is painted through a clamped BitmapShader
 * onto a new ARGB_8888 bitmap of the same size, and the source is then recycled.
 */
package app.data;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransform implements Transformation {
    private final int cornerRadius;

    private final int margin;

    public RoundedTransform(final int cornerRadius, final int margin) {
        this.cornerRadius = cornerRadius;
        this.margin = margin;
    }

    /**
     * For a 100x100 source with margin 4 and cornerRadius 8, only pixels inside (4,4) to (96,96)
     * are kept, with 8-pixel round corners. The shader is not shifted, so the margin crops the
     * image rather than scaling it down.
     */
    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), cornerRadius, cornerRadius, paint);
        // Picasso expects the input bitmap to be recycled when a different one is returned; output
        // here is a newly created bitmap.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "rounded";
    }
}
