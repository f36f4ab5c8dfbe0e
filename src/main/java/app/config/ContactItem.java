package app.config;

/**
 * One row of a searchable pick list (banks, branches): an id, a title, a subtitle and either an
 * image URL or an icon resource.
 */
public class ContactItem {
    private String id;
    private String title;
    private String subtitle;
    private String imageUrl;
    private int iconRes;
    private boolean active;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Reads 0 until setIcon. Android never issues 0 as a resource id, so 0 can stand for no icon.
     */
    public int getIconRes() {
        return iconRes;
    }

    /**
     * Stores a resource id, not a drawable.
     */
    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isActive() {
        return active;
    }
}
