package app.config;

/**
 * Plain variant holder. stock, quantity and rating are unchecked ints that read 0 until set.
 */
public class ProductVariant {
    private int stock;
    private int quantity;
    private String imageUrl;
    private String sku;
    private String color;
    private String size;
    private String description;
    private String brand;
    private int rating;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSku() {
        return sku;
    }

    public int getStock() {
        return stock;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public String getBrand() {
        return brand;
    }

    public int getRating() {
        return rating;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * No check ties quantity to stock, so quantity can exceed stock.
     */
    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
