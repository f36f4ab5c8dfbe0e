/*
 * Mutable bean for one transfer: each setter stores its value as given and the matching getter
 * returns it unchanged, with no checks, conversion or derived fields. Numbers and their display
 * text sit side by side as separate fields, so setting one never updates the other.
 */
package app.config;

/**
 * Plain transfer holder. bankCode and branchCode can be set but have no getters, so they cannot be
 * read back through this class.
 */
public class TransferRecord {
    /**
     * id reads 0 until setId is called; nothing here assigns or checks it.
     */
    private int id;
    private long amount;
    /**
     * Kept apart from amount, so a caller that changes amount must also set this text if both are
     * shown.
     */
    private String amountText;
    private String bankCode;
    private String bankName;
    private String branchCode;
    private String branchCity;
    private String accountNumber;
    private String accountName;
    private long fee;
    /**
     * Likewise independent of fee; setFee leaves this text as it was.
     */
    private String feeText;
    private String statusLabel;
    /**
     * date and shortTime are plain strings with no parsing, so any format a caller passes is kept
     * as given.
     */
    private String date;
    /**
     * Stored as given, with no check that it is absolute or well formed.
     */
    private String receiptUrl;
    private String shortTime;

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * amount and fee are raw longs with no unit conversion. Both read 0 until set.
     */
    public long getAmount() {
        return amount;
    }

    public String getAmountText() {
        return amountText;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBranchCity() {
        return branchCity;
    }

    public String getDate() {
        return date;
    }

    public long getFee() {
        return fee;
    }

    public String getFeeText() {
        return feeText;
    }

    public int getId() {
        return id;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }

    public String getShortTime() {
        return shortTime;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBranchCity(String branchCity) {
        this.branchCity = branchCity;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    public void setFeeText(String feeText) {
        this.feeText = feeText;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReceiptUrl(String receiptUrl) {
        this.receiptUrl = receiptUrl;
    }

    public void setShortTime(String shortTime) {
        this.shortTime = shortTime;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }
}
