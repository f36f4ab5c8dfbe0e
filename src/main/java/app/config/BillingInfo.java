/*
 * Collects billing details through chained setters, each returning this, e.g. new
 * BillingInfo().setKey(k).setProviderId(3). providerId and voucherId read 0 until set, and
 * template can be set but has no getter.
 */
package app.config;

public class BillingInfo {
    private String key;
    private String id;
    private int providerId;
    private int voucherId;
    private String template;

    public String getKey() {
        return key;
    }

    public BillingInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public String getId() {
        return id;
    }

    public BillingInfo setId(String id) {
        this.id = id;
        return this;
    }

    public int getProviderId() {
        return providerId;
    }

    public BillingInfo setProviderId(int providerId) {
        this.providerId = providerId;
        return this;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public BillingInfo setVoucherId(int voucherId) {
        this.voucherId = voucherId;
        return this;
    }

    public BillingInfo setTemplate(String template) {
        this.template = template;
        return this;
    }
}
