package app.config;

/**
 * Plain order holder. customerName and currency can be set but have no getters, so they cannot be
 * read back through this class.
 */
public class OrderRecord {
    private int quantity;
    private long createdAt;
    private String orderId;
    private String customerName;
    private String status;
    private String currency;
    private String paymentMethod;
    private String shippingAddress;
    private String trackingNumber;
    private long updatedAt;
    private String notes;
    private String carrier;
    private String couponCode;
    private String reference;
    private String deliveryDate;

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    /**
     * createdAt and updatedAt are raw longs with no unit conversion and no ordering check between
     * them. Both read 0 until set.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Quantity is stored as given, with no lower bound.
     */
    public int getQuantity() {
        return quantity;
    }

    public String getReference() {
        return reference;
    }

    /**
     * The delivery date is kept as a string, unlike the two long timestamps.
     */
    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }
}
