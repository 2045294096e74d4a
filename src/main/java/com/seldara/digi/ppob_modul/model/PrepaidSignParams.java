/*
 * Holds the fields of one sign request; the class has only setters and no constructor, so every
 * field a caller does not set stays null. All fields are strings, so codes, ids and numbers arrive
 * as text, and nothing here checks or trims them.
 */
package com.seldara.digi.ppob_modul.model;

/**
 * Body of the PPOB sign request. User name and SIM card id go out under two keys each
 * ("user_name" and "userName", "simcard_id" and "simcardId"), as the callers set both.
 */
public class PrepaidSignParams {
    private String wallet_id;
    private String product_code;
    private String member_id;
    private String user_name;
    /**
     * Kept apart from user_name: each setter writes only its own field, so a caller that sets one
     * of the pair and not the other sends the other as null.
     */
    private String userName;
    private String no_pelanggan;
    private String bill_id;
    private String password;
    private String simcard_id;
    /**
     * Same rule as the user name pair: setSimcard_id and setSimcardId are separate, and both must
     * be called for both keys to carry the id.
     */
    private String simcardId;
    private String no_hp;
    private String channel_code;
    private String channel_no;
    private String channel_ref;
    private String otp;
    private String ipaddress;
    private String pin;
    private String stan;

    public void setWallet_id(String wallet_id) {
        this.wallet_id = wallet_id;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNo_pelanggan(String no_pelanggan) {
        this.no_pelanggan = no_pelanggan;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSimcard_id(String simcard_id) {
        this.simcard_id = simcard_id;
    }

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }

    public void setNo_hp(String no_hp) {
        this.no_hp = no_hp;
    }

    public void setChannel_code(String channel_code) {
        this.channel_code = channel_code;
    }

    public void setChannel_no(String channel_no) {
        this.channel_no = channel_no;
    }

    public void setChannel_ref(String channel_ref) {
        this.channel_ref = channel_ref;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Setters return void, so calls cannot be chained.
     */
    public void setStan(String stan) {
        this.stan = stan;
    }
}
