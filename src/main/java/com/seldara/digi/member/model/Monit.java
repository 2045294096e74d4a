/*
 * Read-only card data with a nested Limit. Every value, amounts included, is a string, so callers
 * must parse or format it themselves.
 */
package com.seldara.digi.member.model;

/**
 * The virtual card (Monit) of the member: balance, daily limit and card details.
 */
public class Monit {
    private String balance;
    /**
     * Null when the answer carries no limit object, so check it before calling getAmount or
     * getAvailable_balance.
     */
    private Limit limit;
    private String card_number;
    private String valid_date;
    private String cvv;

    public String getBalance() {
        return balance;
    }

    public Limit getLimit() {
        return limit;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getValid_date() {
        return valid_date;
    }

    public String getCvv() {
        return cvv;
    }

    /**
     * Static, so a Limit can be created without an enclosing Monit.
     */
    public static class Limit {
        private String amount;
        private String available_balance;

        public String getAmount() {
            return amount;
        }

        public String getAvailable_balance() {
            return available_balance;
        }
    }
}
