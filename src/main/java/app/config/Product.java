/*
 * Builds a serializable product record from a JSON object, mostly by copying required keys
 * straight into fields through setters. A few keys are optional and get defaults. The favorite
 * flag comes from stored app preferences keyed by the product id, not from the JSON. After
 * parsing, the object is a mutable bean whose getters return the stored values.
 */
package app.config;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {
    private int id;
    private String name;
    private String code;
    private String thumbnailUrl;
    /**
     * price is an int copied as is, while priceStr holds the separate display string from
     * price_str.
     */
    private int price;
    private String priceStr;
    private int weight;
    private int shipping;
    private String shippingFrom;
    private int minQty;
    private int maxQty;
    private String productId;
    private int providerId;
    private String providerName;
    private int status;
    private String customerInfoButton;
    private String phoneInfoButton;
    private boolean favorite;
    private boolean hidden;
    private String backgroundColor;
    /**
     * Null when the JSON key is absent or empty.
     */
    private String orderPageUrl;

    /**
     * getInt and getString throw JSONException for any absent required key. A missing id, code,
     * name, image_thumbnail, price, price_str, shipping, weight, min_qty, max_qty, product_id or
     * provider therefore aborts the whole parse.
     */
    public static Product fromJson(Context application, JSONObject object) throws JSONException {
        Product product = new Product();
        product.setId(object.getInt("id"));
        product.setCode(object.getString("code"));
        product.setName(object.getString("name"));
        product.setThumbnailUrl(object.getString("image_thumbnail"));
        product.setPrice(object.getInt("price"));
        product.setPriceStr(object.getString("price_str"));
        product.setShipping(object.getInt("shipping"));
        // shipping_from is left null when absent, unlike the other optional keys below, which are
        // set explicitly.
        if (object.has("shipping_from")) {
            product.setShippingFrom(object.getString("shipping_from"));
        }
        product.setWeight(object.getInt("weight"));
        product.setMinQty(object.getInt("min_qty"));
        product.setMaxQty(object.getInt("max_qty"));
        product.setProductId(object.getString("product_id"));
        // The nested provider object supplies both id and name; it is fetched twice, once for each
        // field.
        product.setProviderId(object.getJSONObject("provider").getInt("id"));
        product.setProviderName(object.getJSONObject("provider").getString("name"));
        // A product without a status key is treated as status 1.
        product.setStatus(object.has("status") ? object.getInt("status") : 1);
        // Empty strings become null, so {"customer_info_button": ""} and a missing key both give
        // null. The same rule holds for phone_info_button and order_page_url.
        product.setCustomerInfoButton(object.has("customer_info_button") && !object.getString("customer_info_button").isEmpty() ? object.getString("customer_info_button") : null);
        product.setPhoneInfoButton(object.has("phone_info_button") && !object.getString("phone_info_button").isEmpty() ? object.getString("phone_info_button") : null);
        // This must follow setId, because the preferences lookup uses getId(); called earlier, it
        // would query id 0.
        product.setFavorite(AppPrefs.getInstance(application).isFavorite(product.getId()));
        // Every parsed product starts visible; only setHidden changes that later.
        product.setHidden(false);
        // Unlike the button fields, an empty background_color is kept as an empty string rather
        // than turned into null.
        product.setBackgroundColor(object.has("background_color") ? object.getString("background_color") : null);
        product.setOrderPageUrl(object.has("order_page_url") && !object.getString("order_page_url").isEmpty() ? object.getString("order_page_url") : null);
        return product;
    }

    public void setMaxQty(int maxQty) {
        this.maxQty = maxQty;
    }

    public void setMinQty(int minQty) {
        this.minQty = minQty;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderPageUrl(String orderPageUrl) {
        this.orderPageUrl = orderPageUrl;
    }

    public void setPhoneInfoButton(String phoneInfoButton) {
        this.phoneInfoButton = phoneInfoButton;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setShipping(int shipping) {
        this.shipping = shipping;
    }

    public void setShippingFrom(String shippingFrom) {
        this.shippingFrom = shippingFrom;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    public String getCustomerInfoButton() {
        return this.customerInfoButton;
    }

    public int getId() {
        return this.id;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public ProductDetail getDetail() {
        return null;
    }

    public int getMaxQty() {
        return this.maxQty;
    }

    public int getMinQty() {
        return this.minQty;
    }

    public String getName() {
        return this.name;
    }

    public String getOrderPageUrl() {
        return this.orderPageUrl;
    }

    public String getPhoneInfoButton() {
        return this.phoneInfoButton;
    }

    public int getPrice() {
        return this.price;
    }

    public String getPriceStr() {
        return this.priceStr;
    }

    public String getProductId() {
        return this.productId;
    }

    public int getProviderId() {
        return this.providerId;
    }

    public String getProviderName() {
        return this.providerName;
    }

    public int getShipping() {
        return this.shipping;
    }

    public int getStatus() {
        return this.status;
    }

    public int getWeight() {
        return this.weight;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters.
     */
    public Product setBackgroundColor(String color) {
        this.backgroundColor = color;
        return this;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomerInfoButton(String buttonStr) {
        this.customerInfoButton = buttonStr;
    }

    /**
     * Only updates this field; fromJson fills it from AppPrefs.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setThumbnailUrl(String url) {
        this.thumbnailUrl = url;
    }

    public static abstract class ProductDetail implements Serializable {
    }
}
