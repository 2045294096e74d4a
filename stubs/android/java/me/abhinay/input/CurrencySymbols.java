/*
 * Stand-in for the currency-input library (me.abhinay.input), which no registry serves:
 * only the members the app calls.
 */
package me.abhinay.input;

public final class CurrencySymbols {
    public static final String INDONESIA = "Rp.";

    private CurrencySymbols() {
    }
}
