/*
 * Paints swipe feedback behind a RecyclerView row during an ItemTouchHelper swipe: a colored
 * background over the exposed area, plus an optional tinted icon and optional text. Everything is
 * drawn on the side the row is moving away from. A Builder captures one frame's canvas, row,
 * offsets and action state, applies one icon and color to both directions, and build returns the
 * instance on which draw is called. Positive dX uses the left-side settings and negative dX the
 * right-side ones. A dX of 0, or any action state other than swipe, draws nothing.
 */
package app.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeDecorator {
    private boolean isCurrentlyActive;
    private RecyclerView recyclerView;
    private Canvas canvas;
    private Context context;
    private RecyclerView.ViewHolder viewHolder;
    private float dX;
    private float dY;
    private int actionState;
    /**
     * 16dp in pixels, set in the constructor. It is the gap from the row edge to the icon and,
     * halved, between icon and text.
     */
    private int iconMargin;
    private String rightText;
    /**
     * Size in rightTextUnit units, converted to pixels with the display metrics at draw time.
     */
    private float rightTextSize = 14;
    private int rightTextUnit = TypedValue.COMPLEX_UNIT_SP;
    private int rightTextColor = Color.DKGRAY;
    private Typeface rightTypeface = Typeface.SANS_SERIF;
    private String leftText;
    private float leftTextSize = 14;
    private int leftTextUnit = TypedValue.COMPLEX_UNIT_SP;
    private int leftTextColor = Color.DKGRAY;
    private Typeface leftTypeface = Typeface.SANS_SERIF;
    /**
     * TRANSPARENT means no background is drawn at all, rather than a clear fill.
     */
    private int rightBackgroundColor = Color.TRANSPARENT;
    private int leftBackgroundColor = Color.TRANSPARENT;
    /**
     * 0 means no icon.
     */
    private int rightIconRes = 0;
    private int leftIconRes = 0;
    /**
     * null keeps the drawable's own colors; otherwise SRC_IN paints the tint over the icon's alpha
     * shape.
     */
    private Integer rightIconTint = null;
    private Integer leftIconTint = null;

    private SwipeDecorator() {

    }

    /**
     * Any exception while drawing, such as an unknown drawable id, is printed, and the rest of
     * that frame's decoration is skipped.
     */
    public void draw() {
        try {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                if(dX > 0) { // Swiping to right
                    // Draw left background
                    if (leftBackgroundColor != Color.TRANSPARENT) {
                        ColorDrawable background = new ColorDrawable(leftBackgroundColor);
                        // The background runs from the row's left edge to the distance the row has
                        // moved, so it grows as the swipe proceeds.
                        background.setBounds(viewHolder.itemView.getLeft(), viewHolder.itemView.getTop(),
                                viewHolder.itemView.getLeft() + (int) dX, viewHolder.itemView.getBottom());
                        background.draw(canvas);
                    }

                    // Draw icon if provided and adjust text position
                    int iconHeight = 0;
                    // The icon appears only once the row has moved past iconMargin. It sits at x =
                    // iconMargin from the canvas origin and is centered vertically in the row.
                    if (leftIconRes != 0 && dX > iconMargin) {
                        Drawable icon = ContextCompat.getDrawable(context, leftIconRes);
                        iconHeight = icon.getIntrinsicHeight();
                        int top = viewHolder.itemView.getTop() + ((viewHolder.itemView.getBottom() - viewHolder.itemView.getTop()) / 2 - iconHeight / 2);
                        icon.setBounds(iconMargin, top, iconMargin + icon.getIntrinsicWidth(), top + iconHeight);
                        if (leftIconTint != null) {
                            icon.setColorFilter(leftIconTint, PorterDuff.Mode.SRC_IN);
                        }
                        icon.draw(canvas);
                    }

                    // Draw left text with icon offset
                    if (leftText != null && leftText.length() > 0) {
                        TextPaint textPaint = new TextPaint();
                        textPaint.setAntiAlias(true);
                        textPaint.setTextSize(TypedValue.applyDimension(leftTextUnit, leftTextSize,
                                context.getResources().getDisplayMetrics()));
                        textPaint.setColor(leftTextColor);
                        textPaint.setTypeface(leftTypeface);

                        // The baseline is the row's vertical middle plus half the text size, which
                        // roughly centers the glyphs.
                        int centerY = (int)(viewHolder.itemView.getTop() +
                                ((viewHolder.itemView.getBottom() - viewHolder.itemView.getTop()) / 2) +
                                (textPaint.getTextSize() / 2));

                        // Offset by the icon's height, plus half a margin if an icon was drawn
                        float textX = iconMargin + iconHeight + (iconHeight > 0 ? iconMargin/2 : 0);
                        // With iconMargin 48 and a 72-pixel icon, the text starts at 48 + 72 + 24
                        // = 144. The icon's height stands in for its width here; with no icon the
                        // text starts at 48.
                        canvas.drawText(leftText, textX, centerY, textPaint);
                    }

                } else if (dX < 0) { // Swiping to left
                    // Draw right background
                    if (rightBackgroundColor != Color.TRANSPARENT) {
                        ColorDrawable background = new ColorDrawable(rightBackgroundColor);
                        // dX is negative, so right + dX is where the exposed strip begins.
                        background.setBounds(viewHolder.itemView.getRight() + (int) dX,
                                viewHolder.itemView.getTop(), viewHolder.itemView.getRight(),
                                viewHolder.itemView.getBottom());
                        background.draw(canvas);
                    }

                    // Draw icon if provided
                    int iconLeft = viewHolder.itemView.getRight();
                    // dX is negative here, so this holds for any row whose right edge lies beyond
                    // iconMargin, and the icon shows from the start of the swipe.
                    if (rightIconRes != 0 && dX < viewHolder.itemView.getRight() - iconMargin) {
                        Drawable icon = ContextCompat.getDrawable(context, rightIconRes);
                        int halfHeight = icon.getIntrinsicHeight() / 2;
                        int top = viewHolder.itemView.getTop() + ((viewHolder.itemView.getBottom() - viewHolder.itemView.getTop()) / 2 - halfHeight);
                        // The width is taken as twice halfHeight, so the icon is laid out square,
                        // iconMargin in from the row's right edge.
                        iconLeft = viewHolder.itemView.getRight() - iconMargin - (halfHeight * 2);
                        icon.setBounds(iconLeft, top, viewHolder.itemView.getRight() - iconMargin,
                                top + icon.getIntrinsicHeight());
                        if (rightIconTint != null) {
                            icon.setColorFilter(rightIconTint, PorterDuff.Mode.SRC_IN);
                        }
                        icon.draw(canvas);
                    }

                    // Draw right text
                    if (rightText != null && rightText.length() > 0) {
                        TextPaint textPaint = new TextPaint();
                        textPaint.setAntiAlias(true);
                        textPaint.setTextSize(TypedValue.applyDimension(rightTextUnit, rightTextSize,
                                context.getResources().getDisplayMetrics()));
                        textPaint.setColor(rightTextColor);
                        textPaint.setTypeface(rightTypeface);

                        float textWidth = textPaint.measureText(rightText);
                        int centerY = (int)(viewHolder.itemView.getTop() +
                                ((viewHolder.itemView.getBottom() - viewHolder.itemView.getTop()) / 2) +
                                (textPaint.getTextSize() / 2));

                        // The text ends just left of the icon with a half-margin gap. When no icon
                        // was drawn, iconLeft still equals getRight and the gap is a full margin.
                        float textX = iconLeft - textWidth - (iconLeft == viewHolder.itemView.getRight() ?
                                iconMargin : iconMargin/2);

                        canvas.drawText(rightText, textX, centerY, textPaint);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builder pattern for easier configuration
    public static class Builder {
        private final SwipeDecorator decoration;

        public Builder(Context context, Canvas canvas, RecyclerView recyclerView,
                       RecyclerView.ViewHolder viewHolder, float dX, float dY,
                       int actionState, boolean isCurrentlyActive) {
            decoration = new SwipeDecorator(context, canvas, recyclerView, viewHolder, dX, dY,
                    actionState, isCurrentlyActive);
        }

        /**
         * Sets one icon for both swipe directions.
         */
        public Builder setIconRes(int iconRes) {
            decoration.setIconRes(iconRes);
            return this;
        }

        /**
         * Sets one background color for both swipe directions.
         */
        public Builder setBackgroundColor(int color) {
            decoration.setBackgroundColor(color);
            return this;
        }

        public SwipeDecorator build() {
            return decoration;
        }
    }

    public void setIconRes(int iconRes) {
        this.rightIconRes = iconRes;
        this.leftIconRes = iconRes;
    }

    public void setBackgroundColor(int color) {
        this.rightBackgroundColor = color;
        this.leftBackgroundColor = color;
    }

    /**
     * Takes the drawing state of a single frame; the instance is not meant to be reused across
     * frames, since draw reads these values as given.
     */
    public SwipeDecorator(Context context, Canvas c, RecyclerView recyclerview, RecyclerView.ViewHolder viewHolder,
                           float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Runs the private no-argument constructor first, so the field defaults above are in place
        // before these assignments.
        this();

        this.context = context;
        this.canvas = c;
        this.recyclerView = recyclerview;
        this.viewHolder = viewHolder;
        this.dX = dX;
        this.dY = dY;
        this.actionState = actionState;
        this.isCurrentlyActive = isCurrentlyActive;

        // Convert 16dp to pixels
        this.iconMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    }
}
