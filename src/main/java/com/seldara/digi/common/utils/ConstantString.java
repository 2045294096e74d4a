/*
 * Holds shared string constants: feature and menu keys, relative URL paths, icon status codes, the
 * device type and the app and API version numbers. Each field is public, static and final, so
 * callers read them directly. Two fields are built from others when the class loads, so changing a
 * version number updates them too.
 */
package com.seldara.digi.common.utils;

public class ConstantString {
    public static final String mdm= "mdm";
    public static final String mbm= "mbm";
    public static final String mtm_digi= "mtm_digi";
    public static final String reg_kopkar= "reg_kopkar";
    public static final String bpjstk= "bpjstk";
    public static final String huca= "huca";
    public static final String pkm_event = "pkm_event";
    public static final String pnm_futsal = "pnm_futsal";
    public static final String pnm_music = "pnm_music";
    public static final String pnm_abas = "pnm_abas";
    public static final String pnm_bersepeda = "sepeda_club";
    public static final String digi_merch = "pnm_shop";

    public static final String peduli_lindungi = "peduli_lindungi";
    public static final String legal_corner = "legal_corner";
    public static final String kosong = "";
    public static final String cek_open_screening = "1";
    public static final String cekScreening_covid19 = "1";

    public static final String home_walletmenu = "walletmenu";
    public static final String home_history_transaksi = "history_transaksi";
    public static final String home_kamera_depan = "kamera_depan";
    public static final String home_profile = "profile";
    public static final String url_gotoscanQRMDM = "/frontend/home/gotoscan";
    public static final String url_lanjut_presensi = "/survey_covid/lanjut_presensi";
    public static final String url_screen_covid = "/survey_covid/history_screen_harian_cov19";
    public static final String icon_new = "1";
    public static final String icon_biasa = "2";
    public static final String icon_comming_soon = null;
    public static final String type_device = "android";
    public static final String NoVersion = "1.5.7";
    public static final String BPR = "BPR";

    /**
     * Drops every dot from NoVersion, so "1.5.7" becomes "157"; Formatter.firebaseLog sends this
     * value with each event.
     */
    public static final String version_apps =  NoVersion.replace(".", "");
    public static final String NoVersionApi = "1.5.7";
    /**
     * Built from NoVersionApi, not NoVersion, so with "1.5.7" it reads "PDG-1.5.7-WV"; the two
     * version numbers can be changed separately.
     */
    public static final String userAgent = "PDG-"+NoVersionApi+"-WV";


}
