package com.cyteto.mobile.sdk.android.model;

/**
 * What the SDK knows about one SIM: its operator codes (MCC, MNC), state
 * (TelephonyManager.SIM_STATE_*), signal level (0-4, -1 when unknown), subscription id (-1 when
 * unknown) and, when reading failed, why (empty otherwise). Never null field values.
 */
public class SIMOperator {
    public String MCC = "";
    public String MNC = "";
    private int simState;
    private int simSignalStrength = -1;
    private int subID = -1;
    private String errorMessage = "";

    public SIMOperator() {
    }

    public SIMOperator(String mcc, String mnc, int simState, int simSignalStrength, int subID) {
        this.MCC = mcc == null ? "" : mcc;
        this.MNC = mnc == null ? "" : mnc;
        this.simState = simState;
        this.simSignalStrength = simSignalStrength;
        this.subID = subID;
    }

    /** Splits an operator numeric "MCCMNC" (e.g. "51001") into its 3-digit MCC and the MNC. */
    public static SIMOperator fromOperatorNumeric(String numeric, int simState, int simSignalStrength, int subID) {
        String mcc = "";
        String mnc = "";
        if (numeric != null && numeric.length() >= 5) {
            mcc = numeric.substring(0, 3);
            mnc = numeric.substring(3);
        }
        return new SIMOperator(mcc, mnc, simState, simSignalStrength, subID);
    }

    public String getMCC() {
        return MCC;
    }

    public String getMNC() {
        return MNC;
    }

    public int getSimState() {
        return simState;
    }

    public int getSimSignalStrength() {
        return simSignalStrength;
    }

    public int getSubID() {
        return subID;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Header-safe: line breaks and other control characters are replaced by spaces. */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage == null ? "" : errorMessage.replaceAll("[\\p{Cntrl}]", " ");
    }
}
