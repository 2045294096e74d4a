/*
 * Holds one record of account data as private fields with get/set pairs; nothing is derived,
 * parsed or validated, so each getter returns exactly what was last set, or null if nothing was.
 */
package com.seldara.digi.member.model;

public class ActivasiEmas {
    private String cif;
    private String kodeCabang;
    private String namaNasabah;
    private String noBuku;
    private String norek;
    private String kodeProduk;
    /**
     * tglBuka is a String, so no date format is enforced here.
     */
    private String tglBuka;
    /**
     * Balances are kept as text, so arithmetic or numeric comparison needs the caller to parse
     * them first; compared as strings, "9" sorts after "10".
     */
    private String saldo;
    private String saldoBlokir;
    /**
     * status is a boxed Integer, so null (never set) is distinct from 0, and unboxing it into an
     * int while it is null throws NullPointerException.
     */
    private Integer status;
    private String message;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public String getKodeCabang() {
        return kodeCabang;
    }

    public void setKodeCabang(String kodeCabang) {
        this.kodeCabang = kodeCabang;
    }

    public String getNamaNasabah() {
        return namaNasabah;
    }

    public void setNamaNasabah(String namaNasabah) {
        this.namaNasabah = namaNasabah;
    }

    public String getNoBuku() {
        return noBuku;
    }

    public void setNoBuku(String noBuku) {
        this.noBuku = noBuku;
    }

    public String getNorek() {
        return norek;
    }

    public void setNorek(String norek) {
        this.norek = norek;
    }

    public String getKodeProduk() {
        return kodeProduk;
    }

    public void setKodeProduk(String kodeProduk) {
        this.kodeProduk = kodeProduk;
    }

    public String getTglBuka() {
        return tglBuka;
    }

    public void setTglBuka(String tglBuka) {
        this.tglBuka = tglBuka;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getSaldoBlokir() {
        return saldoBlokir;
    }

    public void setSaldoBlokir(String saldoBlokir) {
        this.saldoBlokir = saldoBlokir;
    }
}
