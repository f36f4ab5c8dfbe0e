/*
 * Mutable bean for one menu item: an enabled flag plus label, icon URL, title and subtitle
 * strings. These are set and read only through accessors, with no parsing or validation of their
 * own.
 */
package app.config;

public class MenuEntry {
    private boolean enabled;
    private String iconUrl;
    private String label;
    private String title;
    private String subtitle;

    public String getLabel() {
        return label;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * False until setEnabled(true) is called, because the field keeps its default.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
