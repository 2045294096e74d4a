/*
 * Wraps one private SharedPreferences file holding user profile, session and app settings as
 * individual keys. Each setter writes through a single shared Editor and commits synchronously.
 * Each getter reads the same key with its own default, so a value is visible as soon as the setter
 * returns. clear() removes or resets most session keys and writes the tracking defaults back, but
 * leaves some keys, such as the logo values, in place.
 */
package com.seldara.digi.common.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {

    /**
     * Opened once in the constructor and read by every getter.
     */
    SharedPreferences settings;
    /**
     * A single Editor created in the constructor and shared by all setters and clear(); because
     * every put is followed at once by commit, no edit stays pending for an unrelated later setter
     * to flush.
     */
    SharedPreferences.Editor editor;

    Context mContext;

    public SharedPreferenceManager(Context mContext) {

        // MODE_PRIVATE limits the file to this app; the context is used only to open it.
        this.settings = mContext.getSharedPreferences("M2PAY_SHARED_PREFERENCE", Context.MODE_PRIVATE);
        this.editor = settings.edit();
    }

    public void setUserName(String UserName) {
        this.editor.putString("UserName", UserName);
        // commit writes synchronously and returns only after the disk write, so a getter called
        // right after sees the new value; on the main thread it blocks until done.
        this.editor.commit();
    }

    public String getUserName() {
        // Null until a name is saved, and null again after clear(), because passing null to
        // putString removes the key.
        return this.settings.getString("UserName", null);
    }

//    closebanner
    public void setClosebanner(String Closebanner) {
        // Closebanner is not reset by clear(), so its value survives a clear.
        this.editor.putString("Closebanner", Closebanner);
        this.editor.commit();
    }

    public String getClosebanner() {
        // Defaults to the string "0", not null, when nothing has been saved.
        return this.settings.getString("Closebanner", "0");
    }

    //    oldpassword
    public String getOldpassword() {
        // Null when unset; clear() removes this key.
        return this.settings.getString("oldpassword", null);
    }

    public void setOldpassword( String oldpassword) {
        this.editor.putString("oldpassword", oldpassword);
        this.editor.commit();
    }

    //    simcard
    public String getSimcard() {
        // Null when unset; clear() removes it, and it is a separate key from simcardId and
        // simcardId_new.
        return this.settings.getString("simcard", null);
    }

    public void setSimcard(String simcard) {
        this.editor.putString("simcard", simcard);
        this.editor.commit();
    }

    public String getPermission() {
        return this.settings.getString("Permission", null);
    }

    public void setPermission(String employee_id) {
        // Stored under the Permission key even though the parameter is named employee_id;
        // getPermission reads it back, not getEmployeeId.
        this.editor.putString("Permission", employee_id);
        this.editor.commit();
    }

    public String getEmployeeId() {
        return this.settings.getString("EmployeeId", null);
    }

    public void setEmployeeId(String employee_id) {
        // EmployeeId is a separate key from Permission; clear() removes both.
        this.editor.putString("EmployeeId", employee_id);
        this.editor.commit();
    }

    //  urlgokil
    public String geturlgokil() {
        // Null until set; clear() removes this key.
        return this.settings.getString("urlgokil", null);
    }

    public void seturlgokil(String urlgokil) {
        this.editor.putString("urlgokil", urlgokil);
        this.editor.commit();
    }

    public String getAvc() {
        // Null when unset; removed by clear().
        return this.settings.getString("avc", null);
    }

    public void setAvc(String avc) {
        this.editor.putString("avc", avc);
        this.editor.commit();
    }

    public String getEntityName() {
        // Never returns null: the default is an empty string, a null passed to setEntityName
        // removes the key, and clear() writes an empty string.
        return this.settings.getString("EntityName", "");
    }

    public void setEntityName(String EntityName) {
        this.editor.putString("EntityName", EntityName);
        this.editor.commit();
    }

    public String getWalletId() {
        // Null until set; removed by clear().
        return this.settings.getString("WalletId", null);
    }

    public void setWalletId(String WalletId) {
        this.editor.putString("WalletId", WalletId);
        this.editor.commit();
    }

    public String getAbsensiId() {
        // Null until set; removed by clear().
        return this.settings.getString("AbsensiId", null);
    }

    public void setAbsensiId(String AbsensiId) {
        this.editor.putString("AbsensiId", AbsensiId);
        this.editor.commit();
    }
    public String getNoHp() {
        // Null when unset; removed by clear().
        return this.settings.getString("NoHp", null);
    }
    public void setNoHp(String NoHp) {
        this.editor.putString("NoHp", NoHp);
        this.editor.commit();
    }
    public String getMemberName() {
        // Null when unset; removed by clear().
        return this.settings.getString("MemberName", null);
    }
    public void setMemberName(String MemberName) {
        this.editor.putString("MemberName", MemberName);
        this.editor.commit();
    }
    //email
    public String getEmail() {
        // Null when unset; removed by clear().
        return this.settings.getString("Email", null);
    }

    public void setEmail(String Email) {
        this.editor.putString("Email", Email);
        this.editor.commit();
    }
    //password
     public String getPassword() {
        // Reads the lowercase password key, which is the one setPassword writes and clear()
        // removes.
        return this.settings.getString("password", null);
    }

    public void setPassword(String password) {
        this.editor.putString("password", password);
        this.editor.commit();
    }
    //    nik
    public String getNik() {
        // Null when unset; removed by clear().
        return this.settings.getString("nik", null);
    }

    public void setNik( String nik) {
        this.editor.putString("nik", nik);
        this.editor.commit();
    }
//    count_sid
    public String getCount_sid() {
        // Kept as a string, not a number, so callers must parse it; null when unset or after
        // clear().
        return this.settings.getString("count_sid", null);
    }

    public void setCount_sid( String count_sid) {
        this.editor.putString("count_sid", count_sid);
        this.editor.commit();
    }
//    count_time
    public String getCount_time() {
        // Also a string that callers must parse; null when unset or after clear().
        return this.settings.getString("count_time", null);
    }

    public void setCount_time( String count_time) {
        this.editor.putString("count_time", count_time);
        this.editor.commit();
    }
//simcardId_new
    public String getSimcardId_new() {
        // simcardId_new and simcardId are two independent keys; clear() removes both.
        return this.settings.getString("simcardId_new", null);
    }

    public void setSimcardId_new( String simcardId) {
        this.editor.putString("simcardId_new", simcardId);
        this.editor.commit();
    }
//simcardId
public String getSimcardId() {
    return this.settings.getString("simcardId", null);
}

    public void setSimcardId( String simcardId) {
        this.editor.putString("simcardId", simcardId);
        this.editor.commit();
    }
//TimeZone
    public String getTimeZone() {
        // Null when unset; clear() removes it.
        return this.settings.getString("TimeZone", null);
    }

    public void setTimeZone( String TimeZone) {
        this.editor.putString("TimeZone", TimeZone);
        this.editor.commit();
    }
    //TimeLooping
    public String getTimeLooping() {
        // TimeLooping is not reset by clear(), so it keeps its value across a clear.
        return this.settings.getString("TimeLooping", null);
    }

    public void setTimeLooping( String TimeLooping) {
        this.editor.putString("TimeLooping", TimeLooping);
        this.editor.commit();
    }
    //CountData
    public int getCountData() {
        // Stored as an int with default 1 and never touched by clear(), so it keeps its value
        // across a clear.
        return this.settings.getInt("CountData", 1);
    }

    public void setCountData( int CountData) {
        this.editor.putInt("CountData", CountData);
        this.editor.commit();
    }
// APP VERSION
public String getAppVersion() {
    // Null when unset; removed by clear().
    return this.settings.getString("AppVersion", null);
}

    public void setAppVersion(String AppVersion) {
        this.editor.putString("AppVersion", AppVersion);
        this.editor.commit();
    }
    // GeoLocaion Status
    public boolean isTrackingInProgress() {
        // False until set; clear() writes false explicitly rather than removing the key, which
        // reads the same.
        return this.settings.getBoolean("TrackingInProgressStatus",  false);
    }

    public void setTrackingInProgress(boolean status) {
        this.editor.putBoolean("TrackingInProgressStatus", status);
        this.editor.commit();
    }
    // Flag to control if to track or not by default not track
    public boolean isThisEmployeeNeedToTrack() {
        // Tracking stays off unless this is set to true; clear() turns it off again.
        return this.settings.getBoolean("IsThisEmployeeNeedToTrack",  false);
    }

    public void setIsThisEmployeeNeedToTrack(boolean status) {
        this.editor.putBoolean("IsThisEmployeeNeedToTrack", status);
        this.editor.commit();
    }
    //Repeating Time for Tracking
    public void setRepeatingTimeForTracking(int steps) {
        this.editor.putInt("RepeatingTimeForTracking", steps);
        this.editor.commit();
    }
    public int getRepeatingTimeForTracking() {
        // Defaults to 15, the same value clear() writes back, so a cleared store and a fresh one
        // both read 15.
        return this.settings.getInt("RepeatingTimeForTracking", 15);
    }
    //Time for stop tracking
    public void setFinishingTrackInHour(int steps) {
        this.editor.putInt("FinishingTrackInHour", steps);
        this.editor.commit();
    }
    public int getFinishingTrackInHour() {
        // Defaults to 10, matching the value clear() restores.
        return this.settings.getInt("FinishingTrackInHour", 10);
    }

    //whitelist
    public void setWhitelist(Boolean whitelist) {
        // A null Boolean throws NullPointerException here when it is unboxed to the primitive that
        // putBoolean takes.
        this.editor.putBoolean("Whitelist", whitelist);
        this.editor.commit();
    }
    public Boolean getWhitelist() {
        // The primitive result is autoboxed, so this never returns null; it is false when unset or
        // after clear().
        return this.settings.getBoolean("Whitelist", false);
    }
    //FCMToken
    public String getFCMToken() {
        // Defaults to an empty string, and clear() also writes an empty string, so callers see ""
        // rather than null once cleared.
        return this.settings.getString("FCMToken", "");
    }

    public void setFCMToken(String FCMToken) {
        this.editor.putString("FCMToken", FCMToken);
        this.editor.commit();
    }
    //PhotoProfile
    public String getPhotoProfile() {
        // Null when unset; removed by clear().
        return this.settings.getString("PhotoProfile", null);
    }

    public void setPhotoProfile(String PhotoProfile) {
        this.editor.putString("PhotoProfile", PhotoProfile);
        this.editor.commit();
    }
    // BANNER CAMPAIGN
    public String getBannerCampaignStatus() {
        // Null when unset; clear() removes it together with BannerCampaignId.
        return this.settings.getString("BannerCampaign", null);
    }

    public void setBannerCampaignStatus(String BannerCampaign) {
        this.editor.putString("BannerCampaign", BannerCampaign);
        this.editor.commit();
    }
    //BannerCampaignId
    public String getBannerCampaignId() {
        return this.settings.getString("BannerCampaignId", null);
    }

    public void setBannerCampaignId(String BannerCampaignId) {
        this.editor.putString("BannerCampaignId", BannerCampaignId);
        this.editor.commit();
    }
    //LogoPNMMusic
    public String getLogoPNMMusic() {
        // This and the other Logo getters below read keys that clear() never touches, so saved
        // logo values persist after a clear.
        return this.settings.getString("LogoPNMMusic", null);
    }

    public void setLogoPNMMusic( String LogoPNMMusic) {
        this.editor.putString("LogoPNMMusic", LogoPNMMusic);
        this.editor.commit();
    }
    //LogoMDM
    public String getLogoMDM() {
        return this.settings.getString("LogoMDM", null);
    }

    public void setLogoMDM( String LogoMDM) {
        this.editor.putString("LogoMDM", LogoMDM);
        this.editor.commit();
    }
    //LogoPNMAbas
    public String getLogoPNMAbas() {
        return this.settings.getString("LogoPNMAbas", null);
    }

    public void setLogoPNMAbas( String LogoPNMAbas) {
        this.editor.putString("LogoPNMAbas", LogoPNMAbas);
        this.editor.commit();
    }
    //LogoPNMFutsal
    public String getLogoPNMFutsal() {
        return this.settings.getString("LogoPNMFutsal", null);
    }

    public void setLogoPNMFutsal( String LogoPNMFutsal) {
        this.editor.putString("LogoPNMFutsal", LogoPNMFutsal);
        this.editor.commit();
    }

    //LogoPNMBersepeda
    public String getLogoPNMBersepeda() {
        return this.settings.getString("LogoPNMBersepeda", null);
    }

    public void setLogoPNMBersepeda( String LogoPNMBersepeda) {
        this.editor.putString("LogoPNMBersepeda", LogoPNMBersepeda);
        this.editor.commit();
    }
    //save showhide saldo
    public String getShowhideSaldo() {
        // Kept as a string and removed by clear(), so it reads null afterwards.
        return this.settings.getString("ShowhideSaldo", null);
    }

    public void setShowhideSaldo( String ShowhideSaldo) {
        this.editor.putString("ShowhideSaldo", ShowhideSaldo);
        this.editor.commit();
    }
    // LogoDigiMerch
    public String getLogoDigiMerch() {
        return this.settings.getString("LogoDigiMerch", null);
    }

    public void setLogoDigiMerch( String LogoDigiMerch) {
        this.editor.putString("LogoDigiMerch", LogoDigiMerch);
        this.editor.commit();
    }
    // LogoMTMDigi
    public String getLogoMTMDigi() {
        return this.settings.getString("LogoMTMDigi", null);
    }

    public void setLogoMTMDigi( String LogoMTMDigi) {
        this.editor.putString("LogoMTMDigi", LogoMTMDigi);
        this.editor.commit();
    }
    // LogoKopKarPendaftaran
    public String getLogoKopKarPendaftaran() {
        // Reads LogoKopkarPendaftaran with a lowercase k, the exact key setLogoKopkarPendaftaran
        // writes; key names are case-sensitive.
        return this.settings.getString("LogoKopkarPendaftaran", null);
    }

    public void setLogoKopkarPendaftaran( String LogoKopkarPendaftaran) {
        this.editor.putString("LogoKopkarPendaftaran", LogoKopkarPendaftaran);
        this.editor.commit();
    }
    // LogoMBM
    public String getLogoMBM() {
        return this.settings.getString("LogoMBM", null);
    }

    public void setLogoMBM( String LogoMBM) {
        this.editor.putString("LogoMBM", LogoMBM);
        this.editor.commit();
    }
    // LogoPeduliLindungi
    public String getLogoPeduliLindungi() {
        // Reads LogoPeduliLindung, the same key setLogoPeduliLindung writes, despite the longer
        // getter name.
        return this.settings.getString("LogoPeduliLindung", null);
    }

    public void setLogoPeduliLindung( String LogoPeduliLindung) {
        this.editor.putString("LogoPeduliLindung", LogoPeduliLindung);
        this.editor.commit();
    }
    //LogoBPJSTK
    public String getLogoBPJSTK() {
        return this.settings.getString("LogoBPJSTK", null);
    }

    public void setLogoBPJSTK( String LogoBPJSTK) {
        this.editor.putString("LogoBPJSTK", LogoBPJSTK);
        this.editor.commit();
    }
    //LogoLegalCorner
    public String getLogoLegalCorner() {
        return this.settings.getString("LogoLegalCorner", null);
    }

    public void setLogoLegalCorner( String LogoLegalCorner) {
        this.editor.putString("LogoLegalCorner", LogoLegalCorner);
        this.editor.commit();
    }
    //LogoHuca
    public String getLogoHuca() {
        return this.settings.getString("LogoHuca", null);
    }

    public void setLogoHuca( String LogoHuca) {
        this.editor.putString("LogoHuca", LogoHuca);
        this.editor.commit();
    }
    //LogoPKMEvent
    public String getLogoPKMEvent() {
        return this.settings.getString("LogoPKMEvent", null);
    }

    public void setLogoPKMEvent( String LogoPKMEvent) {
        this.editor.putString("LogoPKMEvent", LogoPKMEvent);
        this.editor.commit();
    }
    //LogoBRIGuna
    public String getLogoBRIGuna() {
        return this.settings.getString("LogoBRIGuna", null);
    }

    public void setLogoBRIGuna( String LogoBRIGuna) {
        this.editor.putString("LogoBRIGuna", LogoBRIGuna);
        this.editor.commit();
    }
    //LogoPNMTravel
    public String getLogoPNMTravel() {
        return this.settings.getString("LogoPNMTravel", null);
    }

    public void setLogoPNMTravel( String LogoPNMTravel) {
        this.editor.putString("LogoPNMTravel", LogoPNMTravel);
        this.editor.commit();
    }
    //LogoPNMEoffice
    public String getLogoPNMEoffice() {
        return this.settings.getString("LogoPNMEoffice", null);
    }

    public void setLogoPNMEoffice( String LogoPNMEoffice) {
        this.editor.putString("LogoPNMEoffice", LogoPNMEoffice);
        this.editor.commit();
    }
    //LogoGratifikasi
    public String getLogoGratifikasi() {
        return this.settings.getString("LogoGratifikasi", null);
    }

    public void setLogoGratifikasi( String LogoGratifikasi) {
        this.editor.putString("LogoGratifikasi", LogoGratifikasi);
        this.editor.commit();
    }

    //PIN
    public String getExp_pin() {
        // clear() stores an empty string here instead of removing the key, so after a clear this
        // returns "" rather than null.
        return this.settings.getString("exp_pin", null);
    }

    public void setExp_pin( String exp_pin) {
        this.editor.putString("exp_pin", exp_pin);
        this.editor.commit();
    }
    // BANNER POP UP CHANGE PIN
    public String getPopUpChangePINStatus() {
        return this.settings.getString("PopUpChangePIN", null);
    }

    public void setPopUpChangePINStatus(String BannerCampaign) {
        // Written under PopUpChangePIN; the parameter name does not match the key.
        this.editor.putString("PopUpChangePIN", BannerCampaign);
        this.editor.commit();
    }

    /**
     * Resets keys one at a time, each with its own synchronous commit, so there is one disk write
     * per line and a failure partway leaves the earlier keys already reset. Closebanner,
     * TimeLooping, CountData and every Logo key are left as they were.
     */
    public void clear()
    {
        // FCMToken, exp_pin and EntityName are set to empty strings, not removed.
        this.editor.putString("FCMToken","").commit();
        this.editor.putString("exp_pin", "").commit();
        // A null value removes the key, so the matching getters fall back to their defaults
        // afterwards.
        this.editor.putString("password", null).commit();
        this.editor.putString("oldpassword", null).commit();
        this.editor.putString("simcard", null).commit();
        this.editor.putString("UserName",null).commit();
        this.editor.putString("EmployeeId",null).commit();
        this.editor.putString("Permission",null).commit();
        this.editor.putString("WalletId",null).commit();
        this.editor.putString("EntityName","").commit();
        this.editor.putString("AbsensiId",null).commit();
        this.editor.putString("NoHp",null).commit();
        this.editor.putString("MemberName",null).commit();
        this.editor.putString("simcardId",null).commit();
        this.editor.putString("simcardId_new",null).commit();
        this.editor.putString("count_time",null).commit();
        this.editor.putString("count_sid",null).commit();
        this.editor.putString("nik",null).commit();
        this.editor.putString("Email",null).commit();
        this.editor.putString("Password",null).commit();
        this.editor.putString("TimeZone",null).commit();
        this.editor.putString("AppVersion",null).commit();
        this.editor.putString("PhotoProfile",null).commit();
        // The boolean keys are written false, matching their getter defaults.
        this.editor.putBoolean("TrackingInProgressStatus",false).commit();
        this.editor.putBoolean("IsThisEmployeeNeedToTrack",false).commit();
        this.editor.putBoolean("Whitelist",false).commit();
        this.editor.putString("urlgokil",null).commit();
        this.editor.putString("BannerCampaign",null).commit();
        this.editor.putString("BannerCampaignId",null).commit();
        this.editor.putString("avc",null).commit();
        this.editor.putString("ShowhideSaldo",null).commit();
        this.editor.putString("PopUpChangePIN",null).commit();
        // These two ints are written with the same defaults their getters use, rather than being
        // removed.
        this.editor.putInt("RepeatingTimeForTracking", 15).commit();
        this.editor.putInt("FinishingTrackInHour", 10).commit();
    }

}
