/*
 * Read-only row of a transaction history: seven string fields with getters and no setters, so
 * every value arrives from outside the class. debitOrCredit, amount and balance stay text, so any
 * arithmetic on them needs parsing first.
 */
package com.seldara.digi.member.model;

public class TransactionHistory {
    private String transId;
    private String transactionType;
    private String debitOrCredit;
    private String amount;
    private String balance;
    private String description;
    private String dateTime;

    public String getTransId() {
        return transId;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getDebitOrCredit() {
        return debitOrCredit;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getDescription() {
        return description;
    }

    public String getDateTime() {
        return dateTime;
    }
}
