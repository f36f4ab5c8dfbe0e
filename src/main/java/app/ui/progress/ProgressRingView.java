/*
 * Custom View that draws a rounded rectangle holding a ring of line segments and an optional text
 * label. The constructor stores the padding and calls initialize. initialize builds the paints,
 * measures the label, sizes the bounds and asks SegmentBuilder for the segment geometry and a
 * color per segment. setPosition rotates which color each segment gets and requests a redraw
 * through a handler. onDraw paints the background, the segments and the label, and onMeasure
 * reports the same size as the bounds.
 */
package app.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

import com.w38s.R;
import app.geometry.Segment;
import app.geometry.SegmentBuilder;

public class ProgressRingView extends View {
    private int size;
    private int width;
    private int padding;
    private float cornerRadius;
    private int segmentCount;
    private int[] segmentColors;
    private List segments;
    private RectF bounds;
    private Paint fillPaint;
    private Paint strokePaint;
    private boolean hasLabel;
    private int position;
    private String label;
    private Paint textPaint;
    private int textWidth;
    private int textHeight;

    /**
     * Holds the view only weakly, so a queued message does not keep a detached view alive; once
     * the reference is cleared, the message does nothing.
     */
    private static class InvalidateHandler extends Handler {
        WeakReference ref;

        public InvalidateHandler(ProgressRingView progressRingView) {
            this.ref = new WeakReference(progressRingView);
        }

        @Override
        public void handleMessage(Message message) {
            ProgressRingView progressRingView = (ProgressRingView) this.ref.get();
            if (progressRingView != null) {
                progressRingView.invalidate();
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the view.
     */
    private Handler handler = new InvalidateHandler(this);

    private void initialize(Context context,
                            int size,
                            int color,
                            float alpha,
                            float cornerRadius,
                            int strokeWidth,
                            int segmentCount,
                            float segmentThickness,
                            float innerRadiusRatio,
                            float outerRadiusRatio,
                            int startColor,
                            int endColor,
                            String label,
                            float textSize,
                            int textColor,
                            float textAlpha,
                            boolean showLabel) {
        // The label is drawn only if it is non-empty and showLabel is true. A hidden label still
        // has its size measured below.
        this.hasLabel = label != null && label.length() != 0 && showLabel;
        this.size = size;
        this.segmentCount = segmentCount;
        this.cornerRadius = cornerRadius;
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(color);
        // alpha is a fraction from 0 to 1 scaled to 0 to 255; for example, 0.5 gives 127 after
        // truncation.
        this.fillPaint.setAlpha((int)(255.0f * alpha));
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // This overrides the padding the constructor stored, so a view without a label has no
        // padding.
        if (label == null || label.length() == 0) {
            this.padding = 0;
        } else {
            this.label = label;
            this.textPaint = new Paint();
            this.textPaint.setAntiAlias(true);
            this.textPaint.setColor(textColor);
            this.textPaint.setAlpha((int)(255.0f * textAlpha));
            this.textPaint.setTextSize(textSize);
            this.textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_bold)));
            Rect rect = new Rect();
            this.textPaint.getTextBounds(label, 0, label.length(), rect);
            // textHeight and textWidth stay 0 when there is no label.
            this.textHeight = rect.bottom - rect.top;
            this.textWidth = rect.right - rect.left;
        }

        if (this.hasLabel) {
            // Example with size 100, textHeight 20 and padding 10: a shown label gives a 130 by
            // 130 square, and a label that is present but hidden gives 100 wide by 130 tall. With
            // no label, textHeight and padding are 0, which gives 100 by 100.
            this.bounds = new RectF(0.0f, 0.0f, (float)(this.size + this.textHeight + this.padding), (float)(this.size + this.textHeight + this.padding));
            this.width = this.size + this.textHeight + this.padding;
        } else {
            this.bounds = new RectF(0.0f, 0.0f, (float)this.size, (float)(this.size + this.textHeight + this.padding));
            this.width = this.size;
        }

        SegmentBuilder builder = new SegmentBuilder(segmentCount);
        // The radii are fractions of size, truncated; for example, size 200 with a ratio of 0.25
        // gives 50.
        this.segments = builder.buildSegments(this.size, (int)(this.size * innerRadiusRatio), (int)(this.size * outerRadiusRatio), segmentCount, this.width);
        // segmentThickness is scaled by 255, like the alpha values, before SegmentBuilder receives
        // it.
        this.segmentColors = builder.buildColors(startColor, endColor, segmentCount, (int)(255.0f * segmentThickness));
    }

    public ProgressRingView(Context context,
                            int size,
                            int color,
                            float alpha,
                            float cornerRadius,
                            int strokeWidth,
                            int segmentCount,
                            float segmentThickness,
                            float innerRadius,
                            float outerRadius,
                            int startColor,
                            int endColor,
                            String label,
                            float textSize,
                            int textColor,
                            float textAlpha,
                            int padding,
                            boolean showLabel) {
        super(context);
        // Set before initialize, which may reset it to 0 when there is no label.
        this.padding = padding;
        this.initialize(context,
                        size,
                        color,
                        alpha,
                        cornerRadius,
                        strokeWidth,
                        segmentCount,
                        segmentThickness,
                        innerRadius,
                        outerRadius,
                        startColor,
                        endColor,
                        label,
                        textSize,
                        textColor,
                        textAlpha,
                        showLabel);
    }

    public void setPosition(int position) {
        this.position = position;
        // The redraw is posted to the handler rather than done here, so invalidate runs on the
        // thread the view was built on.
        this.handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.fillPaint);
        for (int i = 0; i < this.segmentCount; i++) {
            Segment segment = (Segment)this.segments.get(i);
            // Rotates the colors across segments: with 8 segments and position 2, segment 0 uses
            // color 2 and segment 7 uses color 1. position must be non-negative, because Java's %
            // keeps the sign and a negative index would fail.
            int colorIndex = (this.position + i) % this.segmentCount;
            this.strokePaint.setColor(this.segmentColors[colorIndex]);
            canvas.drawLine(segment.getStartX(), segment.getStartY(), segment.getEndX(), segment.getEndY(), this.strokePaint);
        }
        if (this.hasLabel) {
            // Centers the text horizontally within width, with its baseline at y equal to size.
            canvas.drawText(this.label, (float)(this.width / 2 - this.textWidth / 2), (float)this.size, this.textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.hasLabel) {
            // Ignores the measure specs and reports the same dimensions as bounds.
            setMeasuredDimension(this.size + this.textHeight + this.padding, this.size + this.textHeight + this.padding);
        } else {
            setMeasuredDimension(this.size, this.size + this.textHeight + this.padding);
        }
    }

}
