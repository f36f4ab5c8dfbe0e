/*
 * Builds menu and product entries, either from JSON through fromJson or field by field through
 * setters. fromJson fills the id, text, icon, colour and badge fields and recurses through
 * fromJsonArray into the items, categories and grid_categories arrays, so one call can build a
 * whole tree. The provider, voucher, customer-id and phone fields and their flags are reached only
 * through setters, and several getters use names that differ from the fields they return.
 * ListItemStyle is a separate chained-setter holder for how a list of items is drawn.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListItem implements Serializable {
    private String id;
    private String name;
    private String icon;
    private String url;
    private String detail;
    /**
     * Starts as an empty string; fromJson overwrites it with optString, which also yields an empty
     * string when text_color is absent.
     */
    private String textColor = "";
    private String badge;
    private String price;
    private String category;
    private String backgroundColor;
    private String productId;
    /**
     * 0 until setIconResource is called; fromJson never sets it.
     */
    private int iconResource;
    private ArrayList<ListItem> items;
    private ArrayList<ListItem> categories;
    private ArrayList<ListItem> gridCategories;
    /**
     * This field and those below it are left null or false by fromJson and are filled only by
     * setters.
     */
    private String providerLabel;
    private String voucherLabel;
    private String customerIdLabel;
    private String phoneLabel;
    private String customerInputType;
    private String phoneInputType;
    private ArrayList<String> payments;
    private boolean usePhoneNumber;
    private boolean replace628;
    private boolean showCustomerIdButtons;
    private boolean showPhoneNumberButtons;

    /**
     * Parses one object without checking ids or nesting depth; any JSONException from a child
     * array aborts the whole item.
     */
    public static ListItem fromJson(JSONObject json) throws JSONException {
        ListItem item = new ListItem();
        item.id = json.optString("id");
        // Falls back from title to text to name, then to an empty string, e.g. {"text":"Top up"}
        // gives "Top up".
        item.name = json.optString("title", json.optString("text", json.optString("name")));
        // icon wins over image; with neither present the icon is an empty string.
        item.icon = json.optString("icon", json.optString("image"));
        item.url = json.optString("url");
        item.detail = json.optString("description");
        item.textColor = json.optString("text_color");
        // Unlike the other text fields these two default to null, so a caller can tell an absent
        // badge or background colour from an empty one.
        item.badge = json.optString("badge", null);
        item.backgroundColor = json.optString("background_color", null);
        // Without product_id the item's own id is used, which is itself an empty string when id is
        // absent.
        item.productId = json.optString("product_id", item.id);
        // Child lists are built only when their key exists, so an item without children returns
        // null, not an empty list, from the matching getter; a key holding something other than an
        // array throws JSONException.
        if (json.has("items")) {
            item.items = fromJsonArray(json.getJSONArray("items"));
        }
        if (json.has("categories")) {
            item.categories = fromJsonArray(json.getJSONArray("categories"));
        }
        if (json.has("grid_categories")) {
            item.gridCategories = fromJsonArray(json.getJSONArray("grid_categories"));
        }
        return item;
    }

    /**
     * Every element must be a JSON object, or getJSONObject throws and no list is returned; an
     * empty array gives an empty list, and order is preserved.
     */
    public static ArrayList<ListItem> fromJsonArray(JSONArray array) throws JSONException {
        ArrayList<ListItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.getJSONObject(i)));
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Holds the description field from JSON.
     */
    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    /**
     * Price and category are stored only; this class has no getters for them.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getProductId() {
        return productId;
    }

    public ArrayList<ListItem> getItems() {
        return items;
    }

    public ArrayList<ListItem> getCategories() {
        return categories;
    }

    public ArrayList<ListItem> getGridCategories() {
        return gridCategories;
    }

    public String getProviderLabel() {
        return providerLabel;
    }

    public void setProvider(String providerLabel) {
        this.providerLabel = providerLabel;
    }

    /**
     * Returns the voucher label set by setVoucher.
     */
    public String getDescription() {
        return voucherLabel;
    }

    public void setVoucher(String voucherLabel) {
        this.voucherLabel = voucherLabel;
    }

    /**
     * Returns the customer id label set by setCustomerId.
     */
    public String getNameHint() {
        return customerIdLabel;
    }

    public void setCustomerId(String customerIdLabel) {
        this.customerIdLabel = customerIdLabel;
    }

    public String getPhoneLabel() {
        return phoneLabel;
    }

    public void setPhoneNumber(String phoneLabel) {
        this.phoneLabel = phoneLabel;
    }

    /**
     * Returns the customer input type; getSecondaryInputType below returns the phone input type.
     */
    public String getPrimaryInputType() {
        return customerInputType;
    }

    public void setCustomerInputType(String customerInputType) {
        this.customerInputType = customerInputType;
    }

    public String getSecondaryInputType() {
        return phoneInputType;
    }

    public void setPhoneInputType(String phoneInputType) {
        this.phoneInputType = phoneInputType;
    }

    public void setPayments(ArrayList<String> payments) {
        this.payments = payments;
    }

    /**
     * Returns the flag set by setUsePhoneNumber; false by default.
     */
    public boolean isPhoneRequired() {
        return usePhoneNumber;
    }

    public void setUsePhoneNumber(boolean usePhoneNumber) {
        this.usePhoneNumber = usePhoneNumber;
    }

    /**
     * Stored only; no getter reads replace628 back.
     */
    public void setReplace628(boolean replace628) {
        this.replace628 = replace628;
    }

    /**
     * Returns the flag set by setShowCustomerIdButtons, while hasSecondaryAction returns the one
     * from setShowPhoneNumberButtons.
     */
    public boolean hasPrimaryAction() {
        return showCustomerIdButtons;
    }

    public void setShowCustomerIdButtons(boolean showCustomerIdButtons) {
        this.showCustomerIdButtons = showCustomerIdButtons;
    }

    public boolean hasSecondaryAction() {
        return showPhoneNumberButtons;
    }

    public void setShowPhoneNumberButtons(boolean showPhoneNumberButtons) {
        this.showPhoneNumberButtons = showPhoneNumberButtons;
    }

    /**
     * Display settings for a list, each setter returning this for chaining. Defaults: 4 columns,
     * with titles, dividers and margins shown, circle icons and preset off, maxVisible 0 and every
     * colour null.
     */
    public static class ListItemStyle {
        private int maxVisible;
        private int spanCount = 4;
        private boolean circleIcon;
        private boolean preset;
        private boolean showTitle = true;
        private boolean showDivider = true;
        private boolean useMargin = true;
        private String backgroundColor;
        private String borderColor;
        private String titleColor;
        private String dividerColor;
        private String categoryColor;

        public int getMaxVisible() {
            return maxVisible;
        }

        public ListItemStyle setMaxVisible(int maxVisible) {
            this.maxVisible = maxVisible;
            return this;
        }

        public int getSpanCount() {
            return spanCount;
        }

        /**
         * Stores any value, including zero or a negative count; no range is checked here.
         */
        public ListItemStyle setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public boolean isCircleIcon() {
            return circleIcon;
        }

        public ListItemStyle setCircleIcon(boolean circleIcon) {
            this.circleIcon = circleIcon;
            return this;
        }

        public boolean isPreset() {
            return preset;
        }

        public ListItemStyle setPreset(boolean preset) {
            this.preset = preset;
            return this;
        }

        public boolean isShowTitle() {
            return showTitle;
        }

        public ListItemStyle setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public boolean isShowDivider() {
            return showDivider;
        }

        public ListItemStyle setShowDivider(boolean showDivider) {
            this.showDivider = showDivider;
            return this;
        }

        public boolean isUseMargin() {
            return useMargin;
        }

        public ListItemStyle setUseMargin(boolean useMargin) {
            this.useMargin = useMargin;
            return this;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        /**
         * Colours are kept as the strings given; nothing here parses them.
         */
        public ListItemStyle setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public String getBorderColor() {
            return borderColor;
        }

        public ListItemStyle setBorderColor(String borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public String getTitleColor() {
            return titleColor;
        }

        public ListItemStyle setTitleColor(String titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public String getDividerColor() {
            return dividerColor;
        }

        public ListItemStyle setDividerColor(String dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public String getCategoryColor() {
            return categoryColor;
        }

        public ListItemStyle setCategoryColor(String categoryColor) {
            this.categoryColor = categoryColor;
            return this;
        }
    }
}
