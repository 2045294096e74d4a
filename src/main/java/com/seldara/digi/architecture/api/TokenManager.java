/*
 * Stores the JWT token and a client name and password in a private preferences file and reads them
 * back, with null returned when a key is absent. Each write commits right away, and clear removes
 * all three keys. SIM card lookups are passed to a shared SharedPreferenceManager.
 */
package com.seldara.digi.architecture.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldara.digi.common.model.SharedPreferenceManager;

public class TokenManager {
    private static final String PREF_NAME = "TokenManager";
    private static final String KEY_JWT_TOKEN = "jwttokenname";
    private static final String KEY_CLIENT_NAME = "clientName";
    private static final String KEY_CLIENT_PASSWORD = "clientPassword";
    /**
     * 0 is Context.MODE_PRIVATE, so the preferences file is readable only by this app.
     */
    int privatemode = 0;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Static, so every constructor call replaces the one shared instance, and getSimcardId on any
     * TokenManager reads through the most recently built one.
     */
    private static SharedPreferenceManager sharedPrefMgr;
    Context context;


    public TokenManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREF_NAME, privatemode);
        sharedPrefMgr = new SharedPreferenceManager(context);
        // One editor is kept and reused for all writes; commit() writes synchronously and its
        // success flag is ignored.
        this.editor = preferences.edit();
    }

    public void saveToken(String jwttokenname) {
        // A null value makes the editor remove the key, which is how the logout routines clear the
        // token through this method.
        editor.putString(KEY_JWT_TOKEN, jwttokenname);
        editor.commit();
    }

    public void saveClientInfo(String clientName, String password) {
        editor.putString(KEY_CLIENT_NAME, clientName);
        editor.putString(KEY_CLIENT_PASSWORD, password);
        editor.commit();
    }

    public String getToken() {
        return preferences.getString(KEY_JWT_TOKEN, null);
    }

    public String getClientName() {
        return preferences.getString(KEY_CLIENT_NAME, null);
    }

    public String getClientPassword() {
        return preferences.getString(KEY_CLIENT_PASSWORD, null);
    }

    public void clear() {
        // Putting null removes each key, so all three getters return their null default after
        // this.
        editor.putString(KEY_CLIENT_NAME, null);
        editor.putString(KEY_JWT_TOKEN, null);
        editor.putString(KEY_CLIENT_PASSWORD, null);
        editor.commit();
    }

    public String getSimcardId() {
        return sharedPrefMgr.getSimcardId();
    }
}
