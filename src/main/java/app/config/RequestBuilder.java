package app.config;

/**
 * Fluent holder: each setter returns this so calls can be chained. width, height and tag can be
 * set but have no getters.
 */
public class RequestBuilder {
    private String url;
    private int width;
    private int height;
    private String tag;
    private boolean animated;
    private boolean cacheable;
    private long endTime;
    private long startTime;
    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * Both times are stored as given. Nothing checks that the end time comes after the start time.
     */
    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isAnimated() {
        return animated;
    }

    public RequestBuilder setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public RequestBuilder setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public RequestBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public RequestBuilder setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public RequestBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public RequestBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public RequestBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }
}
