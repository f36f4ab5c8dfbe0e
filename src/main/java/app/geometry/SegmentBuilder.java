package app.geometry;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/* Lays out the spokes of a ring evenly around its centre and ramps their colours. */
public class SegmentBuilder {
    private final int segmentCount;

    public SegmentBuilder(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    // The ring is centred horizontally in width and vertically in size; the first spoke points up
    public List buildSegments(int size, int innerRadius, int outerRadius, int count, int width) {
        List segments = new ArrayList();
        float centerX = width / 2f;
        float centerY = size / 2f;
        // A count of 0 or less gives an empty list.
        for (int i = 0; i < count; i++) {
            // Subtracting π/2 starts at the top; with y growing downward, spokes go clockwise.
            // count 4 gives up, right, down, left.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            segments.add(new Segment(centerX + innerRadius * cos, centerY + innerRadius * sin,
                    centerX + outerRadius * cos, centerY + outerRadius * sin));
        }
        return segments;
    }

    // Colours go from startColor to endColor in count steps, each with the given alpha
    public int[] buildColors(int startColor, int endColor, int count, int alpha) {
        // A negative count throws NegativeArraySizeException.
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            // t runs from 0 to 1, so the last colour equals endColor; count 3 gives t = 0, 0.5, 1.
            // count 1 gives only startColor.
            float t = count > 1 ? (float) i / (count - 1) : 0f;
            colors[i] = Color.argb(alpha,
                    Math.round(Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * t),
                    Math.round(Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * t),
                    Math.round(Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * t));
        }
        return colors;
    }
}
