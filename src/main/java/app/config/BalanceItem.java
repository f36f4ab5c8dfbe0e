/*
 * Holds one balance row as strings set one by one; no amount is parsed or checked, so debit,
 * credit and balance read back exactly as stored. The id can be set but not read.
 */
package app.config;

/**
 * One balance mutation: debit, credit and the balance after it, as the server formats them, with
 * its description and date.
 */
public class BalanceItem {
    private int id;
    private String debit;
    private String credit;
    private String balance;
    private String description;
    private String date;

    public void setId(int id) {
        this.id = id;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Returns the description passed to setDescription.
     */
    public String getName() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the date passed to setDate.
     */
    public String getCode() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
