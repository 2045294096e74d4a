/*
 * Keeps a set of string values in one private SharedPreferences file so they survive restarts and
 * every instance built on the same file name sees them. The constructor opens the file and makes
 * one Editor, which every setter reuses. Each setter puts one key and commits straight away, and
 * its getter reads the same key back, defaulting to null. clear() blanks a subset of the keys to
 * empty strings in one batched commit. Every value is an opaque String, so any parsing, such as
 * turning a timer value into a number, is left to the callers.
 */
package com.seldara.digi.common.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceTimerApi {

    Context context;
    /**
     * Handle on the preferences file named by PREF_NAME. Every getter reads from this handle, and
     * reads see a setter's value once its commit has run.
     */
    SharedPreferences preferences;
    /**
     * One Editor, made once and shared by all setters and by clear(). Each setter commits right
     * after its single put, so no edits are left pending between calls. clear() instead queues
     * many puts and commits them together.
     */
    SharedPreferences.Editor editor;
    /**
     * Name of the preferences file. Changing it points the class at a different, empty file, so
     * every getter would return null until values are written again.
     */
    private static final String PREF_NAME = "SharedTimerApi";

    int privatemode = 0;

    public SharedPreferenceTimerApi (Context context){
        this.context = context;
        // MODE_PRIVATE limits the file to this app. Instances built with the same name read and
        // write the same stored data, so a value set through one instance is returned by another
        // instance's getter.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The editor is made here, so a setter is only usable after construction. Because the
        // editor comes from this preferences object, its commits land in the file named by
        // PREF_NAME.
        editor = preferences.edit();
    }

    /**
     * Every setter follows this pattern: putString, then commit. commit writes synchronously on
     * the calling thread and returns a boolean that is dropped here. Per the Android API, passing
     * null as the value removes the key, so a later getSimcardIdTimer() returns its null default.
     */
    public void setSimcardIdTimer(String simcardId) {
        editor.putString("simcardId", simcardId);
        editor.commit();
    }

    public String getSimcardIdTimer() {
        // Every getter follows this pattern. It returns null if the key was never written or was
        // removed. After clear() it returns "" instead. For example, setSimcardIdTimer("a") then
        // clear() makes this return "", not null.
        return preferences.getString("simcardId", null);
    }

    /**
     * The key string "auth" is the stored name on disk. The setter and getter must use the same
     * literal, and renaming it leaves the old value unreachable under the new key.
     */
    public void setAuthTimer(String auth) {
        editor.putString("auth", auth);
        editor.commit();
    }

    public String getAuthTimer() {
        return preferences.getString("auth", null);
    }

    public void setPhotoProfileTimer(String photoProfile) {
        editor.putString("photoProfile", photoProfile);
        editor.commit();
    }

    /**
     * Reads the key "photoProfile", the same key setPhotoProfileTimer writes, despite the
     * different capitalisation of the method name.
     */
    public String getphotoProfileTimer() {
        return preferences.getString("photoProfile", null);
    }

    public void setWhiteListTimer(String whiteList) {
        editor.putString("whiteList", whiteList);
        editor.commit();
    }

    public String getWhiteListTimer() {
        return preferences.getString("whiteList", null);
    }

    public void setPopupPresence(String popupPresence) {
        editor.putString("popupPresence", popupPresence);
        editor.commit();
    }

    public String getPopupPresence() {
        return preferences.getString("popupPresence", null);
    }

    /**
     * The keys lastPresence, lastPresenceDatang and lastPresencePulang are separate entries.
     * Writing one leaves the other two unchanged.
     */
    public void setLastPresenceTimer(String lastPresence) {
        editor.putString("lastPresence", lastPresence);
        editor.commit();
    }

    public String getLastPresenceTimer() {
        return preferences.getString("lastPresence", null);
    }

    public void setLastPresenceDatang(String lastPresenceDatang) {
        editor.putString("lastPresenceDatang", lastPresenceDatang);
        editor.commit();
    }

    public String getLastPresenceDatang() {
        return preferences.getString("lastPresenceDatang", null);
    }

    public void setLastPresencePulang(String lastPresencePulang) {
        editor.putString("lastPresencePulang", lastPresencePulang);
        editor.commit();
    }

    public String getLastPresencePulang() {
        return preferences.getString("lastPresencePulang", null);
    }

    /**
     * The entity and lokasi keys for Datang and Pulang pair up as four independent entries.
     * clear() blanks all four of them.
     */
    public void setEntityPresencePulang(String entityPresencePulang) {
        editor.putString("entityPresencePulang", entityPresencePulang);
        editor.commit();
    }

    public String getEntityPresencePulang() {
        return preferences.getString("entityPresencePulang", null);
    }

    public void setEntityPresenceDatang(String entityPresenceDatang) {
        editor.putString("entityPresenceDatang", entityPresenceDatang);
        editor.commit();
    }

    public String getEntityPresenceDatang() {
        return preferences.getString("entityPresenceDatang", null);
    }

    public void setLokasiPresencePulang(String lokasiPresencePulang) {
        editor.putString("lokasiPresencePulang", lokasiPresencePulang);
        editor.commit();
    }

    public String getLokasiPresencePulang() {
        return preferences.getString("lokasiPresencePulang", null);
    }

    public void setLokasiPresenceDatang(String lokasiPresenceDatang) {
        editor.putString("lokasiPresenceDatang", lokasiPresenceDatang);
        editor.commit();
    }

    public String getLokasiPresenceDatang() {
        return preferences.getString("lokasiPresenceDatang", null);
    }

    /**
     * The key literal "sycnProfile" must stay spelled exactly this way in the setter, the getter
     * and clear(), since all three refer to the same stored entry only through this string.
     */
    public void setSycnProfileTimer(String sycnProfile) {
        editor.putString("sycnProfile", sycnProfile);
        editor.commit();
    }

    public String getSycnProfileTimer() {
        return preferences.getString("sycnProfile", null);
    }

    /**
     * The four banner keys bannerPopUp, bannerPopUpList, bannerTop and bannerTopList are not
     * touched by clear(). For example, setBannerTopTimer("x") then clear() still leaves
     * getBannerTopTimer() returning "x".
     */
    public void setBannerPopUpTimer(String bannerPopUp) {
        editor.putString("bannerPopUp", bannerPopUp);
        editor.commit();
    }

    public String getBannerPopUpTimer() {
        return preferences.getString("bannerPopUp", null);
    }

    public void setBannerPopUpList(String bannerPopUpList) {
        editor.putString("bannerPopUpList", bannerPopUpList);
        editor.commit();
    }

    public String getBannerPopUpList() {
        return preferences.getString("bannerPopUpList", null);
    }

    public void setBannerTopTimer(String bannerTop) {
        editor.putString("bannerTop", bannerTop);
        editor.commit();
    }

    public String getBannerTopTimer() {
        return preferences.getString("bannerTop", null);
    }

    public void setBannerTopList(String bannerTopList) {
        editor.putString("bannerTopList", bannerTopList);
        editor.commit();
    }

    public String getBannerTopList() {
        return preferences.getString("bannerTopList", null);
    }

    /**
     * newsList and newsTimer are also absent from clear(), so their values outlive it.
     */
    public void setNewsList(String newsList) {
        editor.putString("newsList", newsList);
        editor.commit();
    }

    public String getNewsList() {
        return preferences.getString("newsList", null);
    }

    public void setNewsTimer(String newsTimer) {
        editor.putString("newsTimer", newsTimer);
        editor.commit();
    }

    public String getNewsTimer() {
        return preferences.getString("newsTimer", null);
    }

    /**
     * screeningCovidTimer has no List partner, unlike most of the keys that follow. It is stored
     * and cleared like any other key.
     */
    public void setScreeningCovidTimer(String screeningCovidTimer) {
        editor.putString("screeningCovidTimer", screeningCovidTimer);
        editor.commit();
    }

    public String getScreeningCovidTimer() {
        return preferences.getString("screeningCovidTimer", null);
    }

    /**
     * From here on, many keys come in List and Timer pairs. Each member of a pair is stored and
     * read independently, and nothing here updates one when the other changes.
     */
    public void setLocationList(String locationList) {
        editor.putString("locationList", locationList);
        editor.commit();
    }

    public String getLocationList() {
        return preferences.getString("locationList", null);
    }

    public void setLocationTimer(String locationTimer) {
        editor.putString("locationTimer", locationTimer);
        editor.commit();
    }

    public String getLocationTimer() {
        return preferences.getString("locationTimer", null);
    }

    public void setQuestionPresensiList(String questionPresensiList) {
        editor.putString("questionPresensiList", questionPresensiList);
        editor.commit();
    }

    public String getQuestionPresensiList() {
        return preferences.getString("questionPresensiList", null);
    }

    public void setQuestionPresensiTimer(String questionPresensiTimer) {
        editor.putString("questionPresensiTimer", questionPresensiTimer);
        editor.commit();
    }

    public String getQuestionPresensiTimer() {
        return preferences.getString("questionPresensiTimer", null);
    }

    public void setDeviasiList(String deviasiList) {
        editor.putString("deviasiList", deviasiList);
        editor.commit();
    }

    public String getDeviasiList() {
        return preferences.getString("deviasiList", null);
    }

    public void setDeviasiTimer(String deviasiTimer) {
        editor.putString("deviasiTimer", deviasiTimer);
        editor.commit();
    }

    public String getDeviasiTimer() {
        return preferences.getString("deviasiTimer", null);
    }

    public void setMutasiHistoryList(String mutasiHistoryList) {
        editor.putString("mutasiHistoryList", mutasiHistoryList);
        editor.commit();
    }

    public String getMutasiHistoryList() {
        return preferences.getString("mutasiHistoryList", null);
    }

    public void setMutasiHistoryTimer(String mutasiHistoryTimer) {
        editor.putString("mutasiHistoryTimer", mutasiHistoryTimer);
        editor.commit();
    }

    public String getMutasiHistoryTimer() {
        return preferences.getString("mutasiHistoryTimer", null);
    }

    public void setTransaksiHistoryList(String transaksiHistoryList) {
        editor.putString("transaksiHistoryList", transaksiHistoryList);
        editor.commit();
    }

    public String getTransaksiHistoryList() {
        return preferences.getString("transaksiHistoryList", null);
    }

    public void setTransaksiHistoryTimer(String transaksiHistoryTimer) {
        editor.putString("transaksiHistoryTimer", transaksiHistoryTimer);
        editor.commit();
    }

    public String getTransaksiHistoryTimer() {
        return preferences.getString("transaksiHistoryTimer", null);
    }

    public void setModuleFRList(String moduleFRList) {
        editor.putString("moduleFRList", moduleFRList);
        editor.commit();
    }

    public String getModuleFRList() {
        return preferences.getString("moduleFRList", null);
    }

    public void setModuleFRTimer(String moduleFRTimer) {
        editor.putString("moduleFRTimer", moduleFRTimer);
        editor.commit();
    }

    public String getModuleFRTimer() {
        return preferences.getString("moduleFRTimer", null);
    }

    /**
     * kantorTerdekatList and kantorTerdekatTimer are not reset by clear().
     */
    public void setKantorTerdekatList(String kantorTerdekatList) {
        editor.putString("kantorTerdekatList", kantorTerdekatList);
        editor.commit();
    }

    public String getKantorTerdekatList() {
        return preferences.getString("kantorTerdekatList", null);
    }

    public void setKantorTerdekatTimer(String kantorTerdekatTimer) {
        editor.putString("kantorTerdekatTimer", kantorTerdekatTimer);
        editor.commit();
    }

    public String getKantorTerdekatTimer() {
        return preferences.getString("kantorTerdekatTimer", null);
    }

    /**
     * The Aduan, PanicButton, Digidor and DigidorImage List and Timer keys below are not reset by
     * clear() either.
     */
    public void setModuleAduanList(String moduleAduanList) {
        editor.putString("moduleAduanList", moduleAduanList);
        editor.commit();
    }

    public String getModuleAduanList() {
        return preferences.getString("moduleAduanList", null);
    }

    public void setModuleAduanTimer(String moduleAduanTimer) {
        editor.putString("moduleAduanTimer", moduleAduanTimer);
        editor.commit();
    }

    public String getModuleAduanTimer() {
        return preferences.getString("moduleAduanTimer", null);
    }

    public void setModulePanicButtonList(String modulePanicButtonList) {
        editor.putString("modulePanicButtonList", modulePanicButtonList);
        editor.commit();
    }

    public String getModulePanicButtonList() {
        return preferences.getString("modulePanicButtonList", null);
    }

    public void setModulePanicButtonTimer(String modulePanicButtonTimer) {
        editor.putString("modulePanicButtonTimer", modulePanicButtonTimer);
        editor.commit();
    }

    public String getModulePanicButtonTimer() {
        return preferences.getString("modulePanicButtonTimer", null);
    }

    public void setModuleDigidorList(String moduleDigidorList) {
        editor.putString("moduleDigidorList", moduleDigidorList);
        editor.commit();
    }

    public String getModuleDigidorList() {
        return preferences.getString("moduleDigidorList", null);
    }

    public void setModuleDigidorTimer(String moduleDigidorTimer) {
        editor.putString("moduleDigidorTimer", moduleDigidorTimer);
        editor.commit();
    }

    public String getModuleDigidorTimer() {
        return preferences.getString("moduleDigidorTimer", null);
    }

    public void setModuleDigidorImageList(String moduleDigidorImageList) {
        editor.putString("moduleDigidorImageList", moduleDigidorImageList);
        editor.commit();
    }

    public String getModuleDigidorImageList() {
        return preferences.getString("moduleDigidorImageList", null);
    }

    public void setModuleDigidorImageTimer(String moduleDigidorImageTimer) {
        editor.putString("moduleDigidorImageTimer", moduleDigidorImageTimer);
        editor.commit();
    }

    public String getModuleDigidorImageTimer() {
        return preferences.getString("moduleDigidorImageTimer", null);
    }

    /**
     * statusPINTimer, cekDeviceTrackTimer and cekSaldoDigiTimer are all blanked by clear().
     */
    public void setStatusPINTimer(String statusPINTimer) {
        editor.putString("statusPINTimer", statusPINTimer);
        editor.commit();
    }

    public String getStatusPINTimer() {
        return preferences.getString("statusPINTimer", null);
    }

    /**
     * The stored key is "cekDeviceTrackTimer", with a Timer suffix the parameter name lacks. The
     * getter below must keep using this exact literal.
     */
    public void setCekDeviceTrackTimer(String cekDeviceTrack) {
        editor.putString("cekDeviceTrackTimer", cekDeviceTrack);
        editor.commit();
    }

    public String getCekDeviceTrackTimer() {
        return preferences.getString("cekDeviceTrackTimer", null);
    }

    public void setCekSaldoDigiTimer(String cekSaldoDigi) {
        editor.putString("cekSaldoDigiTimer", cekSaldoDigi);
        editor.commit();
    }

    public String getCekSaldoDigiTimer() {
        return preferences.getString("cekSaldoDigiTimer", null);
    }

    /**
     * doneBannerFirst is not blanked by clear(), so after clear() its getter still returns
     * whatever was last set.
     */
    public void setDoneBannerFirst(String doneBannerFirst) {
        editor.putString("doneBannerFirst", doneBannerFirst);
        editor.commit();
    }

    public String getDoneBannerFirst() {
        return preferences.getString("doneBannerFirst", null);
    }

    public void setModuleMonitTimer(String moduleMonit) {
        editor.putString("moduleMonitTimer", moduleMonit);
        editor.commit();
    }

    public String getModuleMonitTimer() {
        return preferences.getString("moduleMonitTimer", null);
    }

    public void setModuleMonitList(String moduleMonitList) {
        editor.putString("moduleMonitList", moduleMonitList);
        editor.commit();
    }

    public String getModuleMonitList() {
        return preferences.getString("moduleMonitList", null);
    }

    public void setCekUserMonitTimer(String cekUserMonit) {
        editor.putString("cekUserMonitTimer", cekUserMonit);
        editor.commit();
    }

    public String getCekUserMonitTimer() {
        return preferences.getString("cekUserMonitTimer", null);
    }

    /**
     * The getter is declared before its setter here, but both use the same key
     * "cekPopUpChangePINTimer", which is all that pairs them.
     */
    public String getCekPopUpChangePINTimer() {
        return preferences.getString("cekPopUpChangePINTimer", null);
    }

    public void setCekPopUpChangePINTimer(String popUpChangePINTimer) {
        editor.putString("cekPopUpChangePINTimer", popUpChangePINTimer);
        editor.commit();
    }

    /**
     * historySaldo, historyPresensi and historyPPOB each have a List and a Timer key, and clear()
     * blanks all six.
     */
    public void setHistorySaldoTimer(String historySaldoTimer) {
        editor.putString("historySaldoTimer", historySaldoTimer);
        editor.commit();
    }

    public String getHistorySaldoTimer() {
        return preferences.getString("historySaldoTimer", null);
    }

    public void setHistorySaldoList(String historySaldoList) {
        editor.putString("historySaldoList", historySaldoList);
        editor.commit();
    }

    public String getHistorySaldoList() {
        return preferences.getString("historySaldoList", null);
    }

    public void setHistoryPresensiTimer(String historyPresensiTimer) {
        editor.putString("historyPresensiTimer", historyPresensiTimer);
        editor.commit();
    }

    public String getHistoryPresensiTimer() {
        return preferences.getString("historyPresensiTimer", null);
    }

    public void setHistoryPresensiList(String historyPresensiList) {
        editor.putString("historyPresensiList", historyPresensiList);
        editor.commit();
    }

    public String getHistoryPresensiList() {
        return preferences.getString("historyPresensiList", null);
    }

    public void setHistoryPPOBTimer(String historyPPOBTimer) {
        editor.putString("historyPPOBTimer", historyPPOBTimer);
        editor.commit();
    }

    public String getHistoryPPOBTimer() {
        return preferences.getString("historyPPOBTimer", null);
    }

    public void setHistoryPPOBList(String historyPPOBList) {
        editor.putString("historyPPOBList", historyPPOBList);
        editor.commit();
    }

    public String getHistoryPPOBList() {
        return preferences.getString("historyPPOBList", null);
    }

    /**
     * Writes "" to 39 of the 56 keys used in this class rather than removing them, so their
     * getters return "" afterwards, not null. The keys left untouched are the banner, news,
     * kantorTerdekat, Aduan, PanicButton, Digidor and DigidorImage keys and doneBannerFirst. A key
     * added to the class is reset here only if a matching putString line is added.
     */
    public void clear(){

        editor.putString("simcardId", "");
        editor.putString("auth", "");
        editor.putString("photoProfile", "");
        editor.putString("whiteList", "");
        editor.putString("popupPresence", "");
        editor.putString("lastPresence", "");
        editor.putString("lastPresenceDatang", "");
        editor.putString("lastPresencePulang", "");
        editor.putString("entityPresenceDatang", "");
        editor.putString("entityPresencePulang", "");
        editor.putString("lokasiPresenceDatang", "");
        editor.putString("lokasiPresencePulang", "");
        editor.putString("sycnProfile", "");
        editor.putString("screeningCovidTimer", "");
        editor.putString("locationList", "");
        editor.putString("locationTimer", "");
        editor.putString("questionPresensiList", "");
        editor.putString("questionPresensiTimer", "");
        editor.putString("deviasiList", "");
        editor.putString("deviasiTimer", "");
        editor.putString("mutasiHistoryList", "");
        editor.putString("mutasiHistoryTimer", "");
        editor.putString("transaksiHistoryList", "");
        editor.putString("transaksiHistoryTimer", "");
        editor.putString("moduleFRList", "");
        editor.putString("moduleFRTimer", "");
        editor.putString("statusPINTimer", "");
        editor.putString("cekDeviceTrackTimer", "");
        editor.putString("cekSaldoDigiTimer", "");
        editor.putString("moduleMonitTimer", "");
        editor.putString("moduleMonitList", "");
        editor.putString("cekUserMonitTimer", "");
        editor.putString("cekPopUpChangePINTimer", "");
        editor.putString("historySaldoTimer", "");
        editor.putString("historySaldoList", "");
        editor.putString("historyPresensiTimer", "");
        editor.putString("historyPresensiList", "");
        editor.putString("historyPPOBTimer", "");
        editor.putString("historyPPOBList", "");

        // One commit covers every put above, so the blank values become visible together. Until
        // this line runs, getters still return the old values.
        editor.commit();

    }

}
