package app.geometry;

/* One straight spoke of a ring, from its inner end to its outer end. */
public class Segment {
    /**
     * Immutable; coordinates share the pixel space of the sizes passed to
     * SegmentBuilder.buildSegments.
     */
    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;

    public Segment(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }
}
