/*
 * Serializable holder for one shipping choice. The cost and the payment amount each have a raw
 * value and a separate display string, and neither is derived from the other, so callers set both.
 */
package app.config;

import java.io.Serializable;

/**
 * One courier service: its cost, arrival estimate and the amount to pay with it.
 */
public class ShippingOption implements Serializable {
    private String id;
    private String name;
    private String cost;
    private String costStr;
    private String etd;
    /**
     * 0 until set; stored as an int, unlike the string cost.
     */
    private int paymentAmount;
    private String paymentAmountStr;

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

    public String getCost() {
        return cost;
    }

    /**
     * Converts the number to text, e.g. 15000 becomes "15000"; getCost then returns that string.
     */
    public void setCost(int cost) {
        this.cost = String.valueOf(cost);
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCostStr() {
        return costStr;
    }

    /**
     * Independent of cost; setting one does not update the other.
     */
    public void setCostStr(String costStr) {
        this.costStr = costStr;
    }

    public String getEtd() {
        return etd;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public int getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(int paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getPaymentAmountStr() {
        return paymentAmountStr;
    }

    public void setPaymentAmountStr(String paymentAmountStr) {
        this.paymentAmountStr = paymentAmountStr;
    }
}
