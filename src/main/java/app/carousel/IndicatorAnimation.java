package app.carousel;

/* How the carousel's page indicator marks the current page. */
public enum IndicatorAnimation {
    /**
     * This is the only constant, so valueOf accepts no other name.
     */
    THIN_WORM
}
