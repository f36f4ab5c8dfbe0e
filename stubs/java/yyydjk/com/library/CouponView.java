package yyydjk.com.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for yyydjk's CouponView (not served): a FrameLayout cut like a coupon, with a row of
 * semicircle notches along its left and right edges; its background shows through the cut shape.
 */
public class CouponView extends FrameLayout {
    /**
     * The notch radius and gap are both fixed at 4dp, and no XML attributes are read, unlike the
     * library's CouponView, which takes its semicircle settings from attributes.
     */
    private final float radius;
    private final float gap;
    private final Path shape = new Path();

    public CouponView(Context context) {
        this(context, null);
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 4 * density;
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shape.reset();
        shape.addRect(0, 0, w, h, Path.Direction.CW);
        Path notches = new Path();
        int count = (int) ((h - gap) / (gap + 2 * radius));
        float top = (h - count * 2 * radius - (count - 1) * gap) / 2f;
        for (int i = 0; i < count; i++) {
            float cy = top + radius + i * (2 * radius + gap);
            notches.addCircle(0, cy, radius, Path.Direction.CW);
            notches.addCircle(w, cy, radius, Path.Direction.CW);
        }
        shape.op(notches, Path.Op.DIFFERENCE);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(shape);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
