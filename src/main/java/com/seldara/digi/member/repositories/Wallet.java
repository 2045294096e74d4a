/*
 * Holds one balance as text, readable only; nothing here sets it.
 */
package com.seldara.digi.member.repositories;

public class Wallet {
    private String balance;

    public String getBalance() {
        return balance;
    }
}
