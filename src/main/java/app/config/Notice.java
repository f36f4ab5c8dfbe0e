package app.config;

/**
 * Plain holder with no parsing of its own. visible is write-only here, because no getter exposes
 * it.
 */
public class Notice {
    private int priority;
    private boolean enabled;
    private String description;
    private boolean visible;
    private boolean locked;
    private String label;
    private String subtitle;
    private String title;

    public String getLabel() {
        return label;
    }

    /**
     * Returns 0 until setPriority is called. Nothing here orders notices by this value.
     */
    public int getPriority() {
        return priority;
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
