package app.config;

import android.graphics.drawable.Drawable;
import android.view.View;

/*
 * One row of a menu list: the icon comes from a resource id, a drawable or an image url; a tap runs
 * the row's own click listener, or else the action (a link) through the adapter's listener.
 */
public class MenuItemModel {
    private String title;
    /**
     * subtitle starts as an empty string, while title and description start null.
     */
    private String subtitle = "";
    private String description;
    private String imageUrl;
    /**
     * All three icon fields can be set at once. Setting one does not clear the others.
     */
    private int iconRes;
    private Drawable iconDrawable;
    private String action;
    /**
     * The model keeps a strong reference to the listener and to whatever it captures for as long
     * as the model lives.
     */
    private View.OnClickListener onClickListener;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
