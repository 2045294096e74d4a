/*
 * Holds five String values, one per uppercase field, with get/set pairs and no logic; each stays
 * null until set.
 */
package com.seldara.digi.member.model;

public class MonitVirtualAccount {
    String BCA;
    String BNI;
    String BRI;
    String MANDIRI;
    String PERMATA;

    /**
     * For all-uppercase names such as getBCA, java.beans.Introspector keeps the property name as
     * BCA rather than lowercasing its first letter.
     */
    public String getBCA() {
        return BCA;
    }

    public void setBCA(String BCA) {
        this.BCA = BCA;
    }

    public String getBNI() {
        return BNI;
    }

    public void setBNI(String BNI) {
        this.BNI = BNI;
    }

    public String getBRI() {
        return BRI;
    }

    public void setBRI(String BRI) {
        this.BRI = BRI;
    }

    public String getMANDIRI() {
        return MANDIRI;
    }

    public void setMANDIRI(String MANDIRI) {
        this.MANDIRI = MANDIRI;
    }

    public String getPERMATA() {
        return PERMATA;
    }

    public void setPERMATA(String PERMATA) {
        this.PERMATA = PERMATA;
    }
}
