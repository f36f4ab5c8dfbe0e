/*
 * Builds a serializable set of layout flags and sizes from a JSON object in one static factory,
 * then exposes them through plain getters and setters. fromJson sets each boolean only when its
 * key exists and holds true. The column count, line limit and tab style default to 3, 1 and "v1"
 * when their keys are absent. If any read fails, every field is switched to a fixed fallback
 * instead of the exception propagating.
 */
package app.config;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayConfig implements Serializable {
    private boolean borderCategory;
    private boolean gridView;
    private boolean listView;
    private int gridViewColumn;
    private int labelMaxlines;
    private boolean marginCategory;
    private boolean showBackBtn;
    private boolean showBottomNav;
    /**
     * Null until fromJson or setTabStyle runs. fromJson always sets it, using "v1" when the key is
     * absent.
     */
    private String tabStyle;

    public static DisplayConfig fromJson(JSONObject config) {
        DisplayConfig displayConfig = new DisplayConfig();
        // Keys are read one by one, so a bad value part way through leaves the earlier setters
        // applied; the catch block below overwrites all of them anyway.
        try {
            // has() guards the read, so a missing key gives false rather than an exception. A
            // present key whose value cannot be read as a boolean throws JSONException.
            displayConfig.setShowBackBtn(
                    config.has("show_back_btn") && config.getBoolean("show_back_btn")
            );
            displayConfig.setShowBottomNav(
                    config.has("show_bottom_nav") && config.getBoolean("show_bottom_nav")
            );
            displayConfig.setListView(
                    config.has("list_view") && config.getBoolean("list_view")
            );
            displayConfig.setGridView(
                    config.has("grid_view") && config.getBoolean("grid_view")
            );
            displayConfig.setMarginCategory(
                    config.has("margin_category") && config.getBoolean("margin_category")
            );
            displayConfig.setBorderCategory(
                    config.has("border_category") && config.getBoolean("border_category")
            );
            // Example: {"grid_view_column": 2} yields 2 columns and {} yields 3. A value that
            // cannot be read as an int jumps to the catch block.
            displayConfig.setGridViewColumn(config.has("grid_view_column") ? config.getInt("grid_view_column") : 3);
            displayConfig.setLabelMaxlines(config.has("label_maxlines") ? config.getInt("label_maxlines") : 1);
            displayConfig.setTabStyle(config.has("tab_style") ? config.getString("tab_style") : "v1");
        } catch (JSONException e) {
            // This fallback differs from the missing-key path: here all six flags become true,
            // while an empty object leaves them all false.
            displayConfig.setShowBackBtn(true);
            displayConfig.setShowBottomNav(true);
            displayConfig.setListView(true);
            displayConfig.setGridView(true);
            displayConfig.setMarginCategory(true);
            displayConfig.setBorderCategory(true);
            displayConfig.setGridViewColumn(3);
            displayConfig.setLabelMaxlines(1);
            displayConfig.setTabStyle("v1");
        }
        return displayConfig;
    }

    public int getGridViewColumn() {
        return gridViewColumn;
    }

    public int getLabelMaxlines() {
        return labelMaxlines;
    }

    public String getTabStyle() {
        return tabStyle;
    }

    public boolean isBorderCategory() {
        return borderCategory;
    }

    public boolean isGridView() {
        return gridView;
    }

    public boolean isListView() {
        return listView;
    }

    public boolean isMarginCategory() {
        return marginCategory;
    }

    public boolean isShowBackBtn() {
        return showBackBtn;
    }

    public boolean isShowBottomNav() {
        return showBottomNav;
    }

    public void setBorderCategory(boolean borderCategory) {
        this.borderCategory = borderCategory;
    }

    public void setGridView(boolean gridView) {
        this.gridView = gridView;
    }

    public void setListView(boolean listView) {
        this.listView = listView;
    }

    public void setGridViewColumn(int gridViewColumn) {
        this.gridViewColumn = gridViewColumn;
    }

    public void setLabelMaxlines(int labelMaxlines) {
        this.labelMaxlines = labelMaxlines;
    }

    public void setMarginCategory(boolean marginCategory) {
        this.marginCategory = marginCategory;
    }

    public void setShowBackBtn(boolean showBackBtn) {
        this.showBackBtn = showBackBtn;
    }

    public void setShowBottomNav(boolean showBottomNav) {
        this.showBottomNav = showBottomNav;
    }

    public void setTabStyle(String tabStyle) {
        this.tabStyle = tabStyle;
    }
}
