package app.carousel;

/* Where a carousel page rests after a scroll: at the start edge or in the middle. */
public enum CarouselAlignment {
    /**
     * Declaration order fixes ordinal(): START is 0 and CENTER is 1.
     */
    START,
    CENTER
}
