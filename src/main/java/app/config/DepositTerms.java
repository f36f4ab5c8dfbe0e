/*
 * Plain holder filled through setters. The limits, opening hours and payment list are stored as
 * given, with no checks between them, so min may exceed max and multiple may be zero. The days
 * object and its day strings can be set but have no getters here.
 */
package app.config;

import java.util.ArrayList;

/**
 * The deposit rules from deposit_terms: whether deposits are open, the amount limits and step, the
 * opening hours per day and the payment methods (PaymentMethod items).
 */
public class DepositTerms {
    /**
     * false until setAllowDeposit(true) is called.
     */
    private boolean allowDeposit;
    private long min;
    private long max;
    private long multiple;
    private DepositDays days;
    /**
     * A raw list kept by reference; elements come back as Object and the caller must cast them.
     */
    private ArrayList payments;

    /**
     * One string per weekday, each stored exactly as passed to its setter.
     */
    public static class DepositDays {
        private String sunday;
        private String monday;
        private String tuesday;
        private String wednesday;
        private String thursday;
        private String friday;
        private String saturday;

        public void setSunday(String sunday) {
            this.sunday = sunday;
        }

        public void setMonday(String monday) {
            this.monday = monday;
        }

        public void setTuesday(String tuesday) {
            this.tuesday = tuesday;
        }

        public void setWednesday(String wednesday) {
            this.wednesday = wednesday;
        }

        public void setThursday(String thursday) {
            this.thursday = thursday;
        }

        public void setFriday(String friday) {
            this.friday = friday;
        }

        public void setSaturday(String saturday) {
            this.saturday = saturday;
        }
    }

    public boolean isAllowDeposit() {
        return allowDeposit;
    }

    public void setAllowDeposit(boolean allowDeposit) {
        this.allowDeposit = allowDeposit;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getMultiple() {
        return multiple;
    }

    public void setMultiple(long multiple) {
        this.multiple = multiple;
    }

    public void setDays(DepositDays days) {
        this.days = days;
    }

    public ArrayList getPayments() {
        return payments;
    }

    public void setPayments(ArrayList payments) {
        this.payments = payments;
    }
}
