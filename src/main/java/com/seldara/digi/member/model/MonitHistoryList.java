/*
 * Read-only transaction entry. The amount, status and time are strings, and the card name sits one
 * level down in Card.
 */
package com.seldara.digi.member.model;

/**
 * One virtual-card transaction of the history list.
 */
public class MonitHistoryList {
    private String updated_at;
    /**
     * Null if the entry has no card object, so getCard().getCard_name() needs a null check first.
     */
    private Card card;
    private String description;
    private String status;
    private String amount;

    public String getUpdated_at() {
        return updated_at;
    }

    public Card getCard() {
        return card;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public static class Card {
        private String card_name;

        public String getCard_name() {
            return card_name;
        }
    }
}
